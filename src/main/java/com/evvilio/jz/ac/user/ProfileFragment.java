/*
 * Shows and edits the user's profile from mUserInfo: name, gender, mobile and avatar. Avatar and
 * gender picks go through ProfileActivity's showDialog and showGender. They come back through
 * bitmapCallback, which holds the new bitmap, and genderCallback, which sets the gender on
 * mUserInfo. Saving uploads the held bitmap first if there is one, puts the returned URL into
 * mUserInfo, then posts gender, avatar, id and the name text. A reply with code 1 stores the
 * returned userinfo under "user_info" and updates the application avatar; anything else shows a
 * toast. Each callback path hides the progress dialog opened by saveOper.
 */
package com.evvilio.jz.ac.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mengyu.framework.image.ImageFetcher;
import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.mengyu.framework.task.http.callback.JsonCallback;
import com.mengyu.framework.util.MessageUtil;
import com.mengyu.framework.util.Utils;
import com.evvilio.MyBaseApplication;
import com.evvilio.MyBaseFragment;
import com.evvilio.ac.picture.UploadPicTask;
import com.evvilio.db.Store;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.R;
import com.evvilio.model.user.UserModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

import java.io.IOException;

public class ProfileFragment extends MyBaseFragment implements View.OnClickListener {
	public static Fragment newInstance() {
		return new ProfileFragment();
	}

	private ImageView mAvatarView;
	private TextView mNameView;
	private TextView mGenderView;
	
	private TextView mMobileView;

	private Bitmap mBitmap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Assigned before setViews, because the posted avatar load uses it.
		mImageFetcher = ApplicationUtil.getImageFetcher(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_profile, container,
				false);

		findViews(rootView);
		setViews();

		return rootView;
	}

	private ImageFetcher mImageFetcher;

	private void setViews() {
		// With no mUserInfo the activity is finished and no fields are filled, though the inflated
		// view is still returned.
		if (mUserInfo != null) {
			mNameView.setText(mUserInfo.getName());
			setGenderStr();
			mMobileView.setText(mUserInfo.getMobile());
			if (!TextUtils.isEmpty(mUserInfo.getAvatar())) {
				// Queued with post, so the image load runs later on the UI thread rather than
				// during view creation.
				mAvatarView.post(new Runnable() {

					@Override
					public void run() {
						mImageFetcher.loadImage(UrlConstant.newInstance()
								.getPicUrl(mUserInfo.getAvatar()), mAvatarView);
					}
				});
			}
		} else {
			getActivity().finish();
		}
	}

	private void setGenderStr() {
		// Only 0 maps to women; any other value, such as 1 or 2, shows man.
		if(mUserInfo.getGender()==0){
			mGenderView.setText(R.string.women);
		}else{
			mGenderView.setText(R.string.man);
		}
	}

	private void findViews(View rootView) {
		mAvatarView = (ImageView) rootView.findViewById(R.id.profile_avatar_view);
		rootView.findViewById(R.id.profile_avatar_parent_view).setOnClickListener(this);
		mNameView = (TextView) rootView.findViewById(R.id.profile_name_view);
		
		mGenderView = (TextView) rootView.findViewById(R.id.profile_gender_view);
		mGenderView.setOnClickListener(this);
		
		mMobileView = (TextView) rootView.findViewById(R.id.profile_mobile);
		mMobileView.setOnClickListener(this);
		
		rootView.findViewById(R.id.save_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save_view) {
			saveOper();
		} else if (id == R.id.profile_avatar_parent_view) {
			// The instanceof checks make avatar and gender taps do nothing unless ProfileActivity
			// hosts the fragment.
			if(getActivity() instanceof ProfileActivity){
				ProfileActivity ac=(ProfileActivity)getActivity();
				ac.showDialog();
			}
		} else if (id == R.id.profile_gender_view) {
			if(getActivity() instanceof ProfileActivity){
				ProfileActivity ac=(ProfileActivity)getActivity();
				ac.showGender(mUserInfo.getGender());
			}
		} else if (id == R.id.profile_mobile) {
			// The mobile field cannot be edited; a tap only shows a toast.
			MessageUtil.showShortToast(getActivity(), "哎呀,电话自己不能修改的...");
		}
	}

	private void saveOper() {
		if (Utils.isEmpty(mNameView.getText().toString())) {
			MessageUtil.showShortToast(getActivity(), "姓名不能够为空");
		} else {
			show("修改个人信息", "修改个人信息提交中...");
			// With a picked bitmap, doSaveOper waits for a successful upload and uses the returned
			// picUrl as the avatar. An upload error hides the dialog and nothing is saved.
			if(mBitmap!=null){
				// 上传图片
				UploadPicTask.getInstance().uploadPic(getActivity(), mBitmap, new UploadPicTask.IUploadPicCallback() {
					@Override
					public void handlePic(String picUrl) {
						mUserInfo.setAvatar(picUrl);
						doSaveOper();
					}
					
					@Override
					public void handleError(int type) {
						System.out.println("error type --- "+type);
						MessageUtil.showShortToast(getActivity(), "上传图片失败");
						hidden();
					}
				});
			}else{
				doSaveOper();
			}
		}
	}

	/**
	 * The bitmap is kept until the next save. The preview shows at once, but nothing is uploaded
	 * yet.
	 */
	public void bitmapCallback(Bitmap bitmap) {
		mBitmap=bitmap;
		mAvatarView.setImageBitmap(bitmap);
	}

	/**
	 * Writes the gender into mUserInfo right away, before any save is sent.
	 */
	public void genderCallback(Integer gender) {
		mUserInfo.setGender(gender);
		setGenderStr();
	}

	private void doSaveOper() {
		mCallback.setBackType(UserModel.class);
		mCallback.setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd")
				.create());

		HttpTaskBuilder builder = new XyhHttpTaskBuilder(UrlConstant
				.newInstance().editUserInfoUri());
		
		// Gender and avatar come from mUserInfo, so the picks above are included. The name comes
		// from the text field.
		builder.addPostParam("gender", mUserInfo.getGender());
		builder.addPostParam("avatar", mUserInfo.getAvatar());
		builder.addPostParam("id", mUserInfo.getId());
		builder.addPostParam("name", mNameView.getText().toString());

		builder.setCallback(mCallback).setType(0)
				.executeOnExecutor(getActivity().getApplicationContext(),
						ApplicationUtil.getExecutor(getActivity()));
	}

	private JsonCallback mCallback = new JsonCallback() {
		private String errorMsg = "修改信息失败";

		@Override
		public void callback(Object entity) {
			hidden();
			if (entity instanceof UserModel) {
				UserModel model = (UserModel) entity;
				// Only code 1 counts as success. An IOException from Store is printed, and the
				// success toast still shows.
				if (model.code == 1) {
					try {
						Store.saveObject(getActivity(), "user_info",
								model.result.userinfo);
						MyBaseApplication.getInstance().setAvatar(
								model.result.userinfo.getAvatar());
					} catch (IOException e) {
						e.printStackTrace();
					}
					MessageUtil.showShortToast(getActivity(), "修改信息成功");
				} else {
					// Any other code shows the server message, or the default failure text when
					// the message is empty.
					String message = model.message;
					if (TextUtils.isEmpty(message)) {
						message = errorMsg;
					}
					MessageUtil.showShortToast(getActivity(), message);
				}
			} else {
				MessageUtil.showShortToast(getActivity(), errorMsg);
			}
		}

		@Override
		public void onHasAnyException(Throwable e) {
			hidden();
			MessageUtil.showShortToast(getActivity(), errorMsg);
		}
	};
}
