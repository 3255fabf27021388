/*
 * Contract for list items that can hand back their underlying SingRecordBean.
 */
package com.evvilio.jz.ac.singin.item;

import com.evvilio.model.singin.SingRecordBean;

public interface ISingRecordBean {
	public SingRecordBean getSingRecordBean();
}
