/*
 * Reply shape that nests the upload token and the image domain two levels deep, as
 * result.obj.token and result.obj.domain.
 */
package com.evvilio.model.qiniu;

import com.evvilio.model.BasicDataModel;

/**
 * 上传图片的 token 和图片域名
 */
public class QiniuTokenModel extends BasicDataModel {
	public Result result;

	public static class Result {
		public Token obj;
	}

	public static class Token {
		private String token;
		private String domain;

		public String getToken() {
			return token;
		}

		public String getDomain() {
			return domain;
		}
	}
}
