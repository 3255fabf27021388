/*
 * Reply shape with a single SingRecordBean and a mobile number under result.
 */
package com.evvilio.model.singin;

import com.evvilio.model.BasicDataModel;

/**
 * 某天的签到记录, 以及班主任电话
 */
public class SingRecordModel extends BasicDataModel {
	public Result result;

	public static class Result {
		public SingRecordBean singrecord;
		public String mobile;
	}
}
