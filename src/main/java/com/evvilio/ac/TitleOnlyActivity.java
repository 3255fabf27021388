package com.evvilio.ac;

import android.support.v4.app.Fragment;

import com.evvilio.MyCommActivity;

/**
 * A screen of the larger school program that this part does not hold: it opens with the title it
 * is given (arg_title_text) and no more.
 */
public abstract class TitleOnlyActivity extends MyCommActivity {
	@Override
	public String getFragmentTag() {
		return getClass().getName();
	}

	@Override
	public Fragment createFragment() {
		return null;
	}
}
