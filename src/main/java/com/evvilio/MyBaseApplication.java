/*
 * Keeps the running Application in a static for global access, and at startup points the picture
 * cache folder at the app cache directory.
 */
package com.evvilio;

import android.app.Application;

import com.evvilio.service.DownPicService;

import java.io.File;

/**
 * 应用: 保存当前实例和用户头像
 */
public class MyBaseApplication extends Application {
	/** 图片域名的默认值 (取不到上传 token 时使用), 服务器地址由设置 server_url 决定 */
	public static String DOMAIN = "http://127.0.0.1:8080/pic/";

	private static MyBaseApplication sInstance;

	private String mAvatar;

	public static MyBaseApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Application.onCreate runs before any activity is created, so the folder is set before
		// pages look up cached pictures.
		DownPicService.FOLDER_PATH = new File(getCacheDir(), "pic").getPath();
	}

	public void setAvatar(String avatar) {
		mAvatar = avatar;
	}
}
