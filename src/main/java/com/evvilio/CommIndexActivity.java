/*
 * Hosts the index page: after the base layout is set it hides the shared title bar, and it gives
 * subclasses an unread-count hook.
 */
package com.evvilio;

import android.os.Bundle;
import android.view.View;

/**
 * 首页的宿主: 首页有自己的标题, 不显示标题栏; 聊天未读数由 updateUnreadMsgCount 交给首页
 */
public abstract class CommIndexActivity extends MyCommActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come after super.onCreate, because that call sets the layout that holds
		// title_view.
		findViewById(R.id.title_view).setVisibility(View.GONE);
	}

	public void updateUnreadMsgCount(int count) {
	}
}
