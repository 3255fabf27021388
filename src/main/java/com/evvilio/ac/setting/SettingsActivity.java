/*
 * Settings page whose rows open the profile and children pages, toggle the password lock, or log
 * out. The lock checkbox mirrors the stored passw_lock_flg on every resume. Turning the lock on is
 * handed to PasswLockActivity, which sets the flag only after a password is saved.
 */
package com.evvilio.ac.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evvilio.MyCommActivity;
import com.evvilio.R;
import com.evvilio.db.Store;
import com.evvilio.jz.ac.user.MyChildrenActivity;
import com.evvilio.jz.ac.user.ProfileActivity;
import com.evvilio.service.PushService;

/**
 * 设置: 个人资料, 我的孩子, 密码锁开关, 退出登录
 */
public class SettingsActivity extends MyCommActivity implements View.OnClickListener {
	private CheckBox mLockView;

	public static void startAc(Context c) {
		Intent intent = new Intent(c, SettingsActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_title_text", "设置");
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.activity_settings, (ViewGroup) findViewById(R.id.content_frame));
		findViewById(R.id.profile_view).setOnClickListener(this);
		findViewById(R.id.children_view).setOnClickListener(this);
		findViewById(R.id.logout_view).setOnClickListener(this);
		mLockView = (CheckBox) findViewById(R.id.lock_view);
		mLockView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag defaults to "0", so the box starts unchecked when nothing is stored, and a
		// cancelled password setup leaves it unchecked here.
		mLockView.setChecked("1".equals(Store.gets(this, "passw_lock_flg", "0")));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.profile_view) {
			open(ProfileActivity.class, "个人资料");
		} else if (v.getId() == R.id.children_view) {
			open(MyChildrenActivity.class, "我的孩子");
		} else if (v.getId() == R.id.lock_view) {
			// The click has already toggled the box, so isChecked is the new state.
			if (mLockView.isChecked()) {
				// 设好密码后才打开, 回到这里时按存储的标志显示
				PasswLockActivity.startAc(this, 0);
			} else {
				Store.puts(this, "passw_lock_flg", "0");
			}
		} else if (v.getId() == R.id.logout_view) {
			// Stored user data is cleared, push is stopped and the logout broadcast goes out
			// before the page closes, so other pages can react.
			Store.clearUserInfo(this);
			PushService.logoutService(this);
			sendBroadcast(new Intent(getString(R.string.logout_action)));
			finish();
		}
	}

	/**
	 * Each sub-page gets a back button and the given title through the extras that MyCommActivity
	 * reads.
	 */
	private void open(Class<?> cls, String title) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_title_text", title);
		startActivity(intent);
	}

	@Override
	public String getFragmentTag() {
		return "settings";
	}

	@Override
	public Fragment createFragment() {
		return null;
	}
}
