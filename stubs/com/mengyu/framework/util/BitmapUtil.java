// Working replacement of the mengyu UI/HTTP framework's BitmapUtil: sampled decoding of a picture file.
package com.mengyu.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	/** Decodes the file halved as long as it stays at least the size asked. */
	public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int s = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (o.outWidth / (s * 2) >= reqWidth && o.outHeight / (s * 2) >= reqHeight) {
				s *= 2;
			}
		}
		o.inSampleSize = s;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}
}
