/*
 * Renders each repeated group as one list row by inflating a fresh container and filling it with
 * every row of that group's section adapter. No convertView is reused. The first time a group is
 * rendered, an observer is attached to its section adapter, so any change inside a group refreshes
 * this whole list. Edit mode only toggles the delete mark. The listener given to
 * setOnClickListener receives the group through the mark's tag.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.group;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The repeated groups of an InfoItemGroupFieldsItem, one row each: the rows of the group's own
 * section adapter one under another, with a delete mark (ivDelete, tagged with the group) while
 * in edit mode.
 */
public class InfoItemGroupAdapter extends SetBaseAdapter<InfoItemGroupAdapter.InfoItemGroup>{
	
	/**
	 * One group of sub fields. Its items' ids are "groupId-fieldId".
	 */
	public static class InfoItemGroup extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public transient SectionAdapter mSectionAdapter = new SectionAdapter();
		/**
		 * Filled by addWaitBuildFieldsItem. It is transient, so, like the section adapter, it is
		 * dropped when the group is serialised.
		 */
		public transient List<FieldsItem> mWaitBuildFieldsItems = new ArrayList<FieldsItem>();
		
		public InfoItemGroup(String id){
			super(id);
		}
		
		/**
		 * For group "g1" and field "name" this gives "g1-name".
		 */
		public String buildSubId(String id){
			return getId() + "-" + id;
		}
		
		public void addWaitBuildFieldsItem(FieldsItem fi){
			mWaitBuildFieldsItems.add(fi);
		}
	}
	
	private BaseActivity 			mActivity;
	private boolean					mIsEdit;
	private View.OnClickListener	mOnClickListener;
	/**
	 * Groups that already have an observer. getView runs many times per group, and this set keeps
	 * it from registering a second observer. Entries are never removed.
	 */
	private Set<InfoItemGroup>		mObservedGroups = new HashSet<InfoItemGroup>();
	
	public InfoItemGroupAdapter(BaseActivity activity){
		mActivity = activity;
	}
	
	public boolean isEdit(){
		return mIsEdit;
	}
	
	/**
	 * Only a real change redraws the list, which shows or hides every group's delete mark.
	 */
	public void setIsEdit(boolean edit){
		if(mIsEdit != edit){
			mIsEdit = edit;
			notifyDataSetChanged();
		}
	}
	
	public void setOnClickListener(View.OnClickListener listener){
		mOnClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Falls back to the parent's context when the adapter was built without an activity; in
		// that case the FillActivity click branch below never applies.
		Context context = mActivity == null ? parent.getContext() : mActivity;
		InfoItemGroup group = (InfoItemGroup) getItem(position);
		if(mObservedGroups.add(group)){
			group.mSectionAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}
		View view = SystemUtils.inflate(context, R.layout.fields_info_item_group);
		LinearLayout content = (LinearLayout) view.findViewById(R.id.viewContent);
		// Each sub row is built fresh, with no convert view, and added in section order.
		for(int i = 0;i < group.mSectionAdapter.getCount();i++){
			View row = group.mSectionAdapter.getView(i, null, content);
			final Object item = group.mSectionAdapter.getItem(i);
			if(mActivity instanceof FillActivity && item instanceof InfoItemAdapter.InfoItem){
				// a tap on a sub row launches its item, as on the screen's own rows
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((FillActivity)mActivity).requestLaunchInfoItem((InfoItemAdapter.InfoItem)item, v);
					}
				});
			}
			content.addView(row);
		}
		// The tag lets one shared listener tell which group's delete mark was tapped.
		View delete = view.findViewById(R.id.ivDelete);
		delete.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
		delete.setTag(group);
		delete.setOnClickListener(mOnClickListener);
		return view;
	}
}
