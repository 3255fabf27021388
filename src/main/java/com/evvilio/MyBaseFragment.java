/*
 * Base fragment that loads the stored user once in onCreate and holds at most one progress dialog
 * through show and hidden.
 */
package com.evvilio;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evvilio.db.Store;
import com.evvilio.model.user.UserBean;

import java.io.IOException;

/**
 * 基础Fragment: 已登录的用户(游客为null)和进度框
 */
public class MyBaseFragment extends Fragment {
	protected UserBean mUserInfo;
	private ProgressDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A read error is logged and leaves mUserInfo null, the same state as a guest.
			mUserInfo = (UserBean) Store.getObject(getActivity(), "user_info");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void show(String title, String message) {
		hidden();
		// The dialog is indeterminate and not cancelable, so it stays up until hidden is called.
		mDialog = ProgressDialog.show(getActivity(), title, message, true, false);
	}

	protected void hidden() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
