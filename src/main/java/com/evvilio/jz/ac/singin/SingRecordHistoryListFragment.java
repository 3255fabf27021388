/*
 * Pages through a child's sign-in history and opens that day's detail screen when a row is tapped.
 * sendService requests a page by number, and the reply arrives in refreshListView. That method
 * records whether more pages follow, shows an error state for a missing result or an empty first
 * page, and otherwise appends the rows. hasMorePage reports the flag from the latest reply.
 */
package com.evvilio.jz.ac.singin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.GsonBuilder;
import com.mengyu.framework.task.http.HttpTaskBuilder;
import com.mengyu.framework.util.Utils;
import com.evvilio.MyPageItemListFragment;
import com.evvilio.http.XyhHttpTaskBuilder;
import com.evvilio.jz.R;
import com.evvilio.jz.ac.singin.item.SingRecordBeanItem;
import com.evvilio.model.singin.SingRecordBean;
import com.evvilio.model.singin.SingRecordListModel;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

import java.util.ArrayList;

public class SingRecordHistoryListFragment extends MyPageItemListFragment<SingRecordListModel> {

    private static final String ARG_id = "arg_id";

    private static final String ARG_CHILD_ID = "arg_child_id";

    private static final String ARG_CLASS_NAME = "arg_class_name";

    /**
     * Starts false, so no further page is reported before the first reply.
     */
    private boolean mHadMoreFlg = false;
    private Integer mChildId;
    private Integer mClassId;
    private String mClassName;

    public static Fragment newInstance(Context context, Integer classid, Integer childId, String className) {
        SingRecordHistoryListFragment fr = new SingRecordHistoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_id, classid);
        // A null child id becomes 0 because putInt cannot take null.
        bundle.putInt(ARG_CHILD_ID, childId == null ? 0 : childId);
        bundle.putString(ARG_CLASS_NAME, className);
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_sing_record_history_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read back as 0 for the ids and null for the name.
        if (getArguments() != null) {
            mChildId = getArguments().getInt(ARG_CHILD_ID);
            mClassId = getArguments().getInt(ARG_id);
            mClassName = getArguments().getString(ARG_CLASS_NAME);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The tapped row's date is formatted back to yyyy-MM-dd and passed to the detail screen
        // with the stored ids and class name.
        SingRecordBeanItem item = (SingRecordBeanItem) getList().get(position);
        SingRecordBean bean = item.getSingRecordBean();
        SingRecordDetailActivity.startAc(getActivity(), mChildId, mClassId, mClassName, Utils.dateToString(bean.getDayval(), "yyyy-MM-dd"));
    }

    @Override
    protected void refreshListView(SingRecordListModel listModel) {
        // A missing model or result shows the sign-in-empty message in the loading layout.
        if (listModel == null || listModel.result == null) {
            mLoadingLayout.onLoadingFail();
            mLoadingLayout.setErrorText(R.string.singin_info_empty);
        } else {
            mHadMoreFlg = culHadmore(listModel.result.total, listModel.result.page);

            // Only an empty first page counts as nothing to show; an empty later page appends
            // nothing and the existing rows stay.
            if (listModel.result.page == 1
                    && (listModel.result.list == null || listModel.result.list
                            .size() <= 0)) {
                mLoadingLayout.onLoadingFail();
                mLoadingLayout.setErrorText(R.string.no_dynamic_error);
            } else {

                appendListItems(listModel.result.list, false);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void appendListItems(ArrayList<SingRecordBean> list,
            boolean lastResult) {
        if (list == null || list.size() <= 0) {
            return;
        }
        int n = list.size();
        for (int i = 0; i < n; i++) {
            // Each item gets its index within this batch, so the indexes restart at 0 on every
            // page.
            this.getList().add(new SingRecordBeanItem(list.get(i), i));
        }
        if (lastResult) {
            setOldList();
        }
    }

    @Override
    protected void sendService(int page) {
        // Only the first page covers the screen with the loading state; later pages load behind
        // the rows already shown.
        if (page == 1) {
            mLoadingLayout.onLoadingStart();
        }
        mCallback.setGson(new GsonBuilder().setDateFormat("yyyy-MM-dd")
                .create());
        mCallback.setBackType(SingRecordListModel.class);
        HttpTaskBuilder builder = new XyhHttpTaskBuilder(UrlConstant
                .newInstance().getChildSingRecordHistoryUri());
        builder.addPostParam("childId", mChildId);
        builder.addPostParam("uid", mUserInfo.getId());
        builder.addPostParam("page", page);
        builder.setType(0)
                .setCallback(mCallback)
                .executeOnExecutor(getActivity().getApplicationContext(),
                        ApplicationUtil.getExecutor(getActivity()));
    }

    @Override
    public boolean hasMorePage() {
        return mHadMoreFlg;
    }
}
