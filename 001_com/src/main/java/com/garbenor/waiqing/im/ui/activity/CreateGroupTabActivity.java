/*
 * Runs a group-creation screen that hosts child activities inside its own content view. onCreate
 * starts an address-book child and adds ChoosePlugin to its intent. When ChoosePlugin attaches to
 * that child, it builds a single ChooseActivityPlugin and stores it in mChoosePlugin. From then on
 * the parent's add, remove and isChoosed calls and the OK button all go through that plugin. Each
 * accepted selection change redraws the lists of both children, and an org child can be stacked on
 * top and closed again with back. OK pushes the CreateGroup event, and the screen finishes only
 * when that event succeeds.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.ChooseBtnActivityPlugin;
import com.garbenor.waiqing.activity.ChooseItemAdapterActivityPlugin;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class CreateGroupTabActivity extends XActivityGroup implements View.OnClickListener,EventManager.OnEventListener{
	
	/**
	 * onAttachActivity casts the activity's parent to CreateGroupTabActivity, so this plugin only
	 * works on a child hosted by this group.
	 */
	static class ChoosePlugin extends ActivityPlugin<BaseActivity>
			implements ChooseActivityPlugin.ItemParentProvider<BaseUser>,ChooseActivityPlugin.ChooseParamProvider<BaseUser>{
		
		/**
		 * Caches the siblings for each parent department id. getBrothers fills it lazily, and no
		 * shown code clears it, so entries last as long as the plugin.
		 */
		private HashMap<String, Collection<BaseUser>> mMapDeptIdToChilds = new HashMap<String, Collection<BaseUser>>();
		
		private ChoosePlugin(){}
		
		@Override
		protected void onAttachActivity(final BaseActivity activity) {
			super.onAttachActivity(activity);
			
			// Only the handler is registered on the child; the runner for the same event code is
			// registered in the parent's onCreate.
			activity.registerActivityEventHandlerEx(URLUtils.CreateGroup, new CreateGroupActivityEventHandler());
			
			final CreateGroupTabActivity parent = (CreateGroupTabActivity) activity.getParent();
			
			ChooseActivityPlugin<BaseUser> ap = new ChooseActivityPlugin<BaseUser>(){
				@Override
				public void addChooseItem(BaseUser item) {
					// Departments always pass, but the local user can never be added or removed.
					// After an accepted change both child lists are redrawn so their check marks
					// follow the selection.
					if(item.isDept() || !IMKernel.isLocalUser(item.getId())){
						super.addChooseItem(item);
						parent.invalidateChildActivity();
					}
				}
				@Override
				public void removeChooseItem(BaseUser item) {
					if(item.isDept() || !IMKernel.isLocalUser(item.getId())){
						super.removeChooseItem(item);
						parent.invalidateChildActivity();
					}
				}
				@Override
				public BaseUser onConvertItem(BaseUser item) {
					// Subclass instances are copied into a plain BaseUser holding the id, name,
					// dept flag and parent, so every stored item has the same class. A plain
					// BaseUser is returned unchanged.
					if(item.getClass() != BaseUser.class){
						BaseUser bu = new BaseUser(item.getId());
						bu.setName(item.getName());
						bu.setIsDept(item.isDept());
						bu.mParent = item.mParent;
						item = bu;
					}
					return item;
				}
				
			}.setItemParentProvider(this).setChooseParamProvider(this);
			activity.registerPlugin(ap);
			// 设置上下文ChoosePlugin
			parent.mChoosePlugin = ap;
			HListView lv = (HListView) parent.findViewById(R.id.lvChoose);
			
			// This needs the parent's mBtnOK and lvChoose. It works because the parent's onCreate
			// finds mBtnOK before it starts this child.
			activity.registerPlugin(new ChooseBtnActivityPlugin<BaseUser>(parent.mBtnOK));
			activity.registerPlugin(new ChooseItemAdapterActivityPlugin(new BaseUserMultiLevelActivity.ChooseItemAdapter())
					.setHListView(lv, parent.mChoosePlugin));
			
			// Relays each choice change to every ChooseChangePlugin of the org child. While only
			// the address-book child is open, nothing is relayed.
			activity.registerPlugin(new ChooseActivityPlugin.ChooseChangePlugin<BaseUser>() {
				
				@Override
				public void onChooseChanged(ChooseActivityPlugin<BaseUser> ap) {
					Intent i = new Intent(mActivity, CreateGroupFromOrgActivity.class);
					CreateGroupFromOrgActivity orgChild = (CreateGroupFromOrgActivity) parent.getLocalActivityManager()
								.getActivity(WUtils.getActivityId(i));
					if(orgChild != null){
						for(ChooseActivityPlugin.ChooseChangePlugin<BaseUser> p : orgChild.getPlugins(ChooseActivityPlugin.ChooseChangePlugin.class)){
							p.onChooseChanged(ap);
						}
					}
					
				}
			});
		}

		@Override
		public BaseUser getParent(BaseUser item) {
			return item.mParent;
		}

		@Override
		public Collection<BaseUser> getBrothers(BaseUser item) {
			// Example: for an item whose parent id is "d1", the first call asks the org child for
			// the item's level, then caches that adapter's items under "d1". Later calls for any
			// item under "d1" return the cached collection. A missing parent, org child or level
			// yields an empty list, and that miss is not cached, so a later call tries again.
			Collection<BaseUser> collection;
			if(item.mParent != null){
				collection = mMapDeptIdToChilds.get(item.mParent.getId());
				if(collection == null){
					Intent i = new Intent(mActivity, CreateGroupFromOrgActivity.class);
					CreateGroupTabActivity parent = (CreateGroupTabActivity) mActivity.getParent();
					CreateGroupFromOrgActivity orgChild = (CreateGroupFromOrgActivity) parent.getLocalActivityManager()
							.getActivity(WUtils.getActivityId(i));
					if(orgChild != null){
						BaseUserMultiLevelActivity.LevelInfo li = orgChild.findLevel(item);
						if(li != null){
							collection = li.mAdapter.getAllItem();
							mMapDeptIdToChilds.put(item.mParent.getId(), collection);
						}
					}
				}
				if(collection == null){
					collection = Collections.emptyList();
				}
			}else{
				collection = Collections.emptyList();
			}
			return collection;
		}
		
		@Override
		public boolean isParentEquals(BaseUser item1, BaseUser item2) {
			//只处理部门的情形
			if(!item1.isDept() || !item2.isDept()){
				return false;
			}
			return TextUtils.equals(item1.getId(), item2.getId());
		}

		@Override
		public boolean isMultiChoose() {
			return true;
		}

		@Override
		public boolean isDepartSelectable() {
			return true;
		}

		@Override
		public boolean isNoItem(BaseUser item) {
			return false;
		}
	}
	
	/**
	 * Shared selection owned by the child's ChoosePlugin. It stays null until that plugin
	 * attaches.
	 */
	ChooseActivityPlugin<BaseUser> mChoosePlugin;

	private ViewGroup mViewContent;

	private TextView mBtnOK;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setIsXProgressFocusable(true);
		// Registered here so the event exists before the child registers its handler and before OK
		// can push it.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.CreateGroup, new SimpleRunner(URLUtils.CreateGroup));
		mViewContent = (ViewGroup) findViewById(R.id.viewContent);
		mBtnOK = (TextView) findViewById(R.id.btnOK);
		mBtnOK.setOnClickListener(this);
		
		Intent i = new Intent(this, CreateGroupFromAdbActivity.class);
		// Adding the plugin class name to the intent is how ChoosePlugin reaches the address-book
		// child.
		SystemUtils.addPluginClassName(i,ChoosePlugin.class);
		mViewContent.addView(getLocalActivityManager().startActivity(WUtils.getActivityId(i), i).getDecorView());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.im_activity_creategrouptab;
	}

	/**
	 * 更新Tab下所有子Activity中的ListView
	 */
	public void invalidateChildActivity(){
		// Each child is found by the activity id derived from an intent for its class; either
		// child may be absent, and only present ones are refreshed.
		Intent i = new Intent(this, CreateGroupFromAdbActivity.class);
		CreateGroupFromAdbActivity child = (CreateGroupFromAdbActivity) getLocalActivityManager()
			.getActivity(WUtils.getActivityId(i));
		if(child != null){
			child.invalidateList();
		}
		i = new Intent(this, CreateGroupFromOrgActivity.class);
		CreateGroupFromOrgActivity orgChild = (CreateGroupFromOrgActivity) getLocalActivityManager()
			.getActivity(WUtils.getActivityId(i));
		if(orgChild != null){
			orgChild.invalidateListViews();
		}
	}
	
	
	public void startOrgActivity(){
		Intent i = new Intent(this, CreateGroupFromOrgActivity.class);
		// The org child's view is added on top of the address-book child's in mViewContent. Back
		// later removes it through finishFromChild.
		mViewContent.addView(getLocalActivityManager().startActivity(WUtils.getActivityId(i), i).getDecorView());
	}
	
	public void addChooseItem(BaseUser user){
		mChoosePlugin.addChooseItem(user);
	}
	
	public void removeChooseItem(BaseUser user){
		mChoosePlugin.removeChooseItem(user);
	}
	
	public boolean isChoosed(BaseUser user){
		return mChoosePlugin.isChooseItem(user);
	}
	
	@Override
	public void onBackPressed() {
		// While the org child is running, back closes only that child instead of the whole group.
		Intent i = new Intent(this, CreateGroupFromOrgActivity.class);
		Activity activity = getLocalActivityManager().getActivity(WUtils.getActivityId(i));
		if(activity == null){
			super.onBackPressed();
		}else{
			finishFromChild(activity);
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		Intent i = new Intent(this, CreateGroupFromOrgActivity.class);
		Activity activity = getLocalActivityManager().getActivity(WUtils.getActivityId(i));
		if (activity == null) {
			super.finishFromChild(child);
		}else{
			// The org child's view is removed and the child destroyed, then the address-book list
			// is redrawn so it shows selections made in the org view. Only when no org child
			// exists does finishing a child finish the group.
			mViewContent.removeView(activity.getWindow().getDecorView());
			WUtils.destroy(this, WUtils.getActivityId(i));
			Intent adbIntent = new Intent(this, CreateGroupFromAdbActivity.class);
			CreateGroupFromAdbActivity adbActivity = (CreateGroupFromAdbActivity) getLocalActivityManager()
					.getActivity(WUtils.getActivityId(adbIntent));
			
			if(adbActivity != null){
				adbActivity.invalidateList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btnOK) {
			// A click with nothing selected does nothing. Otherwise the selected users and
			// departments are packed into one map, which is the event's only parameter, with this
			// activity as listener.
			if(mChoosePlugin.getChooseCount() > 0){
				showXProgressDialog();
				HashMap<String, String> values = new HashMap<String, String>();
				Collection<BaseUser> users = mChoosePlugin.getChooseItems();
				WUtils.buildUserAndDeptHttpValues(users, values);
				AndroidEventManager.getInstance().pushEventEx(URLUtils.CreateGroup,this, new Object[]{values});
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isEventCode(URLUtils.CreateGroup)){
			dismissXProgressDialog();
			// The dialog is closed once the event ends; the screen is finished only when the
			// group was created, so the selection is kept on failure.
			if(event.isSuccess()){
				finish();
			}
		}
	}
}
