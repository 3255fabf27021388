/*
 * Adds one action bar tab for a class entry: it inflates the given custom layout, writes the
 * child's name into the layout's text view, makes this activity the tab listener and inserts the
 * tab at position i.
 */
package com.evvilio.jz.ac.singin;

import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.evvilio.MyClassTabPageFragmentActivity;
import com.evvilio.jz.R;

public abstract class CommSingRecordActivity extends MyClassTabPageFragmentActivity {
	@Override
	public void addTab(ActionBar actionBar, ClassBean bean,int i,int layoutId) {
		ActionBar.Tab tab = actionBar.newTab().setCustomView(layoutId).setTabListener(this);
		TextView cnameView = (TextView) tab.getCustomView().findViewById(R.id.text_view);
		cnameView.setText(bean.childName);
		actionBar.addTab(tab, i);
	}
}
