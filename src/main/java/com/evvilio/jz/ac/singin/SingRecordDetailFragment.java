/*
 * Shows one child's sign-in record for a single day, lets the user step a day back or forward, and
 * lets them dial the mobile number carried by the record. findViews labels the inherited mDayval.
 * getInfoData fetches that day's record, or replays a held mSingRecordModel through mCallback.
 * refreshViews then sets the call button's visibility.
 */
package com.evvilio.jz.ac.singin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.mengyu.framework.util.MessageUtil;
import com.mengyu.framework.util.MobileUtil;
import com.mengyu.framework.util.Utils;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.R;
import com.evvilio.model.singin.SingRecordModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

import java.util.Date;

/**
 * 签到详情
 */
public class SingRecordDetailFragment extends CommSingRecordFragment
        implements View.OnClickListener {

    public static Fragment newInstance(Bundle bundle) {
        SingRecordDetailFragment fr = new SingRecordDetailFragment();
        fr.setArguments(bundle);
        return fr;
    }

    private TextView mDayView;

    private TextView mCallView;

    @Override
    public int getContentResView() {
        return R.layout.fragment_sing_record_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        findViews(rootView);
        return rootView;
    }

    /**
     * Wires both day-arrow views and the call button to onClick, and labels the day as the date
     * string, two spaces, then its weekday.
     */
    private void findViews(final View rootView) {
        mDayView = (TextView) rootView.findViewById(R.id.dayView);
        mCallView = (TextView) rootView.findViewById(R.id.call_btn);
        mCallView.setOnClickListener(this);
        rootView.findViewById(R.id.rightView).setOnClickListener(this);
        rootView.findViewById(R.id.leftView).setOnClickListener(this);
        mDayView.setText(mDayval + "  " + Utils.getWeekOfDate(Utils
                .getDateByStr(mDayval, "yyyy-MM-dd")));
    }

    /**
     * A record that is already held goes straight to mCallback with no request. Otherwise the
     * reply is parsed as SingRecordModel with yyyy-MM-dd dates, and the child, day, user and class
     * ids are posted on the app executor.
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
        builder.addPostParam("cid", mClassId);
        builder.setType(0)
                .setCallback(mCallback)
                .executeOnExecutor(getActivity().getApplicationContext(),
                        ApplicationUtil.getExecutor(getActivity()));
    }

    @Override
    public void refreshViews(Object entity) {
        super.refreshViews(entity);
        // The button is only changed once the reply has both a result and a sign-in record;
        // otherwise it keeps its previous visibility.
        if (mSingRecordModel != null && mSingRecordModel.result != null
                && mSingRecordModel.result.singrecord != null) {
            String mobile = mSingRecordModel.result.mobile;

            if (Utils.isEmpty(mobile)) {
                mCallView.setVisibility(View.GONE);
            } else {
                mCallView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Left always steps back one day; right steps forward unless that would pass today.
        if (v.getId() == R.id.leftView || v.getId() == R.id.rightView) {
            if (v.getId() == R.id.leftView) {
                mDayval = Utils.getBeforeOrAfterDay(
                        Utils.getDateByStr(mDayval, "yyyy-MM-dd"), -1);
            } else {
                String dayval = Utils.getBeforeOrAfterDay(
                        Utils.getDateByStr(mDayval, "yyyy-MM-dd"), 1);

                // Fixed-width yyyy-MM-dd strings sort in date order, so a plain string comparison
                // tells whether the next day is after today; if it is, a toast is shown and the
                // day stays.
                if (dayval.compareTo(Utils.dateToString(new Date(),
                        "yyyy-MM-dd")) > 0) {
                    MessageUtil.showShortToast(getActivity(), "不能超过当前日期");
                    return;
                }
                mDayval = dayval;
            }
            // Clearing the held record makes getInfoData request the new day instead of replaying
            // the old one. The label changes before the reply arrives.
            mSingRecordModel = null;
            getInfoData();
            mDayView.setText(mDayval
                    + "  "
                    + Utils.getWeekOfDate(Utils.getDateByStr(mDayval,
                            "yyyy-MM-dd")));

        } else if (v.getId() == R.id.call_btn) {
            // Any exception while dialling, including one from a missing record, is printed and
            // not thrown out of the click handler.
            try {
                MobileUtil
                        .callOper(getActivity(), mSingRecordModel.result.mobile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
