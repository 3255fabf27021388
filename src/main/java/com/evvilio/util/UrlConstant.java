/*
 * Builds each server endpoint by appending a fixed path to one host held by a process-wide
 * instance. The host is read from server_url in Store only when newInstance first runs. A later
 * change to server_url has no effect until updateHost is called, as the tests do.
 */
package com.evvilio.util;

import com.evvilio.MyBaseApplication;
import com.evvilio.db.Store;

/**
 * 服务器接口地址: 主机取自设置 server_url, 可由 updateHost 更换
 */
public class UrlConstant {
	private static final String DEFAULT_HOST = "http://127.0.0.1:8080/";

	private static UrlConstant sInstance;

	private String mHost;

	public static synchronized UrlConstant newInstance() {
		if (sInstance == null) {
			sInstance = new UrlConstant();
			sInstance.updateHost(Store.gets(MyBaseApplication.getInstance(),
					"server_url", DEFAULT_HOST));
		}
		return sInstance;
	}

	public void updateHost(String host) {
		mHost = host.endsWith("/") ? host : host + "/";
	}

	public String getUserLoginUri() {
		return mHost + "user/login";
	}

	public String getSchoolInfoByIdNumUri() {
		return mHost + "school/info";
	}

	public String getChildSingRecordUri() {
		return mHost + "child/singrecord";
	}

	public String getChildSingRecordHistoryUri() {
		return mHost + "child/singrecord/history";
	}

	public String getQingjiaUri() {
		return mHost + "child/qingjia";
	}

	public String getUserChildListUri() {
		return mHost + "user/children";
	}

	public String getUptChildUri() {
		return mHost + "child/update";
	}

	public String editUserInfoUri() {
		return mHost + "user/edit";
	}

	public String getQiniuTokenUri() {
		return mHost + "qiniu/token";
	}

	/** 图片上传 (云存储的替代) */
	public String getUploadUri() {
		return mHost + "upload";
	}

	/** 完整地址原样返回, 否则加上图片域名 */
	public String getPicUrl(String key) {
		// Null and any text starting with http, including https, pass through unchanged. For
		// example, the key a.jpg becomes the stored qiniu_domain followed by a.jpg, or
		// MyBaseApplication.DOMAIN followed by a.jpg when no domain is stored.
		if (key == null || key.startsWith("http")) {
			return key;
		}
		return Store.gets(MyBaseApplication.getInstance(), "qiniu_domain",
				MyBaseApplication.DOMAIN) + key;
	}
}
