// Working replacement of the mengyu UI/HTTP framework's JsonCallback: parses an answer and receives it.
package com.mengyu.framework.task.http.callback;

import com.google.gson.Gson;

public abstract class JsonCallback {
	private Gson mGson;
	private Class<?> mBackType;

	/** The parsed answer, on the main thread. */
	public abstract void callback(Object entity);

	/** Any failure of the request or of parsing, on the main thread. */
	public void onHasAnyException(Throwable e) {
		e.printStackTrace();
	}

	public void setGson(Gson gson) {
		mGson = gson;
	}

	public void setBackType(Class<?> backType) {
		mBackType = backType;
	}

	/** The JSON read into the back type with the Gson given (a plain one by default); no back type: the text. */
	public Object parse(String json) {
		if (mBackType == null) {
			return json;
		}
		return (mGson == null ? new Gson() : mGson).fromJson(json, mBackType);
	}
}
