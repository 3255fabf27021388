// Working replacement of the mengyu UI/HTTP framework's MessageUtil: toasts.
package com.mengyu.framework.util;

import android.content.Context;
import android.widget.Toast;

/** A callback may come after its screen has gone: no context, no toast. */
public class MessageUtil {
	public static void showShortToast(Context context, String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showShortToast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
		}
	}
}
