/*
 * Overlay with two stacked full-size text views, a loading message and an error message, and
 * setState shows exactly one of them. A successful load hides the whole layout. A failed load
 * shows the error text, and a tap on the layout then calls the registered listener to retry. A new
 * layout starts in the loading state.
 */
package com.evvilio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 加载中 / 加载成功(隐藏) / 加载失败(点击重试) 三种状态
 */
public class LoadingLayout extends FrameLayout {
	public interface OnRefreshLoadingListener {
		void onRefreshLoadingListener();
	}

	private TextView mLoadingView, mErrorView;
	private OnRefreshLoadingListener mListener;

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingView = addText("加载中...");
		mErrorView = addText("加载失败,点击重试");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while loading, or with no listener set, does nothing.
				if (mErrorView.getVisibility() == VISIBLE && mListener != null) {
					mListener.onRefreshLoadingListener();
				}
			}
		});
		onLoadingStart();
	}

	private TextView addText(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(16);
		view.setTextColor(0xFF888888);
		view.setGravity(Gravity.CENTER);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	private void setState(boolean loading) {
		// The layout is made visible again here because onLoadingSuccess hides it as a whole.
		setVisibility(VISIBLE);
		mLoadingView.setVisibility(loading ? VISIBLE : GONE);
		mErrorView.setVisibility(loading ? GONE : VISIBLE);
	}

	public void onLoadingStart() {
		setState(true);
	}

	/**
	 * The two text views keep their last visibility, and the next setState resets them.
	 */
	public void onLoadingSuccess() {
		setVisibility(GONE);
	}

	public void onLoadingFail() {
		setState(false);
	}

	public void setErrorText(int resId) {
		mErrorView.setText(resId);
	}

	public void setOnRefreshLoadingListener(OnRefreshLoadingListener listener) {
		mListener = listener;
	}
}
