// Working replacement of the mengyu UI/HTTP framework's ImageOper: round pictures.
package com.mengyu.framework.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ImageOper {
	/** The centre square of the bitmap, scaled to size and cut to a circle. */
	public static Bitmap getCircleBitmap(int size, Bitmap bitmap) {
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int w = bitmap.getWidth(), h = bitmap.getHeight(), m = Math.min(w, h);
		canvas.drawBitmap(bitmap, new Rect((w - m) / 2, (h - m) / 2, (w + m) / 2, (h + m) / 2),
				new Rect(0, 0, size, size), paint);
		return out;
	}
}
