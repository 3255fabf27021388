/*
 * Shows the splash screen and picks the next screen. onCreate displays a cached downloaded picture
 * if one exists, starts the welcome animation and launches UmengOnlieService. When the animation
 * ends, the stored user and "login_flg" decide the route: with no user it goes to LoginActivity,
 * and otherwise it may first load chat data on a worker thread and then call gotoNextAc. That
 * method picks PasswLockActivity or IndexActivity from "passw_lock_flg". Every route finishes the
 * splash.
 */
package com.evvilio.jz.ac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.XyhHXSDKHelper;
import com.mengyu.framework.util.BitmapUtil;
import com.mengyu.framework.util.Utils;
import com.evvilio.ac.setting.PasswLockActivity;
import com.evvilio.db.Store;
import com.evvilio.jz.R;
import com.evvilio.jz.ac.user.LoginActivity;
import com.evvilio.model.user.UserBean;
import com.evvilio.service.DownPicService;
import com.evvilio.service.UmengOnlieService;

import java.io.File;
import java.io.IOException;

import ru.truba.touchgallery.TouchView.Md5Util;

public class WelcomeActivity extends Activity {
	/**
	 * The minimum time, in milliseconds, the background loading path waits before moving on.
	 */
	private static final int sleepTime = 2000;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_welcome);
		mContext = this;

		ImageView imageView = (ImageView) findViewById(R.id.welcome_view);
		String guochangPic = Store.getVal(this, "guochang_pic");
		if (!Utils.isEmpty(guochangPic)) {
			// The cached picture's file name is the MD5 of the stored "guochang_pic" value plus
			// ".jpg"; if that file is missing, the view keeps the image from the layout.
			File file = new File(
					DownPicService.FOLDER_PATH,
					Md5Util.md5(guochangPic) + ".jpg");
			if (file.exists() && file.isFile()) {
	            int width = getWindowManager().getDefaultDisplay().getWidth();
	            int height = getWindowManager().getDefaultDisplay().getHeight();
				// Passes the screen width and height as the target size for decoding.
				Bitmap bitmap = BitmapUtil.decodeBitmapFromFile(file.getPath(), width, height);
				imageView.setImageBitmap(bitmap);
			}
		}
		
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.welcome_anim);
		imageView.startAnimation(anim);
		anim.setAnimationListener(mListener);
		
		Intent service = new Intent(this, UmengOnlieService.class);
        startService(service);
        
	}
	
	private Animation.AnimationListener mListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			final Context context = mContext;
			UserBean bean = null;
			// A failed read leaves bean null, which sends the user to login.
			try {
				bean = (UserBean) Store.getObject(context,
						"user_info");
			} catch (IOException e) {
				e.printStackTrace();
			}
			String loginFlg = Store.gets(mContext, "login_flg", "0");
			// A "login_flg" of "1" forces a logout: the user info is cleared, the flag is reset to
			// "0" and the store is wiped before the login screen opens.
			if ("1".equals(loginFlg)) {
				bean = null;
				Store.clearUserInfo(mContext);
				Store.puts(mContext, "login_flg", "0");
				Store.clearAll(mContext);
			}
			if (bean != null) {
				String menuInfo = Store.getVal(mContext,
						"menu_info");
				if (!Utils.isEmpty(menuInfo)) {
					// This is a plain substring test on the stored menu text; when it matches,
					// loading runs off the main thread.
					if (menuInfo.indexOf("13") != -1) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (XyhHXSDKHelper.getInstance().isLogined()) {
									// ** 免登陆情况 加载所有本地群和会话
									long start = System.currentTimeMillis();
									EMGroupManager.getInstance().loadAllGroups();
									EMChatManager.getInstance().loadAllConversations();
									long costTime = System.currentTimeMillis() - start;
									// 等待sleeptTime时长
									if (sleepTime - costTime > 0) {
										try {
											Thread.sleep(sleepTime - costTime);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									// On this path gotoNextAc runs on the worker thread; on the
									// other paths it runs on the main thread.
									gotoNextAc();
								} else {
									gotoNextAc();
								}
							}
						}).start();
					} else {
						gotoNextAc();
					}
				} else {
					gotoNextAc();
				}
			} else {
				LoginActivity.startAc(WelcomeActivity.this);
				WelcomeActivity.this.finish();
			}
		}
	};
	
	private void gotoNextAc() {
		String passwLockFlg = Store.gets(mContext, "passw_lock_flg", "0");
		// Both branches finish the splash so back cannot return to it; lock mode passes argument
		// 1.
		if ("1".equals(passwLockFlg)) {
			PasswLockActivity.startAc(mContext, 1);
			finish();
		} else {
			IndexActivity.startAc(WelcomeActivity.this);
			finish();
		}
	}
}
