/*
 * Reply shape for one page of records; result holds the page number, total and the records in
 * list.
 */
package com.evvilio.model.singin;

import com.evvilio.model.BasicDataModel;

import java.util.ArrayList;

/**
 * 签到历史的一页: total 为总页数
 */
public class SingRecordListModel extends BasicDataModel {
	public Result result;

	public static class Result {
		public int total;
		public int page;
		public ArrayList<SingRecordBean> list;
	}
}
