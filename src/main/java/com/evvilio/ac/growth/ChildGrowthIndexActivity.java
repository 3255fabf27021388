/*
 * Shows the children it is given as a plain vertical list of names under the title bar. startAc is
 * the entry point, since onCreate reads the list only from the arg_child_list extra that startAc
 * puts.
 */
package com.evvilio.ac.growth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvilio.MyCommActivity;
import com.evvilio.R;
import com.evvilio.model.growth.ChildInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长档案: 列出给定的孩子
 */
public class ChildGrowthIndexActivity extends MyCommActivity {
	public static void startAc(Context c, List<ChildInfoBean> childList) {
		Intent intent = new Intent(c, ChildGrowthIndexActivity.class);
		intent.putExtra("arg_had_home_menu", true);
		intent.putExtra("arg_title_text", "成长档案");
		// The list is copied into an ArrayList because the extra must be Serializable, which the
		// List interface is not; the copy also detaches it from the caller's list.
		intent.putExtra("arg_child_list", new ArrayList<ChildInfoBean>(childList));
		c.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout listView = new LinearLayout(this);
		listView.setOrientation(LinearLayout.VERTICAL);
		for (ChildInfoBean bean : (List<ChildInfoBean>) getIntent().getSerializableExtra("arg_child_list")) {
			TextView view = new TextView(this);
			view.setPadding(24, 24, 24, 24);
			view.setTextSize(18);
			view.setText(bean.childName);
			listView.addView(view);
		}
		((ViewGroup) findViewById(R.id.content_frame)).addView(listView);
	}

	@Override
	public String getFragmentTag() {
		return "growth";
	}

	@Override
	public Fragment createFragment() {
		return null;
	}
}
