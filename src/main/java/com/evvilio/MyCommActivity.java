/*
 * Common page frame: it sets the shared title-bar layout, fills the title and back button from
 * Intent extras, routes back and right-text clicks to overridable hooks, and places the subclass's
 * fragment into content_frame once.
 */
package com.evvilio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 标题栏(返回, 标题, 右侧文字)加一个Fragment的页面。
 * extras: arg_title_text 标题, arg_had_home_menu 显示返回。
 */
public abstract class MyCommActivity extends SherlockFragmentActivity {
	protected Fragment mFragment;
	private TextView mRightText;

	public abstract String getFragmentTag();

	/** null: 不放Fragment */
	public abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title_text)).setText(intent.getStringExtra("arg_title_text"));
		View leftView = findViewById(R.id.left_view);
		leftView.setVisibility(intent.getBooleanExtra("arg_had_home_menu", false) ? View.VISIBLE : View.GONE);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftClick(v);
			}
		});
		mRightText = (TextView) findViewById(R.id.right_text);
		mRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightClick(v);
			}
		});
		FragmentManager fm = getSupportFragmentManager();
		// After a recreate the FragmentManager has already restored the fragment under this tag. A
		// new one is made only when none is found, so two copies are never stacked.
		mFragment = fm.findFragmentByTag(getFragmentTag());
		if (mFragment == null) {
			mFragment = createFragment();
			if (mFragment != null) {
				fm.beginTransaction().add(R.id.content_frame, mFragment, getFragmentTag()).commit();
			}
		}
	}

	/**
	 * The default back action closes the page; left_view is visible only when arg_had_home_menu is
	 * true.
	 */
	protected void onLeftClick(View view) {
		finish();
	}

	protected void onRightClick(View view) {
	}

	/**
	 * Call this only after onCreate has run, since mRightText is looked up there.
	 */
	public void setRightText(String text, int visibility) {
		mRightText.setText(text);
		mRightText.setVisibility(visibility);
	}
}
