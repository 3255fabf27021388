/*
 * Reply shape carrying one VisitSchoolBean under result.school.
 */
package com.evvilio.model.school;

import com.evvilio.model.BasicDataModel;

public class VisitSchoolModel extends BasicDataModel {
	public Result result;

	public static class Result {
		public VisitSchoolBean school;
	}
}
