// Plain stand-in of the Easemob chat service's SDK helper: never logged in.
package com.easemob.chat;

public class XyhHXSDKHelper {
	private static final XyhHXSDKHelper INSTANCE = new XyhHXSDKHelper();

	public static XyhHXSDKHelper getInstance() {
		return INSTANCE;
	}

	public boolean isLogined() {
		return false;
	}
}
