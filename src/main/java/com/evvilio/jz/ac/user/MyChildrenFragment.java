/*
 * Lists the user's children as ChildBeanItem rows in the MyPageItemListFragment base. sendService
 * posts the user id to the child-list URI, and refreshListView turns the parsed ChildListModel
 * into rows or an error state. Tapping a row opens EditChildActivity with that child. The
 * edit-child broadcast triggers a reload of page 1.
 */
package com.evvilio.jz.ac.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.GsonBuilder;
import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.evvilio.MyPageItemListFragment;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.R;
import com.evvilio.jz.user.item.ChildBeanItem;
import com.evvilio.model.child.ChildBean;
import com.evvilio.model.child.ChildListModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

import java.util.ArrayList;

/**
 * 我的孩子列表
 */
public class MyChildrenFragment extends
		MyPageItemListFragment<ChildListModel> {
	public static Fragment newInstance() {
		return new MyChildrenFragment();
	}

	@Override
	protected int getContentViewResId() {
		return R.layout.fragment_child_list;
	}

	/**
	 * Registered in onCreate and removed in onDestroy. Broadcasts sent while EditChildActivity is
	 * on top still reach this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(
				getString(R.string.edit_child_action));
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					getString(R.string.edit_child_action))) {
				// mJudeLocalData is cleared before getListData(1), so the reload runs with it
				// false.
				mJudeLocalData = false;
				getListData(1);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes getList() directly, and the cast relies on appendListItems adding
		// only ChildBeanItem objects.
		ChildBeanItem item = (ChildBeanItem) getList().get(position);
		EditChildActivity.startAc(getActivity(), item.getChildBean());
	}

	@Override
	protected void refreshListView(ChildListModel listModel) {
		// A null model, a null result, or a null or empty childlist all show no_child_error. Only
		// a non-empty list is appended and followed by notifyDataSetChanged.
		if (listModel == null || listModel.result == null) {
			mLoadingLayout.onLoadingFail();
			mLoadingLayout.setErrorText(R.string.no_child_error);
		} else if (listModel.result.childlist != null
				&& listModel.result.childlist.size() > 0) {
			appendListItems(listModel.result.childlist, false);
			getAdapter().notifyDataSetChanged();
		} else {
			mLoadingLayout.onLoadingFail();
			mLoadingLayout.setErrorText(R.string.no_child_error);
		}
	}


	/**
	 * Null or empty input returns without change. setOldList runs only when flg is true, and the
	 * one call here passes false.
	 */
	private void appendListItems(ArrayList<ChildBean> list, boolean flg) {
		if (list == null || list.size() <= 0) {
			return;
		}

		int n = list.size();
		for (int i = 0; i < n; i++) {
			getList().add(new ChildBeanItem(getActivity(), list.get(i)));
		}
		
		if(flg){
			setOldList();
		}
	}

	@Override
	protected void sendService(int page) {
		mLoadingLayout.onLoadingStart();

		mCallback.setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd")
				.create());
		mCallback.setBackType(ChildListModel.class);

		HttpTaskBuilder builder = new XyhHttpTaskBuilder(UrlConstant
				.newInstance().getUserChildListUri());
		builder.addPostParam("id", mUserInfo.getId());
		builder.setType(0).setCallback(mCallback)
				.executeOnExecutor(getActivity().getApplicationContext(),
						ApplicationUtil.getExecutor(getActivity()));
	}
}
