/*
 * Every request built here carries a POST parameter id_num, read from Store at the moment the
 * builder is constructed.
 */
package com.evvilio.http;

import com.evvilio.MyBaseApplication;
import com.evvilio.db.Store;
import com.mengyu.framework.task.http.HttpTaskBuilder;

/**
 * 本应用的请求: 每个请求都带上所选学校的编号 id_num
 */
public class XyhHttpTaskBuilder extends HttpTaskBuilder {
	public XyhHttpTaskBuilder(String url) {
		super(url);
		addPostParam("id_num", Store.getVal(MyBaseApplication.getInstance(), "id_num"));
	}
}
