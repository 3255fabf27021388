/*
 * Runs the login screen. It posts the mobile number, an MD5 hash of the password and a device
 * value to the login URI, or logs in with the account in the ty_username resource and a fixed
 * password. A reply with user info is stored through Store and opens IndexActivity. A reply with
 * only a school list opens a popup; each entry stores its id_num and repeats the same kind of
 * login, chosen by mLoginFlg. The visit view opens either the school fetched for the school_idnum
 * resource or VisitSchoolActivity. A receiver finishes the host activity when the school-selection
 * broadcast arrives.
 */
package com.evvilio.jz.ac.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.mengyu.framework.task.http.callback.JsonCallback;
import com.mengyu.framework.util.Md5Util;
import com.mengyu.framework.util.MessageUtil;
import com.mengyu.framework.util.MobileUtil;
import com.mengyu.framework.util.Utils;
import com.evvilio.MyBaseFragment;
import com.evvilio.ac.school.VisitSchoolActivity;
import com.evvilio.db.Store;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.R;
import com.evvilio.jz.ac.IndexActivity;
import com.evvilio.model.school.SchoolInfoBean;
import com.evvilio.model.school.VisitSchoolBean;
import com.evvilio.model.school.VisitSchoolModel;
import com.evvilio.model.user.UserModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

import java.io.IOException;
import java.util.ArrayList;

public class LoginFragment extends MyBaseFragment implements View.OnClickListener {

	/**
	 * The bundle becomes the fragment's arguments; nothing else is set up here.
	 */
	public static LoginFragment newInstance(Bundle args) {
	    LoginFragment fragment = new LoginFragment();
	    fragment.setArguments(args);
	    return fragment;
	}

	private EditText mMobileView;
	private EditText mPasswView;
	private View mVisitView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container,
				false);

		// Each time the view is created, stored school info is cleared and id_num is set to empty.
		// An IOException from the clear is only printed, so the view still builds.
		try {
			Store.clearSchoolInfo(getActivity());
		} catch (IOException e) {
			e.printStackTrace();
		}

		Store.saveVal(getActivity(), "id_num", "");

		findViews(rootView);

		// Registered on the activity here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.evvilio.action.SelSchoolAction");
		getActivity().registerReceiver(mReceiver, filter);

		return rootView;
	}

	private void findViews(View rootView) {
		mMobileView = (EditText) rootView.findViewById(R.id.mobile_text);
		mPasswView = (EditText) rootView.findViewById(R.id.passw_text);

		rootView.findViewById(R.id.login_btn).setOnClickListener(this);
		// With an empty ty_username resource the trial-login button is hidden, though it still
		// gets the click listener.
		if (Utils.isEmpty(getResources().getString(R.string.ty_username))){
			rootView.findViewById(R.id.ty_login_btn).setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.ty_login_btn).setOnClickListener(this);

		mVisitView = rootView.findViewById(R.id.visitView);
		mVisitView.setOnClickListener(this);
		// With no school_idnum resource the visit view shows at once. Otherwise it keeps its
		// layout visibility until mSchoolInfoCallback receives a school.
		if(Utils.isEmpty(getResources().getString(R.string.school_idnum))) {
			mVisitView.setVisibility(View.VISIBLE);
		}else{
			doGetSchoolInfo(getResources().getString(R.string.school_idnum));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.evvilio.action.SelSchoolAction")) {
				getActivity().finish();
			}
		}
	};

	/**
	 * Only a VisitSchoolModel whose result.school is non-null sets mSchoolBean and shows the visit
	 * view. Any other reply leaves mSchoolBean null, so a visit tap falls through to
	 * VisitSchoolActivity.
	 */
	private JsonCallback mSchoolInfoCallback = new JsonCallback() {

		@Override
		public void callback(Object entity) {
			if (entity instanceof VisitSchoolModel) {
				VisitSchoolModel model = (VisitSchoolModel) entity;
				if (model.result != null) {
					if (model.result.school != null) {
						mSchoolBean = model.result.school;
						mVisitView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	private VisitSchoolBean mSchoolBean;

	/**
	 * setBackType runs before the request so the reply is parsed into VisitSchoolModel, which the
	 * callback's instanceof check needs.
	 */
	private void doGetSchoolInfo(String idnum) {
		mSchoolInfoCallback.setBackType(VisitSchoolModel.class);
		HttpTaskBuilder builder = new XyhHttpTaskBuilder(
				UrlConstant.newInstance().getSchoolInfoByIdNumUri());
		builder.addPostParam("idnum", idnum);
		builder.setType(0).setCallback(
				mSchoolInfoCallback).executeOnExecutor(
				getActivity().getApplicationContext(),
				ApplicationUtil.getExecutor(getActivity()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
			doLogin();
		} else if (v.getId() == R.id.ty_login_btn) {
			doAutoLogin();
		}else if (v.getId() == R.id.visitView) {
			if (mSchoolBean != null) {
				gotoSchool();
			} else {
				VisitSchoolActivity.startAc(getActivity());
			}
		}
	}

	/**
	 * Stores the school's idnum and its name, icon, visit menu and left and right menus, with
	 * empty strings and zeros in the remaining slots. The activity then finishes after
	 * IndexActivity starts.
	 */
	private void gotoSchool() {
		Store.saveVal(getActivity(), "id_num", mSchoolBean.getIdnum());

		Store.saveSchoolInfo(getActivity(), mSchoolBean.getName(),
				mSchoolBean.getIconUrl(), "", "",
				mSchoolBean.getVisitMenuInfo(), 0, 0,
				mSchoolBean.getLeftMenuList(), mSchoolBean.getRightMenuList(),
				"");

		IndexActivity.startAc(getActivity());
		getActivity().finish();
	}

	/**
	 * 0 for the typed login, 1 for the ty_username login. On success it is saved as "login_flg",
	 * and the school popup reads it to rerun the same kind of login.
	 */
	private int mLoginFlg = 0;

	/**
	 * Sets the flag before login so a later school pick repeats this login rather than the typed
	 * one.
	 */
	private void doAutoLogin() {
		mLoginFlg = 1;
		login(getResources().getString(R.string.ty_username),"111111");
	}

	/**
	 * An empty mobile or password shows a toast and sends nothing. The password is checked only
	 * after the mobile passes.
	 */
	private void doLogin() {
		mLoginFlg = 0;
		String mobile = mMobileView.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			MessageUtil.showShortToast(getActivity(), R.string.mobile_null);
			return;
		}
		String passw = mPasswView.getText().toString();
		if (TextUtils.isEmpty(passw)) {
			MessageUtil.showShortToast(getActivity(), R.string.passw_null);
			return;
		}
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard only when the input method reports itself active.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		login(mobile,passw);
	}

	/**
	 * setDateFormat("yyyy-MM-dd") lets date fields in UserModel parse from that form. The progress
	 * dialog shown here is hidden in both mCallback paths. The password is never sent as typed: it
	 * is replaced by Md5Util.md5 of it.
	 */
	private void login(String mobile,String passw){
		mCallback.setBackType(UserModel.class);
		mCallback.setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd").create());
		show(getString(R.string.login), getString(R.string.logining));

		HttpTaskBuilder builder = new XyhHttpTaskBuilder(UrlConstant.newInstance().getUserLoginUri());
		builder.addPostParam("mobile", mobile);
		builder.addPostParam("passw", Md5Util.md5(passw));
		builder.addPostParam("sn", MobileUtil.getDevice());

		builder.setType(0).setCallback(mCallback)
				.executeOnExecutor(getActivity().getApplicationContext(),
						ApplicationUtil.getExecutor(getActivity()));
	}

	private JsonCallback mCallback = new JsonCallback() {

		@Override
		public void callback(Object entity) {
			// Hides the dialog before doCallback, so the popup or a toast is not covered by it.
			hidden();
			doCallback(entity);
		}

		@Override
		public void onHasAnyException(Throwable e) {
			hidden();
			MessageUtil.showShortToast(getActivity(), R.string.login_error);
		}
	};

	/**
	 * Reads the reply in order. code <= 0 shows the server message, or login_error if the message
	 * is empty. A null result shows login_error. No userinfo and an empty or null schoollist shows
	 * login_error. userinfo present saves it and opens IndexActivity. Otherwise the school list
	 * goes to the popup. Example: code 1, userinfo null and two schools opens a popup with two
	 * entries.
	 */
	private void doCallback(Object entity) {
		if (entity instanceof UserModel) {
			UserModel model = (UserModel) entity;
			if (model.code <= 0) {
				if (Utils.isEmpty(model.message)) {
					MessageUtil.showShortToast(getActivity(),
							R.string.login_error);
				} else {
					MessageUtil.showShortToast(getActivity(), model.message);
				}
			} else {
				if (model.result == null) {
					MessageUtil.showShortToast(getActivity(),
							R.string.login_error);
				} else {
					if (model.result.userinfo == null && (model.result.schoollist==null || model.result.schoollist.size()<=0)) {
						MessageUtil.showShortToast(getActivity(),
								R.string.login_error);
					} else if (model.result.userinfo != null) {
						// Stored as the string "0" or "1".
						Store.puts(getActivity(), "login_flg", ""+mLoginFlg);
						Store.saveUserInfo(getActivity(),
								model.result.userinfo, model.result.classlist,
								model.result.schoolName, model.result.iconUrl,
								model.result.guochangPic,
								model.result.themesUrl,
								model.result.issueDynamicFlg,
								model.result.leftMenuList,
								model.result.rightMenuList,
								model.result.bookUrl);
						Store.saveVal(getActivity(), "id_num",
								model.result.idnum);
						MessageUtil
								.showShortToast(getActivity(), R.string.login_succ);
						
						// passw_lock_flg is reset to "0" on each successful login.
						Store.puts(getActivity(), "passw_lock_flg", "0");
						IndexActivity.startAc(getActivity());
						getActivity().finish();
					} else {
						showDialog(model.result.schoollist);
					}

				}
			}
		}
	}

	private PopupWindow mPopupWindow;

	private LinearLayout mParentView;

	/**
	 * Returns true only when it dismissed a popup that was showing, and false when there was none.
	 */
	public boolean closePop() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			return true;
		}
		return false;
	}

	public void showDialog(ArrayList<SchoolInfoBean> schoolList) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The popup and its parent layout are built once and reused. removeAllViews then clears
		// the old entries, so repeated calls don't stack schools.
		if (mPopupWindow == null) {
			View view = inflater.inflate(R.layout.fragment_sel_school, null);
			mParentView = (LinearLayout) view.findViewById(R.id.parentView);

			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		mParentView.removeAllViews();
		// Each school adds a text row followed by a spacer. A tap stores that school's idnum as
		// id_num, dismisses the popup and reruns doAutoLogin or doLogin by mLoginFlg. doLogin
		// rereads the fields as they stand.
		for (final SchoolInfoBean sbean : schoolList) {
			TextView textView = (TextView) inflater.inflate(
					R.layout.sel_school_item, null);

			textView.setText(sbean.getName());
			mParentView.addView(textView);
			
			
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Store.saveVal(getActivity(), "id_num", sbean.getIdnum());
					mPopupWindow.dismiss();
					if(mLoginFlg==1){
						doAutoLogin();
					}else{
						doLogin();
					}
				}
			});

			View view = new View(getActivity());
			// The spacer height is 30 in pixels, as LinearLayout.LayoutParams takes raw pixels.
			view.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 30));
			mParentView.addView(view);
		}

		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(false);

		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);

		// Centered in the window that holds the activity's title_view.
		mPopupWindow.showAtLocation((View) getActivity().findViewById(
				R.id.title_view), Gravity.CENTER, 0, 0);

	}

}
