/*
 * Drives a paged list. getListData records the requested page and calls the subclass's
 * sendService, which must report back through mCallback. On success, mPage advances to that page
 * and the result goes to refreshListView, which fills getList(). Scrolling to the end asks for
 * mPage + 1 while hasMorePage is true and no request is running, and the loading layout's refresh
 * restarts from page 1.
 */
package com.evvilio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evvilio.ui.LoadingLayout;
import com.mengyu.framework.task.http.callback.JsonCallback;
import com.mengyu.framework.widget.adapter.AbstractMutilLayoutItem;
import com.mengyu.framework.widget.adapter.MutilLayoutBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表: 布局有list_view和loading_layout; 第一页重新开始, 滚到底部且hasMorePage()时加载下一页。
 * 子类在sendService里用mCallback发请求, 结果(T)交给refreshListView。
 */
public abstract class MyPageItemListFragment<T> extends MyBaseFragment implements AdapterView.OnItemClickListener {
	protected LoadingLayout mLoadingLayout;
	protected boolean mJudeLocalData;
	private final List<AbstractMutilLayoutItem> mList = new ArrayList<AbstractMutilLayoutItem>();
	private List<AbstractMutilLayoutItem> mOldList;
	private BaseAdapter mAdapter;
	/** 已加载的页, 正在请求的页 */
	private int mPage, mLoadingPage;
	private boolean mLoading;

	protected abstract int getContentViewResId();

	protected abstract void sendService(int page);

	protected abstract void refreshListView(T model);

	/**
	 * Success commits mLoadingPage to mPage; failure leaves mPage as it was, so the next scroll or
	 * refresh asks for the same page again.
	 */
	protected JsonCallback mCallback = new JsonCallback() {
		@SuppressWarnings("unchecked")
		@Override
		public void callback(Object entity) {
			mLoading = false;
			mPage = mLoadingPage;
			mLoadingLayout.onLoadingSuccess();
			refreshListView((T) entity);
		}

		@Override
		public void onHasAnyException(Throwable e) {
			mLoading = false;
			mLoadingLayout.onLoadingFail();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getContentViewResId(), container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.list_view);
		listView.setAdapter(getAdapter());
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// total > 0 keeps an empty list from triggering loads. For example, first 10,
				// visible 5 and total 15 means the last row is on screen, so page mPage + 1 is
				// fetched; mLoading blocks a second request meanwhile.
				if (total > 0 && first + visible >= total && hasMorePage() && !mLoading) {
					getListData(mPage + 1);
				}
			}
		});
		mLoadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_layout);
		mLoadingLayout.setOnRefreshLoadingListener(new LoadingLayout.OnRefreshLoadingListener() {
			@Override
			public void onRefreshLoadingListener() {
				getListData(1);
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 视图重建时(如ViewPager翻回)已有的列表直接显示
		if (mList.isEmpty()) {
			getListData(1);
		} else {
			mLoadingLayout.onLoadingSuccess();
		}
	}

	protected void getListData(int page) {
		// Page 1 empties the list and redraws it before the request, so old rows never mix with a
		// fresh first page.
		if (page == 1) {
			mList.clear();
			getAdapter().notifyDataSetChanged();
		}
		mLoading = true;
		mLoadingPage = page;
		sendService(page);
	}

	/**
	 * This returns false here, so only page 1 loads unless a subclass overrides it, for example
	 * with culHadmore.
	 */
	public boolean hasMorePage() {
		return false;
	}

	/** total是总页数 */
	protected boolean culHadmore(int total, int page) {
		// For example, page 2 of 3 has more pages, and page 3 of 3 does not.
		return page < total;
	}

	protected List<AbstractMutilLayoutItem> getList() {
		return mList;
	}

	protected BaseAdapter getAdapter() {
		if (mAdapter == null) {
			// The adapter wraps mList itself, so changes made through getList show after
			// notifyDataSetChanged.
			mAdapter = new MutilLayoutBaseAdapter(getActivity(), mList);
		}
		return mAdapter;
	}

	protected void setOldList() {
		mOldList = new ArrayList<AbstractMutilLayoutItem>(mList);
	}
}
