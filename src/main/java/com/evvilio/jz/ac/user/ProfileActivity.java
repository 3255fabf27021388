/*
 * Hosts ProfileFragment and passes the picture and gender results from MyBasePicActivity on to it.
 * Each callback forwards only when mFragment is a ProfileFragment and drops the value otherwise.
 */
package com.evvilio.jz.ac.user;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.evvilio.ac.picture.MyBasePicActivity;

public class ProfileActivity extends MyBasePicActivity{
	private static final String FRAGMENT_TAG = "profile_fragment";

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public Fragment createFragment() {
		return ProfileFragment.newInstance();
	}

	@Override
	public void bitmapCallback(Bitmap bitmap) {
		if (mFragment != null && mFragment instanceof ProfileFragment) {
			ProfileFragment fr = (ProfileFragment) mFragment;
			fr.bitmapCallback(bitmap);
		}
	}

	@Override
	public void genderCallback(Integer gender) {
		if (mFragment != null && mFragment instanceof ProfileFragment) {
			ProfileFragment fr = (ProfileFragment) mFragment;
			fr.genderCallback(gender);
		}
	}
}
