/*
 * Hosts EditChildFragment, starting it with the intent extras, and relays the picture, gender and
 * date results it receives to that fragment. startAc packs the child to edit under
 * "arg_child_bean". Each callback passes the result on only when the current fragment is an
 * EditChildFragment, so results arriving before it exists are dropped.
 */
package com.evvilio.jz.ac.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.evvilio.ac.picture.MyBasePicActivity;
import com.evvilio.model.child.ChildBean;

public class EditChildActivity extends MyBasePicActivity {

	private static final String FRAGMENT_TAG = "edit_children_fragment";

	public static void startAc(Context context, ChildBean childBean) {
		final Intent intent = new Intent(context, EditChildActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		// EditChildFragment reads this key from its arguments and needs it to build its views.
		intent.putExtra("arg_child_bean", childBean);
		context.startActivity(intent);
	}

	@Override
	public void bitmapCallback(Bitmap bitmap) {
		// mFragment is managed by the base activity; the instanceof check also covers null, so a
		// result is ignored rather than cast wrongly.
		if (mFragment != null && mFragment instanceof EditChildFragment) {
			EditChildFragment fr = ((EditChildFragment) mFragment);
			fr.bitmapCallback(bitmap);
		}
	}

	@Override
	public void genderCallback(Integer gender) {
		if (mFragment != null && mFragment instanceof EditChildFragment) {
			EditChildFragment fr = ((EditChildFragment) mFragment);
			fr.genderCallback(gender);
		}
	}

	@Override
	public void dateCallback(String date) {
		if (mFragment != null && mFragment instanceof EditChildFragment) {
			EditChildFragment fr = ((EditChildFragment) mFragment);
			fr.dateCallback(date);
		}
	}

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public Fragment createFragment() {
		// All extras, including the child bean, become the fragment's arguments.
		return EditChildFragment.newInstance(getIntent().getExtras());
	}

}
