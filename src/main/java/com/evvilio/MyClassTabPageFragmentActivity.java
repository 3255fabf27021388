/*
 * Builds one action-bar tab and one ViewPager page per stored class, in the stored order, so that
 * tab position and page position refer to the same ClassBean. The subclass supplies the adapter
 * through setAdapter and the tab views through addTab. Selecting a tab moves the pager, and
 * swiping the pager selects the tab. The base page places no fragment, since createFragment
 * returns null.
 */
package com.evvilio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.evvilio.db.Store;
import com.evvilio.model.user.UserClassBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 每个小孩(班级)一个标签和一页, 标签和页面互相跟随。
 * extra arg_had_right_menu: 有班级时显示右侧文字。
 */
public abstract class MyClassTabPageFragmentActivity extends MyCommActivity implements ActionBar.TabListener {
	public static class ClassBean {
		public Integer cid, childId;
		public String name, childName;
	}

	protected List<ClassBean> mClassList = new ArrayList<ClassBean>();
	protected ViewPager mViewPager;

	protected abstract void setAdapter();

	/** 在位置i加入bean的标签, 标签视图用layoutId */
	public abstract void addTab(ActionBar actionBar, ClassBean bean, int i, int layoutId);

	@Override
	public String getFragmentTag() {
		return "class_tab_page";
	}

	@Override
	public Fragment createFragment() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing list or a read error leaves mClassList empty, which gives a pager with no
			// tabs.
			List<UserClassBean> list = (List<UserClassBean>) Store.getObject(this, "user_class_list");
			if (list != null) {
				for (UserClassBean c : list) {
					ClassBean bean = new ClassBean();
					bean.cid = c.getClassid();
					bean.name = c.getClassName();
					bean.childId = c.getChildId();
					bean.childName = c.getChildName();
					mClassList.add(bean);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mViewPager = new ViewPager(this);
		// The ViewPager needs a view id for its page fragments and saved state. It goes into
		// content_frame, which MyCommActivity left empty.
		mViewPager.setId(R.id.pager);
		((ViewGroup) findViewById(R.id.content_frame)).addView(mViewPager);
		// setAdapter runs only after the pager exists and mClassList is filled, so the adapter can
		// size itself from the list.
		setAdapter();
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < mClassList.size(); i++) {
			addTab(actionBar, mClassList.get(i), i, R.layout.tab_item);
		}
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// This runs after the subclass's onCreate, so it can show right_text even if that was
		// hidden there; with no classes the text keeps whatever visibility it had.
		if (getIntent().getBooleanExtra("arg_had_right_menu", false) && !mClassList.isEmpty()) {
			findViewById(R.id.right_text).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
