/*
 * Extends a look-range filter for task lists so that some look types open a staff picker and turn
 * the picked users into a request parameter. onBuildFilterAdapter lays out one row per look type.
 * Tapping a staff-type row launches the picker and remembers that type in mLookType.
 * onActivityResult then stamps the returned DataContext with that type's id before storing it as
 * the current filter data. onCurrentFilterDataChanged shows the selection on the matching row, and
 * onAddHttpParam turns the stored data into a parameter whose key depends on the type's title;
 * mViewType decides which header adapter wraps the list.
 */
package com.garbenor.waiqing.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.dialog.MessageDialog;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookRangeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class TaskLookRangeFilterItem extends LookRangeFilterItem implements FilterItem.FilterHeaderAdapterCreator{

	/**
	 * Only the value 4 selects CustomHeadAdapterWrapper; the default 0, like any other value,
	 * gives the plain header wrapper.
	 */
	private int mViewType;
	/**
	 * Look type of the row last tapped through onOtherFindInfoItemChoosed; while it is null,
	 * onActivityResult stores nothing.
	 */
	protected LookType mLookType;
	
	public TaskLookRangeFilterItem() {
		// Registering itself here makes this object the creator the base class uses for header
		// adapters, so onCreateFilterHeadAdapter below takes effect from construction.
		setFilterHeaderAdapterCreator(this);
	}
	
	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public TaskLookRangeFilterItem setViewType(int viewType) {
		mViewType = viewType;
		return this;
	}
	
	@Override
	public BaseAdapter onCreateFilterHeadAdapter(ListAdapter wrapped) {
		if(mViewType == 4){
			return new CustomHeadAdapterWrapper(wrapped);
		}else{
			return new FilterItem.FilterHeaderAdapterWrapper(wrapped);
		}
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		LookType lookType = getCurrentLookType();
		if(lookType instanceof TaskStaffLookTypeProtocol){
			// The key is chosen by comparing the type's title with localized strings: a title
			// equal to task_people_zhipai gives "create_uid", one equal to task_worker gives
			// "deal_uid", and any other keeps "view_type".
			String userHttpKey = "view_type";
			TaskStaffLookTypeProtocol p = (TaskStaffLookTypeProtocol) lookType;
			if(WUtils.getString(R.string.task_people_zhipai).equals(p.getTitle())){
				userHttpKey = "create_uid";
			}else if(WUtils.getString(R.string.task_worker).equals(p.getTitle())){
				userHttpKey = "deal_uid";
			}
			DataContext dc = getCurrentFilterData();
			if(dc != null){
				StringBuffer sbUser = new StringBuffer();
				StringBuffer sbDept = new StringBuffer();
				try{
					// For a picked list, only entries that are not departments go into the value,
					// joined by commas with the trailing comma cut off; users with ids 12 and 15
					// give "12,15", and if no user entry is found no parameter is put.
					if(dc.object instanceof List<?>){
						@SuppressWarnings("unchecked")
						List<BaseUser> users = (List<BaseUser>) dc.object;
						for(BaseUser bu : users){
							if(bu.isDept()){
								sbDept.append(bu.getId()).append(",");
							}else{
								sbUser.append(bu.getId()).append(",");
							}
						}
						if(sbUser.length() > 0){
							values.put(userHttpKey, sbUser.substring(0,sbUser.length() - 1));
						}
						// Returning here keeps the list case from falling through to the single-id
						// put below.
						return;
					}else{
						values.put(userHttpKey, dc.getId());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			// Look types that are not staff types are left to the base class.
			super.onAddHttpParam(values);
		}
	}

	@Override
	public void onBuildFilterAdapter(InfoItemAdapter adapter) {
		if(getLookTypes().size() >= 1){
			for(LookType type : getLookTypes()){
				// Three row styles: title types render as heading text through TextViewProvider,
				// staff types show an arrow to hint at the picker, and the rest are plain rows.
				if(type instanceof TaskTitleLookTypeProtocol){
					adapter.addItem(InfoItemAdapter.InfoItem.build(type.getId(), type.getName()).viewProvider(new TextViewProvider()));
				}else if(type instanceof TaskStaffLookTypeProtocol){
					adapter.addItem(InfoItemAdapter.InfoItem.build(type.getId(), type.getName()).showArrow(true));
				}else{
					adapter.addItem(InfoItemAdapter.InfoItem.build(type.getId(), type.getName()));
				}
			}
		}
	}

	@Override
	public boolean useActivityResult() {
		return true;
	}

	@Override
	public void onActivityResult(Intent data) {
		super.onActivityResult(data);
		// The picker is expected to return a DataContext under the "result" extra.
		DataContext dc = (DataContext) data.getSerializableExtra("result");
		if(dc != null && mLookType != null){
			// The id is replaced with the look type's id so onCurrentFilterDataChanged and
			// onOtherFindInfoItemChoosed can match the data to its row.
			dc.id = mLookType.getId();
			dc.start_time = XApplication.getFixSystemTime();
			setCurrentFilterData(dc);
		}
	}

	@Override
	public void onOtherFindInfoItemChoosed(Activity activity, InfoItemAdapter.InfoItem infoItem) {
		// The first look type whose id equals the tapped item's id is handled, then the loop
		// stops.
		for(LookType lookType : getLookTypes()){
			if(lookType.getId().equals(infoItem.getId())){
				// 这里需要过滤几种自定义的LookType比较麻烦的
				if(lookType instanceof TaskStaffLookTypeProtocol){ // 自己定义成 TaskStaffLookType 表示是需要选择人员的。
					TaskStaffLookTypeProtocol p = (TaskStaffLookTypeProtocol) lookType;
					Bundle b = p.getStaffActivityBundle();
					// The picker title is the localized "select" string followed by the type's
					// name.
					b.putString("title", WUtils.getString(R.string.select)+lookType.getName());
					// The earlier selection is passed as "data" only when the current filter data
					// belongs to this same type, so another row's picks are not carried over.
					if(getCurrentFilterData() != null && getCurrentFilterData().getId().equals(lookType.getId())){
						b.putSerializable("data", getCurrentFilterData());
					}
					WUtils.buildChooseBundle(b,true);
					b.putBoolean("departselect", false);
					// The filter's own request code is used so the result can come back to
					// onActivityResult.
					SystemUtils.launchActivityForResult(activity, p.getStaffActivity(), b, getActivityRequestCode());
				}else if(lookType instanceof TaskTitleLookTypeProtocol){
					// do nothing
					return ;
				}else{
					super.onOtherFindInfoItemChoosed(activity, infoItem);
				}
				// Set after launching so that the later onActivityResult knows which row the
				// result belongs to.
				setCurrentLookType(lookType);
				break;
			}
		}
	}

	
	
	public void setCurrentLookType(LookType lookType) {
		mLookType = lookType;
	}

	@Override
	protected void onCurrentFilterDataChanged(DataContext dc) {
		super.onCurrentFilterDataChanged(dc);
		InfoItemAdapter adapter = getInfoItemAdapter();
		if(adapter != null){
			if(dc != null){
				// Example: with staff rows "a" and "b" and data whose id is "b", row b's selection
				// is cleared and it shows the data, while row a's info is set to null.
				for(LookType lt : getLookTypes()){
					if(lt instanceof TaskStaffLookTypeProtocol){ // 自己定义成 TaskStaffLookType 表示是需要选择人员的。
						InfoItemAdapter.InfoItem ii = adapter.findInfoItem(lt.getId());
						if(ii != null){
							if(lt.getId().equals(dc.getId())){
								adapter.clearSelectItem();
								ii.update(dc);
							}else{
								ii.info(null);
							}
						}
					}
				}
			}else{// 如果dc 为空的话，表示是清空里面带入参数的FilterItem 
				for(LookType lt : getLookTypes()){
					if(lt instanceof TaskStaffLookTypeProtocol){ // 自己定义成 TaskStaffLookType 表示是需要选择人员的。
						InfoItemAdapter.InfoItem ii = adapter.findInfoItem(lt.getId());
						if(ii != null){
							adapter.clearSelectItem();
							// Each staff row is reset by updating it with a new DataContext rather
							// than with null.
							ii.update(new DataContext(""));
						}
					}
				}
			}
		}
	}


	@Override
	public DataContext buildDefaultDataContext() {
		// A default is built only with more than one look type; with a single type this returns
		// null, so no default data is set.
		if(getLookTypes().size() > 1){
			return super.buildDefaultDataContext();
		}else{
			return null;
		}
	}

	/**
	 * Renders title rows as group headings; the layout is inflated and padded by 8dp only when no
	 * view is recycled.
	 */
	private class TextViewProvider implements InfoItemAdapter.FillItemViewProvider {
		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.adapter_functioninfo_group);
				SystemUtils.setPaddingBottom(convertView, WUtils.dipToPixel(8));
			}

			TextView tv = (TextView) convertView;
			// The heading text comes from the item's id passed through WUtils.buildByString, not
			// from its name.
			tv.setText(WUtils.buildByString(item.getId()));
			return tv;
		}

		@Override
		public boolean equals(Object o) {
			return WUtils.equalsCheckClass(o, this);
		}
	}

	/**
	 * Header wrapper whose top TextView gets an orange tip icon and tip text that open an
	 * explanation dialog when tapped.
	 */
	protected class CustomHeadAdapterWrapper extends FilterItem.FilterHeaderAdapterWrapper{
		
		public CustomHeadAdapterWrapper(ListAdapter wrapped) {
			super(wrapped);
		}
		
		@Override
		public View getTopView(View convertView, ViewGroup parent) {
			convertView = super.getTopView(convertView, parent);
			TextView textView = (TextView) convertView;
			/**
			 * 去除长按事件
			 */
			textView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			// Tabs put space between the header's own text and the tip appended after it.
			textView.append("\t\t\t");
			
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// The single "#" character is only a placeholder that the ImageSpan below draws over
			// as the icon.
			ssb.append("#");
			ssb.setSpan(new ImageSpan(parent.getContext(), R.drawable.tip_icon_que_orange,ImageSpan.ALIGN_BASELINE), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(" "+WUtils.getString(R.string.task_filter_lookrange_tip));
			// The clickable span covers both the icon and the tip text, so tapping either opens
			// the dialog.
			ssb.setSpan(new ClickableSpan() {
				// Built on the first click and reused for later clicks on the same span.
				SpannableStringBuilder mSpanMessage;
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
				}
				
				@Override
				public void onClick(View widget) {
					Context c = widget.getContext();
					if(mSpanMessage == null){
						// Three paragraphs, each a colored label from buildPrefix followed by its
						// message, separated by blank lines.
						mSpanMessage = buildPrefix(R.string.all).append(WUtils.getString(R.string.task_filter_message_all)).append("\n\n")
								.append(buildPrefix(R.string.task_filter_prefix_xx).append(WUtils.getString(R.string.task_filter_message_xx))).append("\n\n")
								.append(buildPrefix(R.string.task_filter_prefix_subleader).append(WUtils.getString(R.string.task_filter_message_subleader)));
					}
					new MessageDialog(c).setMessage(mSpanMessage).show();
				}
			}, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xFFF8CD89), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.append(ssb);
			// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			return convertView;
		}
		
		/**
		 * Returns the resource string followed by a colon, colored across its whole length, for
		 * use as a dialog paragraph label.
		 */
		public SpannableStringBuilder buildPrefix(int resId){
			SpannableStringBuilder ssb = new SpannableStringBuilder(WUtils.getString(resId)+":");
			ssb.setSpan(new ForegroundColorSpan(0xFFEC6000), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;
		}
		
	}

}
