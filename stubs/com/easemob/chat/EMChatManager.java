// Plain stand-in of the Easemob chat service's EMChatManager: there are no conversations.
package com.easemob.chat;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void loadAllConversations() {
	}
}
