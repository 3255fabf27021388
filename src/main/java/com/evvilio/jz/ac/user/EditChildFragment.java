/*
 * Edits one child's profile: reads a ChildBean from the fragment arguments, fills the avatar,
 * name, gender, birthday, introduction and role views, and lets the user change them. Gender,
 * birthday and a picked avatar bitmap arrive from the hosting EditChildActivity through
 * genderCallback, dateCallback and bitmapCallback. On save the input is checked, a newly picked
 * bitmap is uploaded first, and doSaveOper then posts the fields; mCallback handles the reply,
 * broadcasting the edit action and closing the activity on success.
 */
package com.evvilio.jz.ac.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mengyu.framework.image.ImageFetcher;
import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.mengyu.framework.task.http.callback.JsonCallback;
import com.mengyu.framework.util.ImageOper;
import com.mengyu.framework.util.MessageUtil;
import com.mengyu.framework.util.Utils;
import com.evvilio.MyBaseFragment;
import com.evvilio.ac.picture.UploadPicTask;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.R;
import com.evvilio.model.BasicDataModel;
import com.evvilio.model.child.ChildBean;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

public class EditChildFragment extends MyBaseFragment implements
		View.OnClickListener {

	private ChildBean mChildBean;
	private ImageFetcher mImageFetcher;
	private ImageView mAvatarView;
	private TextView mNameView;
	private TextView mGenderView;
	private TextView mBirtydayView;
	private EditText mMarkView;
	private EditText mRoleView;

	/**
	 * Set only by bitmapCallback; when non-null, saving uploads it before posting the profile.
	 */
	private Bitmap mBitmap;

	public static Fragment newInstance(Bundle args) {
		EditChildFragment fragment = new EditChildFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViews reads mChildBean without a null check, so the arguments must carry
		// "arg_child_bean".
		if (getArguments() != null) {
			mChildBean = (ChildBean) getArguments().getSerializable(
					"arg_child_bean");
		}
		// Fetched before findViews because the posted avatar load uses it.
		mImageFetcher = ApplicationUtil.getImageFetcher(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_edit_children,
				container, false);
		findViews(rootView);
		return rootView;
	}

	private void findViews(View rootView) {
		mAvatarView = (ImageView) rootView.findViewById(R.id.profile_avatar_view);
		// Posting defers the load until the view is attached, after the fragment's view is
		// returned.
		mAvatarView.post(new Runnable() {
			@Override
			public void run() {
				mImageFetcher.loadImage(UrlConstant.newInstance().getPicUrl(mChildBean.getAvatar()),
						mAvatarView);
			}
		});
		rootView.findViewById(R.id.profile_avatar_parent_view)
				.setOnClickListener(this);
		mNameView = ((TextView) rootView.findViewById(R.id.profile_name_view));
		mNameView.setText(mChildBean.getName());
		mGenderView = ((TextView) rootView.findViewById(R.id.profile_gender_view));
		mGenderView.setOnClickListener(this);
		setGenderStr();
		mBirtydayView = (TextView) rootView.findViewById(R.id.profile_birtyday_view);
		mBirtydayView.setOnClickListener(this);
		mBirtydayView.setText(Utils.dateToString(mChildBean.getBrithday(), "yyyy-MM-dd"));
		mMarkView = ((EditText) rootView.findViewById(R.id.profile_mark_view));
		mMarkView.setText(mChildBean.getMark());
		mRoleView = ((EditText) rootView.findViewById(R.id.role_view));
		mRoleView.setText(mChildBean.getRole());
		rootView.findViewById(R.id.save_view)
				.setOnClickListener(this);
		rootView.findViewById(R.id.mm_role_view)
		.setOnClickListener(this);
		rootView.findViewById(R.id.bb_role_view)
		.setOnClickListener(this);
		rootView.findViewById(R.id.other_role_view)
		.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.profile_gender_view) {
			if (getActivity() instanceof EditChildActivity) {
				EditChildActivity ac = ((EditChildActivity)getActivity());
				// The current gender is handed to the activity; a chosen value only comes back
				// through EditChildActivity.genderCallback, which forwards to genderCallback
				// below.
				ac.showGender(mChildBean.getGender());
			}
		} else if (id == R.id.profile_birtyday_view) {
			if (getActivity() instanceof EditChildActivity) {
				EditChildActivity ac = ((EditChildActivity)getActivity());
				ac.showDate(Utils.dateToString(mChildBean.getBrithday(), "yyyy-MM-dd"));
			}
		} else if (id == R.id.save_view) {
			saveOper();
		} else if (id == R.id.profile_avatar_parent_view) {
			if (getActivity() instanceof EditChildActivity) {
				EditChildActivity ac = ((EditChildActivity)getActivity());
				ac.showDialog();
			}
		} else if (id  == R.id.mm_role_view) {
			mRoleView.setText(R.string.mother);
			// Moves the cursor to the end of the preset role text.
			mRoleView.setSelection(mRoleView.getText().toString().length());
		} else if (id == R.id.bb_role_view) {
			mRoleView.setText(R.string.father);
			mRoleView.setSelection(mRoleView.getText().toString().length());
		} else if (id == R.id.other_role_view) {
			// Choosing "other" empties the role so the user types it; saveOper then rejects an
			// empty role.
			mRoleView.setText("");
			mRoleView.setHint("请输入");
		}
	}

	public void genderCallback(Integer gender) {
		// Only the bean changes here; the new gender is sent by doSaveOper on save.
		mChildBean.setGender(gender);
		setGenderStr();
	}

	public void dateCallback(String date) {
		mBirtydayView.setText(date);
		// The label shows the string as given, while the bean keeps it parsed as "yyyy-MM-dd".
		mChildBean.setBrithday(Utils.getDateByStr(date, "yyyy-MM-dd"));
	}

	private void saveOper() {
		// Checks stop at the first failure: an avatar is needed, either a new bitmap or one
		// already stored, then a role, then an introduction.
		if (mBitmap == null && Utils.isEmpty(mChildBean.getAvatar())) {
			MessageUtil.showShortToast(getActivity(), R.string.no_avatar);
		} else if (Utils.isEmpty(mRoleView.getText().toString())) {
			MessageUtil.showShortToast(getActivity(), "请输入与小孩的关系");
		} else if (Utils.isEmpty(mMarkView.getText().toString())) {
			MessageUtil.showShortToast(getActivity(), "请输入小孩介绍");
		} else {
			// The progress dialog opened here is closed by hidden() on upload failure or in
			// mCallback once the request ends.
			show("修改小孩信息", "修改小孩信息提交中...");
			if (mBitmap != null) {
				// The upload must finish first so the returned picture URL replaces the bean's
				// avatar before doSaveOper sends it.
				UploadPicTask.getInstance().uploadPic(getActivity(), mBitmap,
						new UploadPicTask.IUploadPicCallback() {
							@Override
							public void handlePic(String picUrl) {
								mChildBean.setAvatar(picUrl);
								doSaveOper();
							}

							@Override
							public void handleError(int type) {
								MessageUtil.showShortToast(getActivity(),
										"上传图片失败");
								hidden();
							}
						});
			} else {
				doSaveOper();
			}
		}
	}

	private void doSaveOper() {
		// The reply is parsed as BasicDataModel, with dates read as "yyyy-MM-dd".
		mCallback.setBackType(BasicDataModel.class);
		mCallback.setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd").create());
		final HttpTaskBuilder builder = new XyhHttpTaskBuilder(UrlConstant
				.newInstance().getUptChildUri());
		// "id" is the logged-in user's id and "cid" the child's.
		builder.addPostParam("id", mUserInfo.getId());
		builder.addPostParam("cid", mChildBean.getId());
		builder.addPostParam("birthday",
				Utils.dateToString(mChildBean.getBrithday(), "yyyy-MM-dd"));
		builder.addPostParam("avatar", mChildBean.getAvatar());
		builder.addPostParam("gender", mChildBean.getGender());
		// Introduction and role are read from the edit boxes, not from the bean.
		builder.addPostParam("mark", mMarkView.getText().toString());
		builder.addPostParam("role", mRoleView.getText().toString());
		builder.setCallback(mCallback)
				.setType(0)
				.executeOnExecutor(getActivity().getApplicationContext(),
						ApplicationUtil.getExecutor(getActivity()));
	}

	private JsonCallback mCallback = new JsonCallback() {

		private String errorMsg = "修改小孩信息失败";

		@Override
		public void callback(Object entity) {
			hidden();
			// A reply of any other type only closes the dialog, with no message.
			if (entity instanceof BasicDataModel) {
				final BasicDataModel model = (BasicDataModel) entity;
				// A code of 1 means success: listeners of the edit action are told, and the
				// activity closes.
				if (model.code == 1) {
					Intent broad = new Intent(getString(R.string.edit_child_action));
					getActivity().sendBroadcast(broad);
					getActivity().finish();
				} else {
					String message = model.message;
					// Falls back to the generic failure text when the server sends no message.
					if (TextUtils.isEmpty(message)) {
						message = errorMsg;
					}
					MessageUtil.showShortToast(getActivity(),
							message);
				}
			}
		}

		@Override
		public void onHasAnyException(Throwable e) {
			hidden();
			MessageUtil.showShortToast(getActivity(), errorMsg);
		}
	};

	public void bitmapCallback(Bitmap bitmap) {
		mBitmap = bitmap;
		// The circle is sized to the view's measured width, or 100 when the view is not yet
		// measured and reports 0.
		mAvatarView.setImageBitmap(ImageOper.getCircleBitmap(
				mAvatarView.getMeasuredWidth() > 0 ? mAvatarView
						.getMeasuredWidth() : 100, bitmap));
	}

	private void setGenderStr() {
		// Gender 0 shows the women label; every other value shows the man label.
		if (mChildBean.getGender() == 0) {
			mGenderView.setText(R.string.women);
		} else {
			mGenderView.setText(R.string.man);
		}
	}
}
