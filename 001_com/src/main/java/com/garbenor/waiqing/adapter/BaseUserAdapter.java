/*
 * Binds BaseUser entries, which are people or departments, into list rows showing a name, an
 * optional info line, a check or arrow indicator and an avatar. replaceAll and addAll index every
 * entry by id into separate user and department maps and keep a department-only list. When
 * mShowUser is false, getCount and getItem serve that department list instead of the full set.
 * Disabled ids sit in a lazily created map that row binding checks, and each show-flag setter
 * calls notifyDataSetChanged so visible rows rebind. Subclasses can change the layout in
 * getLayoutResId, prepare new holders in onSetViewHolder and restyle rows in onUpdateView.
 */
package com.garbenor.waiqing.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class BaseUserAdapter extends SetBaseAdapter<BaseUser>{
	
	/**
	 * When true, every row shows a gray arrow in place of any check state.
	 */
	protected boolean mShowArrow;
	
	/**
	 * When false, users drop out of count and positions and avatars are hidden.
	 */
	protected boolean mShowUser = true;
	
	protected boolean mShowAvatar = true;
	
	/**
	 * Rebuilt by replaceAll and extended by addAll; a later entry with an existing id replaces the
	 * earlier one.
	 */
	public HashMap<String, BaseUser> mMapIdToBaseUser = new HashMap<String, BaseUser>();
	public HashMap<String, BaseUser> mMapIdToDepts = new HashMap<String, BaseUser>();
	
	/**
	 * Departments in insertion order; this list supplies the rows while mShowUser is false.
	 */
	List<BaseUser> mDepts = new ArrayList<BaseUser>();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			// The holder is read back from the new view's tag, so buildConvertView must leave a
			// ViewHolder there; onSetViewHolder runs only here, once per created view, not on
			// reuse.
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), getLayoutResId());
			vh = (ViewHolder) convertView.getTag();
			onSetViewHolder(vh, convertView);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Goes through the overridden getItem, so with users hidden the position indexes the
		// department list.
		final BaseUser bu = (BaseUser)getItem(position);
		onUpdateView(convertView, vh, bu);
		return convertView;
	}
	
	protected int getLayoutResId(){
		return R.layout.adapter_baseuser;
	}
	
	protected void onSetViewHolder(ViewHolder holder,View view){
		
	}
	
	/**
	 * Selected items get white text on the organization background; all others get black text on
	 * the list selector.
	 */
	public void updateSelectStatus(BaseUser item,TextView tv,View bg){
		if(isSelected(item)){
			SystemUtils.setTextColorResId(tv, R.color.white);
			bg.setBackgroundResource(R.drawable.gen_organization_s);
		}else{
			SystemUtils.setTextColorResId(tv, R.color.normal_black);
			bg.setBackgroundResource(R.drawable.selector_list_item_bg);
		}
	}

	protected void onUpdateView(View convertView,ViewHolder holder, final BaseUser  bu) {
		holder.mTextViewName.setText(bu.getName());
		if(TextUtils.isEmpty(bu.getInfo())){
			holder.mTextViewInfo.setVisibility(View.GONE);
		}else{
			holder.mTextViewInfo.setVisibility(View.VISIBLE);
			holder.mTextViewInfo.setText(bu.getInfo());
		}
		
		// Arrow mode wins; otherwise disabled beats selected, so an id that is both disabled and
		// selected shows the disabled check, and neither clears the image.
		if(mShowArrow){
			holder.mImageViewCheck.setImageResource(R.drawable.gen_arrow_gray);
		}else{
			if(isDisable(bu)){
				holder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check_d);
			}else if(isSelected(bu)){
				holder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				holder.mImageViewCheck.setImageDrawable(null);
			}
		}
		
        
        // The avatar image is loaded even when the block below then hides it.
        if(bu.isDept()){
        	XApplication.setBitmap(holder.mImageViewAvatar, null, R.drawable.default_contacts_organization);
        }else{
        	WQApplication.setThumbBitmap(holder.mImageViewAvatar, bu.avatar, R.drawable.avatar_user);
        }
        // The avatar is visible only when both mShowAvatar and mShowUser are true.
        if(mShowAvatar){
            if(isShowUser()){
                holder.mImageViewAvatar.setVisibility(View.VISIBLE);
            }else{
                holder.mImageViewAvatar.setVisibility(View.GONE);
            }
        }else{
            holder.mImageViewAvatar.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Used as a set with the id as both key and value; null until the first add, and isDisable
	 * treats null as nothing disabled.
	 */
	HashMap<String,String> mMapDisableIds;
	
	public void addDisableId(String id){
		if(mMapDisableIds == null){
			mMapDisableIds = new HashMap<String, String>();
		}
		mMapDisableIds.put(id, id);
	}
	
	/**
	 * A null list is ignored; replaceAll never clears this map, so disabled ids persist across
	 * data replacement.
	 */
	public void addDisableIds(List<String> ids){
		if(ids != null){
			if(mMapDisableIds == null){
				mMapDisableIds = new HashMap<String, String>();
			}
			for(String id : ids){
				mMapDisableIds.put(id, id);
			}
		}
	}
	
	public boolean isDisable(BaseUser bu){
		return mMapDisableIds == null ? false : mMapDisableIds.containsKey(bu.getId());
	}
	
	public void setShowArrow(boolean bShow){
		mShowArrow = bShow;
		notifyDataSetChanged();
	}
	
	public void setShowUser(boolean bShow){
		mShowUser = bShow;
		notifyDataSetChanged();
	}
	
	protected boolean mShowNumber;
	
	public void setShowNumber(boolean bShow) {
		mShowNumber = bShow;
		notifyDataSetChanged();
	}
	
	
	public boolean isShowArror() {
		return mShowArrow;
	}
	
	public void setShowAvatar(boolean bShow){
	    mShowAvatar = bShow;
	    notifyDataSetChanged();
	}
	
	public boolean isShowAvatar(){
	    return mShowAvatar;
	}
	
	public boolean isShowUser(){
		return mShowUser;
	}
	
	@Override
	public int getCount() {
		// Example: with 3 users and 2 departments loaded and mShowUser false, the count is 2.
		return mShowUser ? super.getCount() : mDepts.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mShowUser ? super.getItem(position) : mDepts.get(position);
	}
	
	@Override
	public <T extends BaseUser> void replaceAll(Collection<T> collection) {
		// The base set is replaced first, then both maps and the department list are cleared and
		// rebuilt from the same collection so all indexes match it.
		super.replaceAll(collection);
		mMapIdToBaseUser.clear();
		mMapIdToDepts.clear();
		mDepts.clear();
		if(collection != null){
			for(T bu : collection){
				if(bu.isDept()){
					mDepts.add(bu);
					mMapIdToDepts.put(bu.getId(), bu);
				}else{
					mMapIdToBaseUser.put(bu.getId(), bu);
				}
			}
		}
	}
	
	@Override
	public <T extends BaseUser> void addAll(
			Collection<T> collection) {
		// Appends to the existing indexes without clearing them; the loop needs a non-null
		// collection.
		super.addAll(collection);
		for(T bu : collection){
			if(bu.isDept()){
				mDepts.add(bu);
				mMapIdToDepts.put(bu.getId(), bu);
			}else{
				mMapIdToBaseUser.put(bu.getId(), bu);
			}
		}
	}
	
	public boolean containUser(String id){
		return mMapIdToBaseUser.containsKey(id);
	}
	
	public boolean containDept(String id){
		return mMapIdToDepts.containsKey(id);
	}
	
	/**
	 * Users are checked first, so when a user and a department share an id the user is returned.
	 */
	public BaseUser find(String id){
		BaseUser bu = mMapIdToBaseUser.get(id);
		if(bu == null){
			bu = mMapIdToDepts.get(id);
		}
		return bu;
	}
	
	public BaseUser findDepart(String departId){
		return mMapIdToDepts.get(departId);
	}
	
	public BaseUser findUser(String userId){
		return mMapIdToBaseUser.get(userId);
	}
	
	/**
	 * Each field is bound by the ViewInject annotation to the view with the named id in the row
	 * layout.
	 */
	public static class ViewHolder{
		
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		
		@ViewInject(idString="tvInfo")
		public TextView mTextViewInfo;
		
		@ViewInject(idString="ivCheck")
		public ImageView mImageViewCheck;
		
		@ViewInject(idString="ivAvatar")
		public ImageView mImageViewAvatar;
		
		@ViewInject(idString="viewInfo")
		public View mViewInfo;
		
		@ViewInject(idString="viewForClick")
        public View mViewForClick;
	}
	
}
