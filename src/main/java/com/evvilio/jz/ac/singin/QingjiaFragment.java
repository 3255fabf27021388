/*
 * Collects a leave request, made of a reason and start and end dates, and posts it. Clicking a
 * date field records which field is being edited in mType and opens the inherited date picker;
 * dateCallback writes the chosen date back into that field. Submitting validates the inputs, shows
 * progress and posts to the leave URL. mCallback then hides the progress and either finishes the
 * activity or shows a toast.
 */
package com.evvilio.jz.ac.singin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.mengyu.framework.task.http.callback.JsonCallback;
import com.mengyu.framework.util.MessageUtil;
import com.mengyu.framework.util.Utils;
import com.evvilio.ac.picture.MyBasePicFragment;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.R;
import com.evvilio.model.BasicDataModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

public class QingjiaFragment extends MyBasePicFragment{
	public static Fragment newInstance(Bundle args){
		QingjiaFragment fr = new QingjiaFragment();
		fr.setArguments(args);
		return fr;
	}
	private TextView mStartDayvalView,mEndDayvalView;
	private EditText mReasonView;
	private Integer mChildId;
	private Integer mClassId;
	/**
	 * 0 means the start field and 1 the end field. It is set before showDate so that dateCallback
	 * knows which view to fill.
	 */
	private int mType=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_qingjia, container,false);
		// getInt yields 0 when a key is missing, so the request would then send ids of 0.
		if(getArguments()!=null){
			mChildId = getArguments().getInt("arg_child_id");
			mClassId = getArguments().getInt("arg_id");
		}
		findViews(rootView);
		return rootView;
	}
	private void findViews(View rootView) {
		mReasonView = (EditText) rootView.findViewById(R.id.reasonView);
		mStartDayvalView = (TextView) rootView.findViewById(R.id.startDayvalView);
		mStartDayvalView.setOnClickListener(this);
		mEndDayvalView = (TextView) rootView.findViewById(R.id.endDayvalView);
		mEndDayvalView.setOnClickListener(this);
		rootView.findViewById(R.id.submit_btn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v){
		// Each date field opens the picker with its current text, so an already chosen date can be
		// passed in as the initial value. Unknown views go to the base class.
		if(v.getId()==R.id.startDayvalView){
			mType=0;
			showDate(mStartDayvalView.getText().toString());
		}else if(v.getId()==R.id.endDayvalView){
			mType=1;
			showDate(mEndDayvalView.getText().toString());
		}else if(v.getId()==R.id.submit_btn){
			doSubmit();
		}else{
			super.onClick(v);
		}
	}
	
	@Override
	public void picFileCallback(String path) {
		
	}
	/**
	 * The checks run in order and stop at the first failure with a toast: reason, start date, end
	 * date, then date order.
	 */
	private void doSubmit() {
		String reason = mReasonView.getText().toString();
		if(Utils.isEmpty(reason)){
			MessageUtil.showShortToast(getActivity(), "请假原因不能够为空");
			return;
		}
		String startDayval = mStartDayvalView.getText().toString();
		if(Utils.isEmpty(startDayval)){
			MessageUtil.showShortToast(getActivity(), "请假开始日期不能够为空");
			return;
		}
		String endDayval = mEndDayvalView.getText().toString();
		if(Utils.isEmpty(endDayval)){
			MessageUtil.showShortToast(getActivity(), "请假结束日期不能够为空");
			return;
		}
		// The dates are compared as strings, which orders them correctly only when both use the
		// same zero-padded format such as "yyyy-MM-dd". Equal dates pass, so a one-day leave is
		// allowed.
		if(endDayval.compareTo(startDayval)<0){
			MessageUtil.showShortToast(getActivity(), "请假开始日期不能够大于结束日期");
			return;
		}
		show("请假中", "请假提交中...");
		// Set before executing so the response is parsed into BasicDataModel, which the callback
		// then casts to.
		mCallback.setBackType(BasicDataModel.class);
		HttpTaskBuilder builder = new XyhHttpTaskBuilder(
				UrlConstant.newInstance().getQingjiaUri());
		builder.addPostParam("childId",mChildId);
		builder.addPostParam("classId",mClassId);
		builder.addPostParam("startDayval",startDayval);
		builder.addPostParam("endDayval",endDayval);
		// The reason is sent as "text|mobile". CommSingRecordFragment splits on '|' to show only
		// the text part.
		builder.addPostParam("reason",reason+"|"+mUserInfo.getMobile());
		builder.addPostParam("uid",mUserInfo.getId());
		builder.setType(0)
					.setCallback(mCallback)
					.executeOnExecutor(getActivity().getApplicationContext(),ApplicationUtil.getExecutor(getActivity()));
	}
	private JsonCallback mCallback = new JsonCallback() {
		@Override
		public void callback(Object entity) {
			hidden();
			BasicDataModel model = (BasicDataModel) entity;
			// Only a code of exactly 1 counts as success and closes the screen. Otherwise the
			// server message is shown if there is one, and a generic failure text if not.
			if (model != null && model.code ==1) {
				MessageUtil.showShortToast(getActivity(), "请假成功");
				getActivity().finish();
			} else if(model != null && !Utils.isEmpty(model.message)) {
				MessageUtil.showShortToast(getActivity(), model.message);
			}else{
				MessageUtil.showShortToast(getActivity(), "请假失败");
			}
		}
		@Override
		public void onHasAnyException(Throwable e) {
			hidden();
			MessageUtil.showShortToast(getActivity(), "请假失败");
		}
	};
	/**
	 * Any mType other than 0 or 1 leaves both fields unchanged.
	 */
	@Override
	public void dateCallback(String date) {
		if(mType==0){
			mStartDayvalView.setText(date);
		}else if(mType==1){
			mEndDayvalView.setText(date);
		}
		
	}
}
