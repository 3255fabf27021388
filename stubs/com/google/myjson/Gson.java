// Working replacement of the repackaged Gson ("myjson"): hands every call on to com.google.gson.
package com.google.myjson;

public class Gson {
	private final com.google.gson.Gson mGson;

	public Gson() {
		this(new com.google.gson.Gson());
	}

	Gson(com.google.gson.Gson gson) {
		mGson = gson;
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return mGson.fromJson(json, classOfT);
	}
}
