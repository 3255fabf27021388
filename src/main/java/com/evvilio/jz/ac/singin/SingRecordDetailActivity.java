/*
 * Opens a sign-record detail screen for one child, class and day. It packs them into extras under
 * the same keys that CommSingRecordFragment reads in onCreateView, and createFragment passes all
 * the extras to SingRecordDetailFragment.newInstance.
 */
package com.evvilio.jz.ac.singin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evvilio.MyNoSlidingCommActivity;

public class SingRecordDetailActivity extends MyNoSlidingCommActivity {
	private static final String FRAGMENT_TAG = "sing_record_detail_fragment";
	public static void startAc(Context contex,Integer childId,Integer classId,String className,String dayval){
		Intent intent = new Intent(contex,SingRecordDetailActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_child_id", childId);
		intent.putExtra("arg_id", classId);
		// CommSingRecordFragment compares this value with today's "yyyy-MM-dd" string, so it
		// should use that format.
		intent.putExtra("arg_day_val", dayval);
		intent.putExtra("arg_class_name", className);
		contex.startActivity(intent);
	}
	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	@Override
	public Fragment createFragment() {
		return SingRecordDetailFragment.newInstance(getIntent().getExtras());
	}
}
