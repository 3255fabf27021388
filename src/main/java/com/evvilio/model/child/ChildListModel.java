/*
 * Reply shape for a list of children: BasicDataModel's code and message, plus result.childlist.
 */
package com.evvilio.model.child;

import com.evvilio.model.BasicDataModel;

import java.util.ArrayList;

public class ChildListModel extends BasicDataModel {
	public Result result;

	public static class Result {
		public ArrayList<ChildBean> childlist;
	}
}
