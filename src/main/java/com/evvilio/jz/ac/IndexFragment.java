/*
 * Builds the home menu behaviour. onActivityCreated registers four broadcast receivers on the host
 * activity and onDestroy removes them again. Logout and password-change broadcasts both send the
 * user to LoginActivity and close the host. gotoIntent turns a tapped menu view into a screen
 * using the view's MenuInfoBean tag: entries with a basic URL open a web view, and the rest are
 * chosen by menu id. Each entry is gated either on a logged-in mUserInfo or on the visitor list
 * mVisitMenuInfo, and noAuth is called otherwise. Several entries also reset a stored unread
 * counter before opening.
 */
package com.evvilio.jz.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.easemob.chat.ac.ChatAllHistoryActivity;
import com.mengyu.framework.util.MessageUtil;
import com.mengyu.framework.util.Utils;
import com.evvilio.CommIndexFragment;
import com.evvilio.ac.book.BookActivity;
import com.evvilio.ac.concat.ConcatListActivity;
import com.evvilio.ac.consultation.ConsultationActivity;
import com.evvilio.ac.dynamic.DynamicListActivity;
import com.evvilio.ac.growth.ChildGrowthIndexActivity;
import com.evvilio.ac.homework.HomeworkListActivity;
import com.evvilio.ac.school.SchoolActivity;
import com.evvilio.ac.schooldynamic.SchoolDynamicListActivity;
import com.evvilio.ac.setting.SettingsActivity;
import com.evvilio.ac.studentcp.StudentCPChildActivity;
import com.evvilio.ac.webview.WebviewActivity;
import com.evvilio.ac.zyty.ZytyChildActivity;
import com.evvilio.db.Store;
import com.evvilio.jz.R;
import com.evvilio.jz.ac.singin.SingRecordActivity;
import com.evvilio.jz.ac.user.LoginActivity;
import com.evvilio.model.growth.ChildInfoBean;
import com.evvilio.model.school.MenuInfoBean;
import com.evvilio.model.user.UserClassBean;

import java.util.ArrayList;
import java.util.List;

public class IndexFragment extends CommIndexFragment implements
		View.OnClickListener, View.OnTouchListener {
	public static Fragment newInstance() {
		return new IndexFragment();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 注册监听退出登录
		IntentFilter filter = new IntentFilter(getString(R.string.logout_action));
		getActivity().registerReceiver(mLogoutReceiver, filter);
		IntentFilter changePasswFilter = new IntentFilter(getString(R.string.change_passw_action));
		getActivity().registerReceiver(mChangePasswReceiver, changePasswFilter);
		
		IntentFilter notFilter = new IntentFilter("com.evvilio.action.Notification");
		getActivity().registerReceiver(mNotReciever, notFilter);
		
		IntentFilter iconFilter = new IntentFilter(getString(R.string.down_icon_action));
		getActivity().registerReceiver(mIconReceiver, iconFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These four calls mirror the four registrations in onActivityCreated; unregistering a
		// receiver that was never registered makes unregisterReceiver throw
		// IllegalArgumentException, so both lists must change together.
		getActivity().unregisterReceiver(mLogoutReceiver);
		getActivity().unregisterReceiver(mChangePasswReceiver);
		getActivity().unregisterReceiver(mNotReciever);
		getActivity().unregisterReceiver(mIconReceiver);
	}
	
	/**
	 * Posts message 2 to the inherited mHandler at once when the icon broadcast arrives.
	 */
	private BroadcastReceiver mIconReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					getString(R.string.down_icon_action))) {
				mHandler.sendEmptyMessage(2);
			}
		}
	};
	/**
	 * Posts message 1 after one second, the same message gotoIntent queues after opening a native
	 * screen.
	 */
	private BroadcastReceiver mNotReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.evvilio.action.Notification")) {
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	};
	
	/**
	 * Handles a password change the same way as a logout: it opens LoginActivity with argument 1
	 * and finishes the host so back cannot return to the home menu.
	 */
	private BroadcastReceiver mChangePasswReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					getString(R.string.change_passw_action))) {
				LoginActivity.startAc(getActivity(),1);
				getActivity().finish();
			}
		}
	};

	private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					getString(R.string.logout_action))) {
				LoginActivity.startAc(getActivity(),1);
				getActivity().finish();
			}
		}
	};
	
	/**
	 * Starts the web view itself, so the shared extras added at the end of gotoIntent never reach
	 * it.
	 */
	private Intent gotoWebview(MenuInfoBean menuBean) {
		Intent intent = new Intent(getActivity(), WebviewActivity.class);
		intent.putExtra("arg_basic_url", menuBean.getBasicUrl());
		getActivity().startActivity(intent);
		return intent;
	}
	
	@Override
	public void gotoIntent(View v) {
		Intent intent = null;
		// The tapped view's tag must be a MenuInfoBean: any other tag throws ClassCastException,
		// and a null tag throws NullPointerException at getMenuId.
		MenuInfoBean menuBean = (MenuInfoBean) v.getTag();
		int menuId = menuBean.getMenuId();
		
		// A non-empty URL takes priority over the menu id, so such an entry opens the web view
		// even if its id matches a native case below; only the logged-in path for id 4 also clears
		// "sing_not_num".
		if (!Utils.isEmpty(menuBean.getBasicUrl())) {
			if (mUserInfo != null) { // 已登录
				gotoWebview(menuBean);
				if (menuBean.getMenuId() == 4) {
					Store.clearNum(getActivity(), "sing_not_num");
				}
			} else {
				// A visitor without mUserInfo may open an entry only if its id, converted to text
				// (for example "7"), is found in mVisitMenuInfo.
				if (mVisitMenuInfo.contains(menuId + "")) {
					gotoWebview(menuBean);
				} else {
					noAuth();
				}
			}
		} else {
			// Ids 8, 7, 11, 2 and 6 also admit listed visitors. Ids 9, 10, 20 and 5 call noAuth
			// and return at once. Ids 3, 1, 4, 12, 13 and 15 need a login, and id 16 opens with no
			// check.
			if (menuId == 8) { // 学校
				if (mUserInfo != null) { // 已登录
					// gotoSchoolMark hands back the null intent when no id number is found, so
					// nothing is launched.
					intent = gotoSchoolMark(intent);
				} else {
					if (mVisitMenuInfo.contains(menuId + "")) {
						intent = gotoSchoolMark(intent);
					} else {
						noAuth();
					}
				}
			} else if (menuId == 7) { // 公告
				if (mUserInfo != null) { // 已登录
					intent = gotoAnno();
				} else {
					if (mVisitMenuInfo.contains(menuId + "")) { 
						intent = gotoAnno();
					} else {
						noAuth();
					}
				}
			} else if (menuId == 9) {
				if (mUserInfo == null) {
					noAuth();
					return;
				}
				// The early returns above skip the launch block at the end; the other refusals
				// reach it with a null intent and do nothing.
				intent = new Intent(getActivity(), ZytyChildActivity.class);
			} else if (menuId == 10) {
				if (mUserInfo == null) {
					noAuth();
					return;
				}
				intent = new Intent(getActivity(), StudentCPChildActivity.class);
			} else if (menuId == 11) {
				if (mUserInfo != null) { // 已登录
					intent = gotoPerio();
				} else {
					if (mVisitMenuInfo.contains(menuId + "")) {
						intent = gotoPerio();
					} else {
						noAuth();
					}
				}
			} else if (menuId == 20) {
				if (mUserInfo == null) {
					noAuth();
					return;
				}
				intent = new Intent(getActivity(), BookActivity.class);
			} else if (menuId == 5) { // 通讯录
				if (mUserInfo == null) {
					noAuth();
					return;
				}
				intent = new Intent(getActivity(), ConcatListActivity.class);
			} else if (menuId == 2) { // 食谱
				if (mUserInfo != null) { // 已登录
					intent = gotoReceipes();
				} else {
					if (mVisitMenuInfo.contains(menuId + "")) {
						intent = gotoReceipes();
					} else {
						noAuth();
					}
				}
			} else if (menuId == 6) { // 新闻
				if (mUserInfo != null) { // 已登录
					intent = gotoNews();
				} else {
					if (mVisitMenuInfo.contains(menuId + "")) { 
						intent = gotoNews();
					} else {
						noAuth();
					}
				}
			} else if (menuId == 3) { // 作业
				if (mUserInfo != null) { // 已登录
					intent = new Intent(getActivity(), HomeworkListActivity.class);
					// Each counter key is cleared when its screen is opened, before the launch
					// itself.
					Store.clearNum(getActivity(),"homework_not_num");
				} else {
						noAuth();
				}
			} else if (menuId == 1) { // 动态
				if (mUserInfo != null) { // 已登录
					intent = new Intent(getActivity(), DynamicListActivity.class);
					Store.clearNum(getActivity(),"dynamic_not_num");
				} else {
						noAuth();
				}
			} else if (menuId == 4) {
				if (mUserInfo != null) { // 已登录
					intent = new Intent(getActivity(), SingRecordActivity.class);
					intent.putExtra("arg_had_right_menu", true);
					Store.clearNum(getActivity(),"sing_not_num");
				} else {
					noAuth();
				}
			} else if (menuId == 12) {
				if (mUserInfo != null) { 
					intent = new Intent(getActivity(), SchoolDynamicListActivity.class);
					Store.clearNum(getActivity(),"school_dynamic_not_num");
				} else {
					noAuth();
				}
			} else if (menuId == 13) { // 聊天
				if (mUserInfo != null) { // 已登录
					intent = new Intent(getActivity(), ChatAllHistoryActivity.class);
				} else {
					noAuth();
				}
			} else if (menuId == 15) {
				// Id 15 launches through ChildGrowthIndexActivity.startAc and leaves intent null,
				// so neither the shared extras nor the delayed message 1 apply.
				if (mUserInfo != null) { // 已登录
					try {
						@SuppressWarnings("unchecked")
						ArrayList<UserClassBean> userClassList = (ArrayList<UserClassBean>) Store.getObject(getActivity(), "user_class_list");
						// Makes one ChildInfoBean per stored class entry by copying the child id,
						// name and class id; two entries give two children. A missing or empty
						// list, or any exception while reading, shows the same "no class joined"
						// toast.
						if (userClassList != null && userClassList.size() > 0) {
							List<ChildInfoBean> childList = new ArrayList<ChildInfoBean>();
							for (UserClassBean ucBean : userClassList) {
								ChildInfoBean bean = new ChildInfoBean();
								bean.childId = ucBean.getChildId();
								bean.childName = ucBean.getChildName();
								bean.classId = ucBean.getClassid();
								childList.add(bean);
							}
							ChildGrowthIndexActivity.startAc(getActivity(), childList);
							Store.clearNum(getActivity(),"growth_not_num");
						} else {
							MessageUtil.showShortToast(getActivity(), "您还没有加入任何班级");
							return;
						}
					} catch (Exception e) {
						MessageUtil.showShortToast(getActivity(), "您还没有加入任何班级");
					}
				} else {
						noAuth();
				}
			} else if (menuId == 16) { // 移动就诊
				intent = new Intent(getActivity(), ConsultationActivity.class);
			}
			// An unmatched id leaves intent null and the tap does nothing; a started screen gets
			// the home-menu flag and the menu text as its title, and message 1 follows one second
			// later.
			if (intent != null) {
				intent.putExtra("arg_had_home_menu", true);
				intent.putExtra("arg_title_text", menuBean.getMenuStr());
				startActivity(intent);
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	}
	
	/**
	 * Uses the school_idnum resource first and the stored "id_num" only when the resource is
	 * empty. If both are empty it calls gotoLogin and returns the incoming intent unchanged.
	 */
	private Intent gotoSchoolMark(Intent intent) {
		String idnum = getActivity().getResources().getString(R.string.school_idnum);
		if (Utils.isEmpty(idnum)) {
			idnum = Store.gets(getActivity(), "id_num", "");
		}
		if (Utils.isEmpty(idnum)) {
			gotoLogin();
		} else {
			intent = new Intent(getActivity(), SchoolActivity.class);
		}
		return intent;
	}

	private void gotoLogin() {
	}

	private boolean checkLogin() {
		return true;
	}

	/**
	 * Only settingView is handled; because checkLogin returns true, that tap opens
	 * SettingsActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingView: // 设置
			if (checkLogin()) {
				SettingsActivity.startAc(getActivity());
			} else {
				gotoLogin();
			}
			break;
		default:
			break;
		}
	}


}
