/*
 * Shows one child's sign-in and sign-out record for a day in two panels. Subclasses supply the
 * layout and getInfoData, which runs on every resume and on each retry from the loading layout.
 * The protected mCallback passes each result to refreshViews. refreshViews chooses an empty,
 * normal or error state, and the setViews overloads fill each panel by record type and by whether
 * the shown day is today.
 */
package com.evvilio.jz.ac.singin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mengyu.framework.task.http.callback.JsonCallback;
import com.mengyu.framework.util.Utils;
import com.evvilio.MyBaseFragment;
import com.evvilio.jz.R;
import com.evvilio.model.singin.SingRecordBean;
import com.evvilio.model.singin.SingRecordModel;
import com.evvilio.ui.LoadingLayout;

import java.util.Date;

public abstract class CommSingRecordFragment extends MyBaseFragment{
	protected View mParentView;
	protected LoadingLayout mLoadingLayout;
	protected SingRecordModel mSingRecordModel;
	protected View mSinginView, mSingoutView;

	protected Integer mChildId;
	protected String mClassName;
	protected Integer mClassId;
	protected String mDayval;
	
	public abstract void getInfoData();
	public abstract int getContentResView();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getInt returns 0 for a missing key, boxed into the Integer fields. mDayval is later used
		// with equals in noSingin and noSingout, so it must be present whenever a panel shows a
		// missing record.
		if(getArguments()!=null){
			mChildId = getArguments().getInt("arg_child_id");
			mClassName = getArguments().getString("arg_class_name");
			mClassId = getArguments().getInt("arg_id");
			mDayval = getArguments().getString("arg_day_val");
		}
		// findViews must run here, before any data arrives, because mCallback and refreshViews use
		// the views it stores.
		View rootView = inflater.inflate(getContentResView(), container, false);
		findViews(rootView);
		return rootView;
	}

	private void findViews(View rootView) {
		mLoadingLayout = (LoadingLayout) rootView
				.findViewById(R.id.loading_layout);
		mLoadingLayout
				.setOnRefreshLoadingListener(new LoadingLayout.OnRefreshLoadingListener() {
					@Override
					public void onRefreshLoadingListener() {
						getInfoData();
					}
				});
		mParentView = rootView.findViewById(R.id.parentView);
		mSinginView = rootView.findViewById(R.id.singinView);
		mSingoutView = rootView.findViewById(R.id.singoutView);
	}

	/**
	 * On success the loading state is cleared before the panels are drawn. On an exception only
	 * the failure state is shown, and the panels keep their earlier content.
	 */
	protected JsonCallback mCallback = new JsonCallback() {
		@Override
		public void callback(Object entity) {
			mLoadingLayout.onLoadingSuccess();
			refreshViews(entity);
		}

		@Override
		public void onHasAnyException(Throwable e) {
			mLoadingLayout.onLoadingFail();
		}
	};
	/**
	 * Reloads each time the fragment resumes, so coming back from another screen shows fresh data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getInfoData();
	}

	/**
	 * The entity is cast to SingRecordModel, so the request must be parsed into that type. Three
	 * outcomes follow: no record, a successful record, or a server error.
	 */
	public void refreshViews(Object entity) {
		mSingRecordModel = (SingRecordModel) entity;
		mParentView.setVisibility(View.VISIBLE);
		// A missing model, result or record counts as "no record for the day", not as an error.
		// Both panels get their not-signed text, and the field is cleared so later readers see
		// null.
		if (mSingRecordModel == null || mSingRecordModel.result==null || mSingRecordModel.result.singrecord==null) {
			mSingRecordModel = null;
			setViews(null);
		} else if (mSingRecordModel.code > 0) {
			mSinginView.setVisibility(View.VISIBLE);
			mSingoutView.setVisibility(View.VISIBLE);
			SingRecordBean bean = mSingRecordModel.result.singrecord;
			setViews(bean);
		} else {
			// For a code of zero or below, the fixed error string is set only when the server sent
			// a non-empty message; the message text itself is never shown. The whole content area
			// is then hidden.
			mLoadingLayout.onLoadingFail();
			String errorMsg = mSingRecordModel.message;
			if (!TextUtils.isEmpty(errorMsg)) {
				mLoadingLayout.setErrorText(R.string.singin_info_error);
			}
			mParentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Record type 2 is a leave: only the sign-in panel shows it and the sign-out panel is hidden.
	 * Any other type fills both panels, and the three-argument overload decides each panel's text.
	 */
	private void setViews(SingRecordBean bean) {
		if (bean == null) {
			setViews(null, 1, mSinginView);
			setViews(null, 2, mSingoutView);
		} else if (bean.getType() == 2) {
			setViews(bean, 1, mSinginView);
			mSingoutView.setVisibility(View.GONE);
		} else {
			setViews(bean, 1, mSinginView);
			setViews(bean, 2, mSingoutView);
		}
	}

	/**
	 * The type argument picks the panel, 1 for sign-in and anything else for sign-out. Record type
	 * 2 shows leave text, type 1 shows the stored time, and any other type shows final not-signed
	 * text regardless of the day. With a null bean the student number view is left untouched.
	 */
	private void setViews(SingRecordBean bean, int type, View singView) {
		TextView singTimeView = (TextView) singView.findViewById(R.id.singMarkView);
		TextView singTypeView = (TextView) singView.findViewById(R.id.classView);
		TextView singStatusView = (TextView) singView.findViewById(R.id.statusView);
		TextView markView = (TextView) singView.findViewById(R.id.markView);
		if (bean == null) {
			if (type == 1) {
				noSingin(singTimeView, singStatusView, markView);
			} else {
				noSingout(singTimeView, singStatusView, markView);
			}
		} else {
			singTypeView.setText("学号:" + bean.getStudentNum());
			String reason = "";
			// Leave is shown in green in both the time and status views. The mark view gets only
			// the text before the first '|'.
			if (bean.getType() == 2) {
				singTimeView.setText("请假");
				singTimeView.setTextColor(0xFF04CE9C);
				singStatusView.setText("请假");
				// the reason is stored as "text|mobile"
				reason = Utils.isEmpty(bean.getReason()) ? "" : bean.getReason()
						.split("\\|")[0];
				markView.setText(reason);
			} else if (bean.getType() == 1) {
				if (type == 1) {
					if (Utils.isEmpty(bean.getSinginTime())) {
						noSingin(singTimeView, singStatusView, markView);
					} else {
						String sfType = "";
						// inType 0 is card, 1 is student number, and any other value is manual.
						// For a manual sign-in with a reason, the reason's text part is put in
						// front of the label.
						if (bean.getInType() == 0) {
							sfType="刷卡签到";
						}else if(bean.getInType() == 1){
							sfType="学号签到";
						}else{
							sfType="手工签到";
							if(!Utils.isEmpty(bean.getReason())){
								sfType=bean.getReason().split("\\|")[0]+sfType;
							}
						}
						// The stored time must match "yyyy-MM-dd HH:mm:ss". For example, a time
						// part of 08:05:30 appends "08:05" to the label.
						sfType+=Utils.dateToString(Utils.getDateByStr(bean.getSinginTime(), "yyyy-MM-dd HH:mm:ss"), "HH:mm");
						singTimeView.setText(sfType);
						singTimeView.setTextColor(0xFFB0CF33);
						singStatusView.setText("晨检状态:"+bean.getStatus());
						markView.setText("你的孩子已成功签到,请你放心");
					}
				} else {
					// The sign-out branch mirrors sign-in, using outType and the sign-out time,
					// but it does not set the status view.
					if (Utils.isEmpty(bean.getSingoutTime())) {
						noSingout(singTimeView, singStatusView, markView);
					} else {
						String sfType = "";
						if (bean.getOutType() == 0) {
							sfType="刷卡签退";
						}else if(bean.getOutType() == 1){
							sfType="学号签退";
						}else{
							sfType="手工签退";
							if(!Utils.isEmpty(bean.getReason())){
								sfType=bean.getReason().split("\\|")[0]+sfType;
							}
						}
						sfType+=Utils.dateToString(Utils.getDateByStr(bean.getSingoutTime(), "yyyy-MM-dd HH:mm:ss"), "HH:mm");
						singTimeView.setText(sfType);
						singTimeView.setTextColor(0xFFB0CF33);
						markView.setText("你的孩子已成功签退,请你放心");
					}
				}
			}else{
				// Record types other than 1 and 2 always get final "not signed" text, even for
				// today.
				if(type==1){
					singTimeView.setText("未签到");
					singStatusView.setText("未签到");
					singTimeView.setTextColor(0xFFFE735E);
					markView.setText("你的孩子未签到");
				}else{
					singTimeView.setText("未签退");
					singStatusView.setText("未签退");
					markView.setText("你的孩子未签退");
					singTimeView.setTextColor(0xFFFE735E);
				}
			}
		}
	}

	/**
	 * The third parameter receives the status view from its callers. Comparing mDayval with today
	 * as a "yyyy-MM-dd" string chooses between "not yet, check later" text for today and final
	 * text for past days. A day in any other format always takes the past-day branch.
	 */
	private void noSingout(TextView singTimeView, TextView singTypeView,
			TextView markView) {
		if (mDayval.equals(Utils.dateToString(new Date(), "yyyy-MM-dd"))) {
			singTimeView.setText("暂未签退");
			singTimeView.setTextColor(0xFFFE735E);
			singTypeView.setText("未签退");
			markView.setText("你的孩子暂未签退,请你稍后再查看");
		} else {
			singTimeView.setText("未签退");
			singTypeView.setText("未签退");
			singTimeView.setTextColor(0xFFFE735E);
			markView.setText("你的孩子未签退");
		}
	}

	/**
	 * Same today-versus-past choice as noSingout, with sign-in wording.
	 */
	private void noSingin(TextView singTimeView, TextView singTypeView,
			TextView markView) {
		if (mDayval.equals(Utils.dateToString(new Date(), "yyyy-MM-dd"))) {
			singTimeView.setText("暂未签到");
			singTimeView.setTextColor(0xFFFE735E);
			singTypeView.setText("未签到");
			markView.setText("你的孩子暂未签到,请你稍后再查看");
		} else {
			singTimeView.setText("未签到");
			singTypeView.setText("未签到");
			markView.setText("你的孩子未签到");
			singTimeView.setTextColor(0xFFFE735E);
		}
	}
}
