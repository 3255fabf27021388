/*
 * Opens a screen that hosts the leave-request fragment. Child and class ids and a home-menu flag
 * go in as extras, and createFragment passes all the extras to QingjiaFragment.newInstance under
 * the fixed tag.
 */
package com.evvilio.jz.ac.singin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evvilio.MyCommActivity;

public class QingjiaActivity extends MyCommActivity {
	private static final String FRAGMENT_TAG = "qingjia_fragment";
	/**
	 * The keys match those that QingjiaFragment reads from its arguments.
	 */
	public static void startAc(Context context,Integer childId,Integer classId){
		Intent intent = new Intent(context,QingjiaActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_child_id", childId);
		intent.putExtra("arg_id", classId);
		context.startActivity(intent);
	}
	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public Fragment createFragment() {
		return QingjiaFragment.newInstance(getIntent().getExtras());
	}
}
