/*
 * Lazily creates one thread pool and one ImageFetcher shared by the whole process, and the
 * ImageFetcher runs its work on that same pool. Both getters are synchronized, so concurrent first
 * calls still create only one of each.
 */
package com.evvilio.util;

import android.content.Context;

import com.mengyu.framework.image.ImageFetcher;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用共用的线程池和图片加载
 */
public class ApplicationUtil {
	private static ThreadPoolExecutor sExecutor;
	private static ImageFetcher sImageFetcher;

	public static synchronized Executor getExecutor(Context context) {
		if (sExecutor == null) {
			// There are at most four threads, and extra tasks wait in an unbounded queue instead
			// of adding threads. allowCoreThreadTimeOut lets idle threads end after 30 seconds.
			sExecutor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			sExecutor.allowCoreThreadTimeOut(true);
		}
		return sExecutor;
	}

	public static synchronized ImageFetcher getImageFetcher(Context context) {
		if (sImageFetcher == null) {
			sImageFetcher = new ImageFetcher(context.getApplicationContext(),
					getExecutor(context));
		}
		return sImageFetcher;
	}
}
