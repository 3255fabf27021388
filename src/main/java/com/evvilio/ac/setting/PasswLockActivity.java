/*
 * One page with two modes chosen by arg_type. Mode 0 stores the MD5 of a new password, turns the
 * lock flag on and returns. Mode 1 compares the MD5 of the input with the stored hash and opens
 * the index page on a match. The right-hand "确定" text submits in both modes.
 */
package com.evvilio.ac.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvilio.MyNoSlidingCommActivity;
import com.evvilio.R;
import com.evvilio.db.Store;
import com.evvilio.jz.ac.IndexActivity;
import com.mengyu.framework.util.Md5Util;
import com.mengyu.framework.util.MessageUtil;

/**
 * 密码锁: type 0 设置密码(存 md5 到 lock_passw 并打开锁), type 1 启动时验证密码后进入首页
 */
public class PasswLockActivity extends MyNoSlidingCommActivity {
	private int mType;
	private EditText mPasswView;

	public static void startAc(Context c, int type) {
		Intent intent = new Intent(c, PasswLockActivity.class);
		// Only the set mode gets a back button; the check mode shows none in the title bar.
		intent.putExtra("arg_had_home_menu", type == 0);
		intent.putExtra("arg_title_text", type == 0 ? "设置密码锁" : "请输入密码");
		intent.putExtra("arg_type", type);
		c.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("arg_type", 0);
		getLayoutInflater().inflate(R.layout.activity_passw_lock, (ViewGroup) findViewById(R.id.content_frame));
		mPasswView = (EditText) findViewById(R.id.passw_view);
		setRightText("确定", View.VISIBLE);
	}

	@Override
	protected void onRightClick(View view) {
		String passw = mPasswView.getText().toString();
		if (mType == 0) {
			if (passw.length() == 0) {
				MessageUtil.showShortToast(this, "密码不能为空");
				return;
			}
			// The flag is written only after the hash, so this code never turns the lock on
			// without a stored password.
			Store.puts(this, "lock_passw", Md5Util.md5(passw));
			Store.puts(this, "passw_lock_flg", "1");
			// Going back to SettingsActivity rereads the flag in onResume, which checks the box.
			finish();
		} else if (Md5Util.md5(passw).equals(Store.getVal(this, "lock_passw"))) {
			IndexActivity.startAc(this);
			finish();
		} else {
			MessageUtil.showShortToast(this, "密码错误");
		}
	}

	@Override
	public String getFragmentTag() {
		return "passw_lock";
	}

	@Override
	public Fragment createFragment() {
		return null;
	}
}
