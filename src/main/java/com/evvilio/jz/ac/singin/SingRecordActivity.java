/*
 * Shows sign-in records as one tab page per class in mClassList, each page a SingRecordFragment
 * for today's date. The right-side history button text is set but hidden with View.GONE;
 * onRightClick opens the history list.
 */
package com.evvilio.jz.ac.singin;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.mengyu.framework.util.Utils;
import com.evvilio.MyClassTabPageFragmentActivity;
import com.evvilio.jz.R;

import java.util.Date;

public class SingRecordActivity extends CommSingRecordActivity{
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRightText(getResources().getString(R.string.history_singin), View.GONE);
	}

	class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
			MyClassTabPageFragmentActivity.ClassBean bean = (MyClassTabPageFragmentActivity.ClassBean) mClassList.get(i);
            // Today's date is taken when the pager creates the page, so a page created once keeps
            // that day.
            return SingRecordFragment.newInstance(SingRecordActivity.this,bean.cid,bean.childId, bean.name,
            		Utils.dateToString(new Date(), "yyyy-MM-dd"));
        }

        @Override
        public int getCount() {
            return mClassList.size();
        }
    }

	@Override
	protected void setAdapter() {
		// Without a pager no adapter is set and no pages appear.
		if(mViewPager!=null){
			mViewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		}
	}

	@Override
	protected void onRightClick(View v) {
		SingRecordHistoryListActivity.startAc(this);
	}

}
