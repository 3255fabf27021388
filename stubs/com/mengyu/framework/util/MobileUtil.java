// Working replacement of the mengyu UI/HTTP framework's MobileUtil: dialer and device facts.
package com.mengyu.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class MobileUtil {
	/** Opens the dialer with the number. */
	public static void callOper(Context context, String mobile) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	/** ANDROID_ID, or a fixed text made of the build's values when there is none. */
	public static String getClientDeviceId(Context context, boolean unused) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(id) ? Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT : id;
	}
}
