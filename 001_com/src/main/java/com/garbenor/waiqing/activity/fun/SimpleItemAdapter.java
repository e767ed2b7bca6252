/*
 * List adapter for items of a ListItemActivity, drawing each row from the adapter_simple_item
 * layout. getView reuses rows through a ViewHolder filled by view injection and lets subclasses
 * fill it in onUpdateView. For drafts it then adds a prefix to the info text and a placeholder
 * type. Draft and offline state come from the activity given to setActivity.
 */
package com.garbenor.waiqing.activity.fun;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SimpleItemAdapter<E extends BaseItem> extends SetBaseAdapter<E>{
	
	/**
	 * Fields are bound by their idString through FinalActivity.initInjectedView when a row is
	 * first inflated.
	 */
	public static class ViewHolder{
		@ViewInject (idString = "tvType")
		public TextView mTextViewType;
		@ViewInject (idString = "tvSubType")
		public TextView mTextViewSubType;
		@ViewInject (idString = "tvTime")
		public TextView mTextViewTime;
		@ViewInject (idString = "tvStatus")
		public TextView mTextViewStatus;
		@ViewInject (idString = "tvInfo")
		public TextView mTextViewInfo;
	}
	
	protected ListItemActivity<E> mActivity;
	/**
	 * Read once in setActivity; it does not follow later mode changes.
	 */
	private boolean mIsOfflineMode;
	/**
	 * Placeholder type text for drafts with no type; when empty, it is loaded from
	 * no_choose_client on first use and then cached.
	 */
	private String mTypeNoChoose;
	
	public SimpleItemAdapter(){}
	
	public SimpleItemAdapter<E> setTypeNoChoose(String text){
		mTypeNoChoose = text;
		return this;
	}
	
	public void setActivity(ListItemActivity<E> activity) {
		this.mActivity = activity;
		mIsOfflineMode = WUtils.isOfflineMode(activity);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		final ViewHolder vh;
		if(convertView == null){
			convertView = SystemUtils.inflate(context, R.layout.adapter_simple_item);
			vh = new ViewHolder();
			FinalActivity.initInjectedView(vh, convertView);
			onInitViewHolder(vh);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The subclass fills the row first, so the draft prefix goes in front of whatever info
		// text it set.
		final E item = (E) getItem(position);
		onUpdateView(item, vh, convertView);
		if(item.isDraft()){
			SpannableStringBuilder ssb = WUtils.buildDraftShowString();
			ssb.append(vh.mTextViewInfo.getText());
			vh.mTextViewInfo.setText(ssb);
			if(TextUtils.isEmpty(vh.mTextViewType.getText())){
				if(TextUtils.isEmpty(mTypeNoChoose)){
					mTypeNoChoose = WUtils.getString(R.string.no_choose_client);
				}
				vh.mTextViewType.setText(mTypeNoChoose);
			}
		}
		return convertView;
	}
	
	protected void onInitViewHolder(ViewHolder vh){
		
	}
	
	protected void onUpdateView(E item, ViewHolder vh,View convertView){

	}
	
	/**
	 * False with no activity or when this is the activity's draft adapter; otherwise true unless
	 * the look type is a MeLookType.
	 */
	public boolean isShowUserName(String uid){
		return mActivity != null
				&& mActivity.getDraftAdapter() != this
				&& (mActivity.getLookType() == null 
						|| !(mActivity.getLookType() instanceof LookType.MeLookType));
	}
	
	public boolean isDraftOrOffline(){
		return isDraft() || mIsOfflineMode;
	}
	
	/**
	 * Draft-ness is identity: this adapter is the activity's draft adapter.
	 */
	public boolean isDraft(){
		return mActivity != null && mActivity.mDraftAdapter == this;
	}
	
	/**
	 * Writes the type, two spaces, then grayText in gray at 14dp. Type "A" with gray "B" gives "A
	 * B" with the spans over index 3 to 4. An empty type leaves only the gray part, and an empty
	 * grayText leaves the type followed by two spaces.
	 */
	public static void setTypeText(TextView tv,String type,String grayText){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(type)){
			ssb.append(type).append("  ");
		}
		final int start = ssb.length();
		if(!TextUtils.isEmpty(grayText)){
			ssb.append(grayText);
			ssb.setSpan(new ForegroundColorSpan(
					XApplication.getApplication().getResources().getColor(R.color.gray)), 
					start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(14, true), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ssb);
	}

}
