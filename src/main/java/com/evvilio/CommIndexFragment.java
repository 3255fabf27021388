/*
 * Builds the home page from stored values: the school name, one clickable text row per stored menu
 * entry (the left list first, then the right list) and the school icon from the picture cache.
 * Each row's tag is its MenuInfoBean. Both the click path (gotoIntent in a subclass) and the
 * unread-count path (showCount) read that tag back. mHandler does the deferred work: message 2,
 * sent once the view is built, loads the icon, and message 1, sent on every resume, rewrites the
 * counts.
 */
package com.evvilio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvilio.ac.anno.AnnoListActivity;
import com.evvilio.ac.news.NewsListActivity;
import com.evvilio.ac.perio.PerioActivity;
import com.evvilio.ac.receipes.ReceipesActivity;
import com.evvilio.db.Store;
import com.evvilio.model.school.MenuInfoBean;
import com.evvilio.service.DownPicService;
import com.mengyu.framework.util.MessageUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 首页: 学校名称和图标, 存储的左右菜单各一项(标签为其 MenuInfoBean, 点击 -> gotoIntent), 设置入口。
 * mHandler: 1 重读未读数显示在各项上, 2 显示下载好的学校图标。
 */
public abstract class CommIndexFragment extends MyBaseFragment implements
		View.OnClickListener, View.OnTouchListener {
	/** 游客可用的菜单id文本 */
	protected String mVisitMenuInfo;
	private LinearLayout mMenuView;
	private ImageView mIconView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is read once in onCreate, so a later change to the stored value shows only in a
		// newly created fragment.
		mVisitMenuInfo = Store.getVal(getActivity(), "visit_menu_info");
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_index, container, false);
		((TextView) rootView.findViewById(R.id.school_name_view)).setText(Store.getVal(getActivity(), "school_name"));
		mIconView = (ImageView) rootView.findViewById(R.id.icon_view);
		mMenuView = (LinearLayout) rootView.findViewById(R.id.menu_view);
		rootView.findViewById(R.id.settingView).setOnClickListener(this);
		// One listener is shared by all menu rows; it hands the tapped row to gotoIntent, which
		// finds the entry in the row's tag.
		View.OnClickListener menuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoIntent(v);
			}
		};
		for (String key : new String[] { "left_menu_list", "right_menu_list" }) {
			List<MenuInfoBean> list = null;
			// A read error is logged and treated like a missing list, so that side adds no rows.
			try {
				list = (List<MenuInfoBean>) Store.getObject(getActivity(), key);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (list == null) {
				continue;
			}
			for (MenuInfoBean bean : list) {
				TextView view = new TextView(getActivity());
				view.setPadding(24, 24, 24, 24);
				view.setTextSize(18);
				view.setText(bean.getMenuStr());
				// showCount and mHandler cast this tag back to MenuInfoBean to match rows by menu
				// id.
				view.setTag(bean);
				view.setOnClickListener(menuListener);
				// onTouch returns false, so the touch is not consumed and the click listener still
				// fires.
				view.setOnTouchListener(this);
				mMenuView.addView(view);
			}
		}
		// The icon load is posted rather than run directly, so it happens on a later pass of the
		// main loop, after mIconView is set.
		mHandler.sendEmptyMessage(2);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts are refreshed each time the page comes back to the front, for example after
		// returning from chat.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public abstract void gotoIntent(View v);

	/**
	 * Subclasses call this when a guest taps a menu that needs a login.
	 */
	protected void noAuth() {
		MessageUtil.showShortToast(getActivity(), "请先登录");
	}

	/**
	 * These only build the Intent; starting it is left to the caller, which can add extras first.
	 */
	protected Intent gotoAnno() {
		return new Intent(getActivity(), AnnoListActivity.class);
	}

	protected Intent gotoPerio() {
		return new Intent(getActivity(), PerioActivity.class);
	}

	protected Intent gotoReceipes() {
		return new Intent(getActivity(), ReceipesActivity.class);
	}

	protected Intent gotoNews() {
		return new Intent(getActivity(), NewsListActivity.class);
	}

	/** 聊天(菜单13)的未读数 */
	public void updateUnreadMsgCount(int count) {
		// Menu id 13 is the chat entry, so only rows whose MenuInfoBean id is 13 change.
		showCount(13, count);
	}

	/** 菜单 menuId 的各项显示 "文字(N)", N 为 0 时只显示文字 */
	private void showCount(int menuId, int count) {
		// Before onCreateView there are no rows, so the call is ignored instead of failing.
		if (mMenuView == null) {
			return;
		}
		for (int i = 0; i < mMenuView.getChildCount(); i++) {
			TextView view = (TextView) mMenuView.getChildAt(i);
			MenuInfoBean bean = (MenuInfoBean) view.getTag();
			if (bean.getMenuId() == menuId) {
				// Every row with a matching id is updated, so duplicate entries stay in step. For
				// example, count 3 on a row "Chat" shows "Chat(3)", and count 0 restores the plain
				// text.
				view.setText(count > 0 ? bean.getMenuStr() + "(" + count + ")" : bean.getMenuStr());
			}
		}
	}

	/**
	 * The Handler is created with the fragment, so its messages run on the looper of the thread
	 * that built it, here the main thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mMenuView == null) {
				return;
			}
			Context context = mMenuView.getContext();
			if (msg.what == 1) {
				for (int i = 0; i < mMenuView.getChildCount(); i++) {
					int menuId = ((MenuInfoBean) mMenuView.getChildAt(i).getTag()).getMenuId();
					// numKey gives the stored count key for a menu id, or null for menus that
					// carry no count; those menus are skipped.
					String key = com.evvilio.mqtt.message.MessageUtil.numKey(menuId);
					if (key != null) {
						showCount(menuId, Store.getNum(context, key));
					}
				}
			} else if (msg.what == 2) {
				// The icon is set only if its file is already cached and decodes to a bitmap;
				// otherwise the view is left unchanged.
				File file = DownPicService.picFile(Store.getVal(context, "icon_url"));
				if (file.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null) {
						mIconView.setImageBitmap(bitmap);
					}
				}
			}
		}
	};
}
