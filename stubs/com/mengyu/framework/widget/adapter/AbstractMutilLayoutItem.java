// Working replacement of the mengyu UI/HTTP framework's AbstractMutilLayoutItem: a list row that builds its own view.
package com.mengyu.framework.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbstractMutilLayoutItem {
	/** The row's view, filling convertView when it is given. */
	public abstract View getView(Context context, LayoutInflater inflater, View convertView);
}
