/*
 * Serves as the home screen. It hosts an IndexFragment under a fixed tag through the
 * getFragmentTag and createFragment hooks of CommIndexActivity. In onCreate it hides the action
 * bar and starts a Umeng update check. A back press needs confirming within three seconds before
 * the activity finishes. On destroy it cancels the app's notifications, and it passes unread
 * message counts on to the hosted fragment.
 */
package com.evvilio.jz.ac;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.mengyu.framework.util.MessageUtil;
import com.umeng.update.UmengUpdateAgent;
import com.evvilio.CommIndexActivity;
import com.evvilio.jz.R;

public class IndexActivity extends CommIndexActivity {
	private static final String FRAMGENT_TAG = "index_fragment";
	/**
	 * Counts back presses since the last reset: 0 means the next press only warns, and any other
	 * value means the next press finishes.
	 */
	private int mKeyBackCount = 0;

	public static void startAc(Context c) {
		Intent intent = new Intent(c, IndexActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_had_left_menu", false);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();

		UmengUpdateAgent.setDefault();

		// The popup and network flags are set before update(this) so that this check already uses
		// them.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

	@Override
	public String getFragmentTag() {
		return FRAMGENT_TAG;
	}

	@Override
	public Fragment createFragment() {
		return IndexFragment.newInstance();
	}

	@Override
	public void onBackPressed() {
		if (mKeyBackCount == 0) {
			MessageUtil.showLongToast(IndexActivity.this, R.string.exit_mark);
			// For example, a press at 0 s shows the toast and queues message 0 for 3 s; a second
			// press before 3 s finishes, while after 3 s the handler has reset the count and the
			// toast shows again.
			mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
			mKeyBackCount++;
		} else {
			finish();
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mKeyBackCount = 0;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every notification this app posted.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
	@Override
	public void updateUnreadMsgCount(int unreadMsgCount) {
		// The forward is dropped until the hosted fragment exists and is an IndexFragment.
		if (mFragment == null || !(mFragment instanceof IndexFragment)) {
			return;
		}
		IndexFragment fr = (IndexFragment)mFragment;
		fr.updateUnreadMsgCount(unreadMsgCount);
	}
}
