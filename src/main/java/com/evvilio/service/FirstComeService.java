/*
 * Starts DownPicService and then stops itself at once; it does no work of its own.
 */
package com.evvilio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动时的工作: 下载过场图片和学校图标
 */
public class FirstComeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, DownPicService.class));
		stopSelf();
		return START_NOT_STICKY;
	}
}
