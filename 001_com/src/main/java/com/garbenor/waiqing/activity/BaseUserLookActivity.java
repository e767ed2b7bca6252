package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;

/**
 * Looks at what the people a function covers did (e.g. who wrote the work report): the levels of
 * the organisation, the root one headed by a count (onCreateCountAdapter) and the entry to the
 * setup screen (getSetupActivity), or a tip to set up while nobody is set. A person opens the
 * function's list of that person's items; a person or department with items not seen yet shows a
 * mark: its "max_id" is above the one last seen (UserReadInfo, kept per getReadInfoDataBaseId).
 * The subclass calls handleListEvent when such a list loaded.
 */
public abstract class BaseUserLookActivity extends BaseUserMultiLevelActivity{
	
	/**
	 * A person or department of the look screen; max_id is its latest item.
	 */
	public static class BaseUserLook extends BaseUser{
		private static final long serialVersionUID = 1L;
		
		public boolean	isdept;
		public String	max_id;
		
		public BaseUserLook(String id) {
			super(id);
		}
		
		@Override
		public boolean isDept() {
			return isdept;
		}
		
		@Override
		public void setIsDept(boolean isDept) {
			isdept = isDept;
		}
	}
	
	/**
	 * The latest item of a person or department the user has seen.
	 */
	public static class UserReadInfo extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public String max_id;
		
		public UserReadInfo(String id) {
			super(id);
		}
	}
	
	/**
	 * A row's views that can show the mark of items not seen.
	 */
	public static abstract class BaseViewHolder{
		public abstract void setHasNew(BaseUserLook baseUser,UserReadInfo readInfo);
		
		public abstract void setHasNewEmpty();
	}
	
	/**
	 * Shows or clears the mark of a row, from the read infos of the user's database.
	 */
	public class MaxIdLoader{
		
		private HashMap<String, UserReadInfo> mReadInfos = new HashMap<String, UserReadInfo>();
		
		public void bindView(BaseViewHolder holder,BaseUserLook user){
			String id = getReadInfoDataBaseId(user);
			UserReadInfo ri;
			if(mReadInfos.containsKey(id)){
				ri = mReadInfos.get(id);
			}else{
				ri = XDB.getInstance().readById(id, UserReadInfo.class, true);
				mReadInfos.put(id, ri);
			}
			if(isNewer(user.max_id, ri == null ? null : ri.max_id)){
				holder.setHasNew(user, ri);
			}else{
				holder.setHasNewEmpty();
			}
		}
		
		public void removeBindView(BaseViewHolder holder){
			holder.setHasNewEmpty();
		}
		
		void saveRead(BaseUserLook user){
			UserReadInfo ri = new UserReadInfo(getReadInfoDataBaseId(user));
			ri.max_id = user.max_id;
			XDB.getInstance().updateOrInsert(ri, true);
			mReadInfos.put(ri.getId(), ri);
		}
	}
	
	/**
	 * The entry that opens the setup screen.
	 */
	public class SetupAdapter extends HideableAdapter{
		
		private View mConvertView;
		
		public SetupAdapter(Context context,int textId){
			mConvertView = SystemUtils.inflate(context, R.layout.userlook_adapter_setup);
			((TextView)mConvertView.findViewById(R.id.tvName)).setText(textId);
		}
		
		@Override
		public Object getItem(int position) {
			return this;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	protected MaxIdLoader		mMaxIdLoader = new MaxIdLoader();
	protected HideableAdapter	mCountAdapter;
	protected SetupAdapter		mSetupAdapter;
	protected View				mViewSetupTip;
	private int					mRequestCodeSetup;
	private boolean				mSetupInfoHandled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestCodeSetup = generateRequestCode();
		ViewGroup parent = (ViewGroup)findViewById(R.id.viewContainer).getParent();
		mViewSetupTip = SystemUtils.inflate(this, R.layout.userlook_setup_tip);
		mViewSetupTip.setVisibility(View.GONE);
		mViewSetupTip.findViewById(R.id.btnSetup).setOnClickListener(this);
		parent.addView(mViewSetupTip);
		onInitSetupTipView(mViewSetupTip);
	}
	
	/** The id under which the latest item seen of a person or department is kept. */
	public abstract String getReadInfoDataBaseId(BaseUser baseUser);
	
	/** The screen that sets up who is covered. */
	public abstract Class<? extends Activity> getSetupActivity();
	
	/** The count row at the head of the root level, or null. */
	protected HideableAdapter onCreateCountAdapter(){
		return null;
	}
	
	/** The entry to the setup screen, or null. */
	protected SetupAdapter onCreateSetupAdapter(){
		return null;
	}
	
	protected void onInitSetupTipView(View viewSetupTip){
	}
	
	@Override
	protected BaseAdapter onCreateLevelAdapter(LevelInfo li) {
		if(li.mDepartId != null){
			return li.mAdapter;
		}
		SectionAdapter sa = new SectionAdapter();
		mCountAdapter = onCreateCountAdapter();
		if(mCountAdapter != null){
			sa.addSection(mCountAdapter);
		}
		mSetupAdapter = onCreateSetupAdapter();
		if(mSetupAdapter != null){
			sa.addSection(mSetupAdapter);
		}
		sa.addSection(li.mAdapter);
		return sa;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(onGetExcuteEventCode()) && event.isSuccess() && !mSetupInfoHandled){
			BaseUserSetupActivity.SetupInfo si = event.findReturnParam(BaseUserSetupActivity.SetupInfo.class);
			if(si != null){
				mSetupInfoHandled = true;
				onHandleSetUpInfo(si);
			}
		}
	}
	
	/** While nobody is set, the tip to set up shows instead of the levels. */
	protected void onHandleSetUpInfo(BaseUserSetupActivity.SetupInfo setupInfo){
		Collection<BaseUserLook> users = setupInfo.getSetupUsers();
		mViewSetupTip.setVisibility(users == null || users.isEmpty() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent.getItemAtPosition(position) instanceof SetupAdapter){
			launchSetup();
		}else{
			super.onItemClick(parent, view, position, id);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSetup){
			launchSetup();
		}else{
			super.onClick(v);
		}
	}
	
	protected void launchSetup(){
		Intent intent = new Intent(this, getSetupActivity());
		intent.putExtra("fun_id", WUtils.getFunId(this));
		startActivityForResult(intent, mRequestCodeSetup);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == mRequestCodeSetup && resultCode == RESULT_OK){
			mSetupInfoHandled = false;
			reloadLevels();
		}
	}
	
	/**
	 * A person opens the function's list of that person's items.
	 */
	@Override
	protected void onItemClicked(com.garbenor.waiqing.adapter.BaseUserAdapter adapter, BaseUser user) {
		if(user.isDept()){
			super.onItemClicked(adapter, user);
		}else{
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
			if(fc != null){
				Bundle b = new Bundle();
				b.putString("id", user.getId());
				b.putString("name", user.getName());
				fc.launchActivity(this, fc.getListActivityClass(), b);
			}
		}
	}
	
	/**
	 * A list of a person's items loaded (its values name the person as "uid"): what the person
	 * did is now seen.
	 */
	@SuppressWarnings("unchecked")
	protected void handleListEvent(Event event){
		HashMap<String, String> values = event.findParam(HashMap.class);
		String uid = values == null ? null : values.get("uid");
		if(!event.isSuccess() || TextUtils.isEmpty(uid)){
			return;
		}
		for(LevelInfo li : mLevelInfos){
			for(BaseUser bu : li.mAdapter.getAllItem()){
				if(!bu.isDept() && uid.equals(bu.getId()) && bu instanceof BaseUserLook){
					mMaxIdLoader.saveRead((BaseUserLook)bu);
				}
			}
		}
		invalidateListViews();
	}
	
	@Override
	public boolean isMultiChoose() {
		return false;
	}
	
	/** Numbers compare as numbers, other ids as text; nothing seen yet is older than any id. */
	static boolean isNewer(String maxId,String readId){
		if(TextUtils.isEmpty(maxId) || "0".equals(maxId)){
			return false;
		}
		if(TextUtils.isEmpty(readId)){
			return true;
		}
		try{
			return Long.parseLong(maxId) > Long.parseLong(readId);
		}catch(NumberFormatException e){
			return maxId.compareTo(readId) > 0;
		}
	}
}
