package com.evvilio.jz.user.item;

import com.evvilio.model.child.ChildBean;

/**
 * 儿童
 */
public interface IChildBean {
	/**
	 * 儿童Bean
	 */
	public ChildBean getChildBean();
}
