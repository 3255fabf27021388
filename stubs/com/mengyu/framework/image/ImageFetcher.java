// Working replacement of the mengyu UI/HTTP framework's ImageFetcher: loads pictures off the main thread.
package com.mengyu.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executor;

public class ImageFetcher {
	private final Executor mExecutor;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageFetcher(Context context, Executor executor) {
		mExecutor = executor;
	}

	/**
	 * Downloads and decodes the picture on the executor and shows it on the main thread, unless
	 * the view was meanwhile given another url (a reused list row). Failures leave the view as it is.
	 */
	public void loadImage(final String url, final ImageView view) {
		view.setTag(url);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					byte[] data = in.readAllBytes();
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (url.equals(view.getTag())) {
									view.setImageBitmap(bitmap);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
