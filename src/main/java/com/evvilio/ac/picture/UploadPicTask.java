/*
 * Uploads a bitmap on the app executor. It JPEG-encodes the bitmap, posts the bytes to the upload
 * URL with the stored token and a fresh random file key, reads the JSON reply, and reports back on
 * the main thread. Success hands the caller the stored domain joined with that key; failure hands
 * over an error type.
 */
package com.evvilio.ac.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evvilio.db.Store;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;
import com.mengyu.framework.util.Md5Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 用保存的qiniu_token上传图片, 成功时回调 qiniu_domain + key (主线程)
 */
public class UploadPicTask {
	public interface IUploadPicCallback {
		void handlePic(String url);

		/** 1: 服务器拒绝, 2: 网络错误 */
		void handleError(int type);
	}

	private static final UploadPicTask sInstance = new UploadPicTask();

	public static UploadPicTask getInstance() {
		return sInstance;
	}

	public void uploadPic(Context context, final Bitmap bitmap, final IUploadPicCallback callback) {
		// Uses the application context, so the background job keeps no reference to the calling
		// activity.
		final Context ctx = context.getApplicationContext();
		ApplicationUtil.getExecutor(ctx).execute(new Runnable() {
			@Override
			public void run() {
				// The MD5 of the time plus a random number gives a new key for each upload, so
				// file names practically never repeat.
				final String key = Md5Util.md5(System.currentTimeMillis() + "" + Math.random()) + ".jpg";
				int error;
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
					HttpURLConnection conn = (HttpURLConnection) new URL(UrlConstant.newInstance().getUploadUri()
							+ "?token=" + URLEncoder.encode(Store.getVal(ctx, "qiniu_token"), "UTF-8")
							+ "&key=" + key).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "image/jpeg");
					OutputStream out = conn.getOutputStream();
					bytes.writeTo(out);
					out.close();
					InputStream in = conn.getInputStream();
					bytes.reset();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) > 0;) {
						bytes.write(buf, 0, n);
					}
					in.close();
					// Only a reply with code 1 counts as success; any other code gives type 1, the
					// rejected case.
					error = new JSONObject(bytes.toString("UTF-8")).optInt("code") == 1 ? 0 : 1;
				} catch (IOException e) {
					error = 2;
				} catch (Exception e) {
					error = 1;
				}
				final int type = error;
				// The result is posted to the main looper so the callback can touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (type == 0) {
							// No separator is added: for example, domain "d/" and key "k.jpg" give
							// "d/k.jpg".
							callback.handlePic(Store.getVal(ctx, "qiniu_domain") + key);
						} else {
							callback.handleError(type);
						}
					}
				});
			}
		});
	}
}
