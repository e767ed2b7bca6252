/*
 * A multi-choice filter item whose options arrive later through an activity event instead of being
 * built up front. Attaching to the find activity registers the item for its event code and pushes
 * the event at once. When the event ends well with a non-empty list, the options are replaced by
 * the returned id and name pairs, and the adapter is rebuilt with the default item first. The
 * current filter data is then selected again.
 */
package com.garbenor.waiqing.xunfang.ui;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class AsyncLoadMultiItemFieldsItem<T extends VCardProvider.NameProtocol & IDProtocol> 
														extends MultiItemFilterItem 
														implements BaseActivity.ActivityEventHandler{

	private String mEventCode;
	private int mEventReturnParamIndex;
	
	public AsyncLoadMultiItemFieldsItem(String id, int nameId,String eventCode) {
		super(id, nameId);
		mEventCode = eventCode;
	}
	
	public AsyncLoadMultiItemFieldsItem<T> setEventReturnParamIndex(int index){
		mEventReturnParamIndex = index;
		return this;
	}

	@Override
	public void onBuildFilterAdapter(InfoItemAdapter adapter) {
	}
	
	@Override
	protected void onAttachFindActivity(BaseActivity activity) {
		super.onAttachFindActivity(activity);
		activity.registerActivityEventHandler(mEventCode, this);
		activity.pushEvent(mEventCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isSuccess()){
			InfoItemAdapter adapter = getInfoItemAdapter();
			if(adapter !=null){
				List<T> items = (List<T>) event.getReturnParamAtIndex(mEventReturnParamIndex);
				// An empty or missing list keeps the previous options.
				if(WUtils.isCollectionEmpty(items) == false){
					clearInfoItems();
					for(T i:items){
						addInfoItem(i.getId(), i.getName());
					}
					adapter.clear();
					adapter.addItem(createDefaultAllItem());
					adapter.addAll(getInfoItems());
					setSelectItem(getCurrentFilterData());
				}
			}
			
		}
	}

}
