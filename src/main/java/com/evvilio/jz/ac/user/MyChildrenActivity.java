/*
 * Gives the MyNoSlidingCommActivity base, through two overrides, a new MyChildrenFragment and the
 * tag "children_fragment".
 */
package com.evvilio.jz.ac.user;

import android.support.v4.app.Fragment;

import com.evvilio.MyNoSlidingCommActivity;

/**
 * 我的孩子列表
 */
public class MyChildrenActivity extends MyNoSlidingCommActivity {
	private static final String FRAGMENT_TAG = "children_fragment";

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public Fragment createFragment() {
		return MyChildrenFragment.newInstance();
	}
}
