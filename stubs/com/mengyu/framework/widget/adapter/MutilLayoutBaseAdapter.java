// Working replacement of the mengyu UI/HTTP framework's MutilLayoutBaseAdapter: lists AbstractMutilLayoutItems.
package com.mengyu.framework.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** Shows the list it is given (changes to it show after notifyDataSetChanged); each item makes its view. */
public class MutilLayoutBaseAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final List<AbstractMutilLayoutItem> mList;

	public MutilLayoutBaseAdapter(Context context, List<AbstractMutilLayoutItem> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mList.get(position).getView(mContext, mInflater, convertView);
	}
}
