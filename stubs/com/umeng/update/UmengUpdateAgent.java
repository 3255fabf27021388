// Plain stand-in of the Umeng update service: no update is ever found.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setDefault() {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
