// Plain stand-in of the Easemob chat service's conversation screen: shows its title and that chat is not available.
package com.easemob.chat.ac;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatAllHistoryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("arg_title_text"));
		TextView text = new TextView(this);
		text.setText("聊天功能暂不可用");
		setContentView(text);
	}
}
