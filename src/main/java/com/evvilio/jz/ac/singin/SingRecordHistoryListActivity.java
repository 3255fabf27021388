/*
 * Hosts one sign-in history page per class in the inherited mClassList. Each page is a
 * SingRecordHistoryListFragment built from that class's id, child id and name.
 */
package com.evvilio.jz.ac.singin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvilio.MyClassTabPageFragmentActivity;

/**
 * 签到历史列表
 */
public class SingRecordHistoryListActivity extends
        CommSingRecordActivity {

    public static void startAc(Context context) {
        Intent intent = new Intent(context,
                SingRecordHistoryListActivity.class);
        // Marks the launch intent with the home-menu flag.
        intent.putExtra("arg_had_home_menu", true);
        context.startActivity(intent);
    }

    @Override
    protected void setAdapter() {
        // Nothing is attached while the pager is absent.
        if (mViewPager != null) {
            mViewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        }
    }

    class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each entry is cast to ClassBean, so mClassList must hold only that type.
            MyClassTabPageFragmentActivity.ClassBean bean = (MyClassTabPageFragmentActivity.ClassBean) mClassList
                    .get(position);
            return SingRecordHistoryListFragment.newInstance(
                    SingRecordHistoryListActivity.this, bean.cid, bean.childId,
                    bean.name);
        }

        @Override
        public int getCount() {
            return mClassList.size();
        }
    }
}
