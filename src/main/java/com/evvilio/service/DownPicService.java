/*
 * On one background thread, downloads the images stored under guochang_pic and then icon_url,
 * saving each at the path picFile gives for its address. It then broadcasts down_icon_action and
 * stops itself. picFile lets other code locate the saved copy of an image from its address alone.
 */
package com.evvilio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvilio.db.Store;
import com.evvilio.jz.R;
import com.evvilio.util.UrlConstant;
import com.mengyu.framework.util.Md5Util;
import com.mengyu.framework.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载过场图片 (guochang_pic) 和学校图标到 FOLDER_PATH, 文件名为地址的 MD5 加 ".jpg", 完成后广播 down_icon_action
 */
public class DownPicService extends Service {
	public static String FOLDER_PATH;

	public static File picFile(String url) {
		return new File(FOLDER_PATH, Md5Util.md5(url) + ".jpg");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			public void run() {
				// Empty addresses are skipped inside down, so a school without one of the images
				// still reaches the broadcast.
				down(Store.getVal(DownPicService.this, "guochang_pic"));
				down(Store.getVal(DownPicService.this, "icon_url"));
				// The broadcast is sent whether or not either download worked.
				sendBroadcast(new Intent(getString(R.string.down_icon_action)));
				stopSelf();
			}
		}.start();
		// If the process is killed, the system does not restart the service.
		return START_NOT_STICKY;
	}

	private void down(String url) {
		if (Utils.isEmpty(url)) {
			return;
		}
		File file = picFile(url);
		// The folder is created first so that FileOutputStream can open the file.
		file.getParentFile().mkdirs();
		try {
			// A bare key gets the image domain prefixed by getPicUrl, while full http addresses
			// are used as they are.
			InputStream in = new URL(UrlConstant.newInstance().getPicUrl(url)).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the partly written file is deleted instead of being left at the path
			// picFile gives.
			file.delete();
		}
	}
}
