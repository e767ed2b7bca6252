/*
 * A single-choice filter item whose options are loaded by an activity event and may have children
 * chosen on a separate screen. Options whose have_child is set show an arrow. Choosing one records
 * it in item, with the previous one in peritem, and launches the sub choice with the bundle from
 * onInitLaunchBundle; choosing a leaf sets the filter data directly. A sub choice is stored as
 * "<childId>-id<parentId>", so that onCurrentFilterDataChanged can find the parent row and show
 * the chosen name on it.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.filteritem.SimpleFilterItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_xunfang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AsyncLoadMultiLevelItemFieldsItem<T extends TypeConfigItem & IDProtocol> 
														extends SimpleFilterItem 
														implements BaseActivity.ActivityEventHandler{

	private List<InfoItemAdapter.InfoItem> mInfoItems = new ArrayList<InfoItemAdapter.InfoItem>();
	InfoItemAdapter adapter;
	/**
	 * item is the arrow row that holds the current sub choice; peritem is the row it replaced, and
	 * its text is cleared on the next data change.
	 */
	private InfoItemAdapter.InfoItem peritem, item;

	private String mEventCode;
	
	public AsyncLoadMultiLevelItemFieldsItem(String id, int nameId,String eventCode) {
		super(id, WUtils.getString(nameId));
		this.mEventCode = eventCode;
	}
	
	@Override
	public void onBuildFilterAdapter(InfoItemAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	protected void onAttachFindActivity(BaseActivity activity) {
		super.onAttachFindActivity(activity);
		activity.registerActivityEventHandler(mEventCode, this);
		activity.pushEvent(mEventCode);
	}

	// A chosen sub item id carries its parent as "<id>-id<parentId>"; only the part before the suffix is sent
	@Override
	public void onAddHttpParam(HashMap<String, String> map) {
		DataContext dc = getCurrentFilterData();
		if(dc!=null){
			String id = dc.getId();
			if(id.contains("-id"))
				id = id.substring(0,id.indexOf("-id"));
			map.put(getId(), id);
		}
	}
	
	@Override
	protected void onCurrentFilterDataChanged(DataContext dc) {
		if(item!=null){
			item.info("");
			// Tags an untagged id with the current parent, so id "7" under parent "3" becomes
			// "7-id3"; an id that already has the tag is left alone.
			if(dc!=null&&!TextUtils.isEmpty(dc.id)&&!dc.id.contains("-id")){
				 dc.id = dc.id+"-id"+item.getId();
			}
		}
		if(peritem!=null){
			peritem.info("");
		}
		peritem = null;
		super.onCurrentFilterDataChanged(dc);
		InfoItemAdapter adapter = getInfoItemAdapter();
		if(dc!=null&&dc.getId().contains("-id")&&adapter!=null){
			// Takes the text after "-id" (3 characters), so "7-id3" gives parent "3".
			String id = dc.getId().substring(dc.getId().indexOf("-id")+3);
			InfoItemAdapter.InfoItem i = adapter.findInfoItem(id);
			if(i!=null){
				if(!i.mShowArrow){
					adapter.setSelectItem(i);
				}else{
					item = i;
					String show = dc.showString == null?"":dc.showString;
					// A name longer than 15 characters is cut to 14 plus an ellipsis.
					if(show.length()>15){
						show = show.substring(0,14)+"...";
					}
					i.info(show);
					adapter.notifyDataSetChanged();
				}
			}
		}
		// An empty id clears the parent row's text and the selection.
		if(dc!=null&&TextUtils.isEmpty(dc.getId())){
			if(item!=null){
				item.info("");
				item = null;
			}
			setSelectItem(null);
		}
	}
	
	@Override
	public void onOtherFindInfoItemChoosed(Activity activity, InfoItemAdapter.InfoItem item) {
		if(item.mShowArrow){
			peritem = this.item;
			this.item = item;
			super.onOtherFindInfoItemChoosed(activity, item);
		}else{
			if(this.item!=null){
				this.item.info("");
				this.item = null;
			}
			setCurrentFilterData(new DataContext(item.getId()));
		}
	}
	
	@Override
	public void onInitLaunchBundle(Bundle b) {
		super.onInitLaunchBundle(b);
		// Depends on item being non-null, which onOtherFindInfoItemChoosed sets before calling
		// super.
		b.putString("root_id",item.getId());
		b.putString("id",WUtils.getString(R.string.xunfang_selecttype_small));
		b.putBoolean("multichoose", true);
		DataContext dc = getCurrentFilterData();
		if(dc!=null){
			String id = dc.getId();
			if(id.contains("-id"))
				id = id.substring(id.indexOf("-id")+3);
			// Marks the launch as already chosen when the current sub choice belongs to this
			// parent.
			if(id.equals(item.getId())){
				b.putBoolean("choose", true);
			}
		}
		b.putBoolean("departselect", true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			InfoItemAdapter adapter = getInfoItemAdapter();
			if(adapter !=null){
				List<T> items = (List<T>) event.getReturnParamAtIndex(0);
				if(WUtils.isCollectionEmpty(items) == false){
					mInfoItems.clear();
					for(T i:items){
						mInfoItems.add(InfoItemAdapter.InfoItem.build(i.getId(), i.getName()).showArrow(i.have_child));
					}
					adapter.clear();
					adapter.addItem(createDefaultAllItem());
					adapter.addAll(mInfoItems);
					// Applying the current data again lets onCurrentFilterDataChanged mark the
					// parent row of a sub choice among the new rows.
					setCurrentFilterData(getCurrentFilterData());
				}
			}
			
		}
	}
	
	
}
