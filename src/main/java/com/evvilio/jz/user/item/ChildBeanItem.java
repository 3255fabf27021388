/*
 * Draws one ChildBean as a list row. The constructor keeps the bean and gets an image fetcher.
 * getView inflates the row layout or reuses a recycled one, then fills in the name, age, gender,
 * introduction, avatar and class text from the bean. getChildBean and setChildbean read or replace
 * the bean that the next getView call draws.
 */
package com.evvilio.jz.user.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mengyu.framework.image.ImageFetcher;
import com.mengyu.framework.util.Utils;
import com.mengyu.framework.widget.adapter.AbstractMutilLayoutItem;
import com.evvilio.jz.R;
import com.evvilio.model.child.ChildBean;
import com.evvilio.util.ApplicationUtil;
import com.evvilio.util.UrlConstant;

/**
 * 我的儿童Item
 * 
 */
public class ChildBeanItem extends AbstractMutilLayoutItem implements IChildBean{
	private ChildBean mInfo;
	private ImageFetcher mImageFetcher;
	public ChildBeanItem(Context context, ChildBean childBean) {
		super();
		mInfo = childBean;
		// The fetcher comes from the context given at construction, not from the context later
		// passed to getView.
		mImageFetcher = ApplicationUtil.getImageFetcher(context);
	}

	@Override
	public View getView(Context context, LayoutInflater inflater,
			View convertView) {
		ViewHolder viewHolder;
		// The first call inflates the row and caches its child lookups in a ViewHolder stored as
		// the tag. A recycled row reuses that holder, so every text below must be set on each call
		// or the row keeps the previous child's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_children_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.base_listitem_img);
			viewHolder.imgTagView = (ImageView) convertView.findViewById(R.id.base_listitem_img_tag);
			
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.techer_name_view);
			viewHolder.ageView = (TextView) convertView.findViewById(R.id.techer_age_view);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.techer_title_view);
			viewHolder.markView = (TextView) convertView.findViewById(R.id.techer_mark_view);
			viewHolder.classMarkView = (TextView) convertView.findViewById(R.id.class_mark_view);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ChildBean bean = mInfo;
		viewHolder.nameView.setText(bean.getName());
		// The age text is Utils.diffYear of the birthday, followed by the years suffix.
		viewHolder.ageView.setText(Utils.diffYear(bean.getBrithday())+"岁");
		// A gender of 0 shows the female label, and any other value shows the male label.
		viewHolder.titleView.setText(bean.getGender()==0?"女":"男");
		// An empty introduction falls back to the "none yet" text.
		viewHolder.markView.setText("小孩介绍:"+(Utils.isEmpty(bean.getMark())?"暂无":bean.getMark()));
		
		mImageFetcher.loadImage(UrlConstant.newInstance().getPicUrl(bean.getAvatar()), viewHolder.imgView);
		// A class id that is null or not above 0 shows the "not in a class yet" message. Otherwise
		// the grade name is joined directly to the class name. Both branches set the text, so a
		// recycled row never keeps another child's class.
		if(bean.getClassid()!=null&&bean.getClassid().intValue()>0){
			viewHolder.classMarkView.setText(bean.getGradeName()+bean.getClassName());
		}else{
			viewHolder.classMarkView.setText("小孩还没有加入班级");
		}
		return convertView;
	}

	@Override
	public ChildBean getChildBean() {
		return mInfo;
	}

	
	/**
	 * The new bean only shows up when the row's getView is called again.
	 */
	public void setChildbean(ChildBean childbean) {
		this.mInfo = childbean;
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView imgView;
		ImageView imgTagView;
		TextView nameView;
		TextView ageView;
		TextView titleView;
		TextView markView;
		TextView classMarkView;
	}
}
