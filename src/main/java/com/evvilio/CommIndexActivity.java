package com.evvilio;

/**
 * 首页的宿主: 聊天未读数由 updateUnreadMsgCount 交给首页
 */
public abstract class CommIndexActivity extends MyCommActivity {
	public void updateUnreadMsgCount(int count) {
	}
}
