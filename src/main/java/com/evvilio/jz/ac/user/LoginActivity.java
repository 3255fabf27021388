/*
 * Hosts the login screen, starting LoginFragment with the intent extras. The two startAc variants
 * set the same menu flags; one also records where the login came from under "arg_from_type". The
 * back key first asks the fragment to close an open popup and leaves the screen only when nothing
 * was closed, while the left title button always finishes.
 */
package com.evvilio.jz.ac.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evvilio.MyNoSlidingCommActivity;

public class LoginActivity extends MyNoSlidingCommActivity {

	private static final String FRAGMENT_TAG = "log_fragment";

	private int mType;

	/**
	 * type is boxed as Integer in the extra, while onCreate reads it back as an int.
	 */
	public static void startAc(Context context, Integer type) {
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_had_left_menu", false);
		intent.putExtra("arg_from_type", type);
		context.startActivity(intent);
	}

	public static void startAc(Context context) {
		final Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_had_left_menu", false);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// Defaults to 0 when the intent has no "arg_from_type".
			mType = getIntent().getIntExtra("arg_from_type", 0);
		}
	}

	@Override
	protected void onLeftClick(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (mFragment != null) {
			// The cast assumes the created fragment is always a LoginFragment, which
			// createFragment provides.
			LoginFragment fr = ((LoginFragment) mFragment);
			// A true result means a popup was closed, so the back press is used up and the
			// activity stays.
			if (fr.closePop()) {
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public Fragment createFragment() {
		return LoginFragment.newInstance(getIntent().getExtras());
	}

}
