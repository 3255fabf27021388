/*
 * Shows the web page whose address arrives in the intent extra arg_basic_url. The WebView is
 * created in code and added to the content_frame container, and no fragment is supplied to the
 * base class.
 */
package com.evvilio.ac.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvilio.MyCommActivity;
import com.evvilio.R;

/**
 * 网页菜单项: 打开 arg_basic_url
 */
public class WebviewActivity extends MyCommActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing
		// links to another app.
		webView.setWebViewClient(new WebViewClient());
		((ViewGroup) findViewById(R.id.content_frame)).addView(webView);
		webView.loadUrl(getIntent().getStringExtra("arg_basic_url"));
	}

	@Override
	public String getFragmentTag() {
		return "webview";
	}

	@Override
	public Fragment createFragment() {
		return null;
	}
}
