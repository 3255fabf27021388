// Working replacement of the repackaged Gson's builder: hands every call on to com.google.gson.
package com.google.myjson;

public class GsonBuilder {
	private final com.google.gson.GsonBuilder mBuilder = new com.google.gson.GsonBuilder();

	public GsonBuilder setDateFormat(String pattern) {
		mBuilder.setDateFormat(pattern);
		return this;
	}

	public GsonBuilder setExclusionStrategies(ExclusionStrategy... strategies) {
		mBuilder.setExclusionStrategies(strategies);
		return this;
	}

	public Gson create() {
		return new Gson(mBuilder.create());
	}
}
