/*
 * Shows a child's sign-in state for one day in a class and offers an entry to the leave request
 * screen. newInstance packs the class id, child id, class name and day into the arguments.
 * getInfoData fetches the day's record, or replays a held one, through this fragment's own
 * mCallback. On success, mCallback ends loading and calls refreshViews.
 */
package com.evvilio.jz.ac.singin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.mengyu.framework.task.http.callback.JsonCallback;
import com.mengyu.framework.util.Utils;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.R;
import com.evvilio.model.singin.SingRecordModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

/**
 * 签到Fragment
 */
public class SingRecordFragment extends CommSingRecordFragment implements
        View.OnClickListener {

    /**
     * A null child id is stored as 0, because Bundle.putInt takes a primitive int.
     */
    public static Fragment newInstance(Context context, Integer classid,
            Integer childId, String className, String dayval) {
        SingRecordFragment fr = new SingRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_id", classid);
        bundle.putInt("arg_child_id", childId == null ? 0 : childId);
        bundle.putString("arg_day_val", dayval);
        bundle.putString("arg_class_name", className);
        fr.setArguments(bundle);
        return fr;
    }

    private TextView mDayView;

    private View mAddParentView;

    /**
     * Success ends the loading state and refreshes from the parsed entity. Any exception marks
     * loading as failed and leaves the views as they are.
     */
    private JsonCallback mCallback = new JsonCallback() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        findViews(rootView);
        return rootView;
    }

    private void findViews(final View rootView) {
        mDayView = (TextView) rootView.findViewById(R.id.dayView);
        mAddParentView = rootView.findViewById(R.id.add_parent_view);
        rootView.findViewById(R.id.qjView).setOnClickListener(this);
        // The day string and the weekday are joined with no separator.
        mDayView.setText(mDayval + Utils.getWeekOfDate(Utils.getDateByStr(
                mDayval, "yyyy-MM-dd")));
    }

    @Override
    public void refreshViews(Object entity) {
        super.refreshViews(entity);
        // If no record is held after the refresh, the add-parent view is shown; nothing in this
        // class hides it again.
        if (mSingRecordModel == null) {
            mAddParentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qjView) {
            // Opens the leave request screen for the current child and class.
            QingjiaActivity.startAc(getActivity(), mChildId, mClassId);
        }

    }

    @Override
    public int getContentResView() {
        return R.layout.fragment_child_sing_record;
    }

    /**
     * Posts only the child id, day and user id; the reply is parsed as SingRecordModel with
     * yyyy-MM-dd dates.
     */
    @Override
    public void getInfoData() {
        mLoadingLayout.onLoadingStart();
        if (mSingRecordModel != null) {
            mCallback.callback(mSingRecordModel);
            return;
        }

        mCallback.setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd")
                .create());
        mCallback.setBackType(SingRecordModel.class);
        HttpTaskBuilder builder = new XyhHttpTaskBuilder(UrlConstant
                .newInstance().getChildSingRecordUri());
        builder.addPostParam("childId", mChildId);
        builder.addPostParam("dayval", mDayval);
        builder.addPostParam("uid", mUserInfo.getId());
        builder.setType(0)
                .setCallback(mCallback)
                .executeOnExecutor(getActivity().getApplicationContext(),
                        ApplicationUtil.getExecutor(getActivity()));
    }
}
