package com.garbenor.waiqing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A tree of departments and users shown level by level: the root level first, a tapped
 * department opens its level beside its parent's. Users can be searched, opened or chosen (one,
 * or several with the choose bar); a department counts as a choice where isDepartSelectable. The
 * levels are loaded by the event onGetExcuteEventCode (params: department id, values of the
 * HttpParamActivityPlugins), searches by getSearchEventCode (SearchPlugin).
 * In choose mode the result is a DataContext under "result": id and name of the choice, or the
 * ids and names joined by commas, with the chosen users (an ArrayList) as its object.
 */
public abstract class BaseUserMultiLevelActivity extends BaseActivity implements 
		AdapterView.OnItemClickListener,
		SearchPlugin.SearchInterface,
		ChooseActivityPlugin.ItemParentProvider<BaseUser>,
		ChooseActivityPlugin.ChooseParamProvider<BaseUser>{
	
	/**
	 * Filters the items of a level or a search before they show.
	 */
	public static interface FilterItemsPlugin<T> extends ActivityBasePlugin{
		public Collection<T> onFilterItems(Collection<T> items);
	}
	
	/**
	 * May wrap the adapter a level's list shows.
	 */
	public static interface LevelAdapterModificationPlugin extends ActivityBasePlugin{
		public BaseAdapter onModificationLevelAdapter(LevelInfo li,BaseAdapter adapter);
	}
	
	/**
	 * Told when a level was opened or closed.
	 */
	public static interface LevelCountPlugin extends ActivityBasePlugin{
		public void onLevelCountChanged();
	}
	
	/**
	 * One level: the department it lists (null for the root), its list and adapter.
	 */
	public static class LevelInfo{
		public BaseUser			mParent;
		public String			mDepartId;
		public ListView			mListView;
		public BaseUserAdapter	mAdapter;
		boolean					mLoaded;
		
		LevelInfo(BaseUser parent){
			mParent = parent;
			mDepartId = parent == null ? null : parent.getId();
		}
	}
	
	/**
	 * The chosen items in the choose bar: each with its avatar, or its name.
	 */
	public static class ChooseItemAdapter extends SetBaseAdapter<BaseUser>{
		
		private boolean mImageMode;
		
		public ChooseItemAdapter setImageMode(boolean bImage){
			mImageMode = bImage;
			return this;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.multilevel_adapter_choose_item);
			}
			BaseUser bu = (BaseUser)getItem(position);
			ImageView iv = (ImageView)convertView.findViewById(R.id.ivAvatar);
			TextView tv = (TextView)convertView.findViewById(R.id.tvName);
			tv.setText(bu.getName());
			if(mImageMode && !bu.isDept()){
				iv.setVisibility(View.VISIBLE);
				XApplication.setBitmap(iv, bu.getPicUrl(), R.drawable.avatar_user);
			}else{
				iv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Loads a level: param 0 the department id (empty for the root), param 1 a map of values.
	 * Returns the items (a List) of the reply's "list".
	 */
	public static class SimpleMultiLevelHttpRunner extends XHttpRunner{
		
		protected String	mUrl;
		protected Class<?>	mItemClass;
		protected String	mDepartIdHttpKey = "id";
		
		public SimpleMultiLevelHttpRunner(String url,Class<?> itemClass){
			mUrl = url;
			mItemClass = itemClass;
		}
		
		public SimpleMultiLevelHttpRunner setDepartIdHttpKey(String key){
			mDepartIdHttpKey = key;
			return this;
		}
		
		@SuppressWarnings("unchecked")
		public RequestParams buildParams(Event event){
			RequestParams rp = new RequestParams();
			HashMap<String, String> values = event.findParam(HashMap.class);
			if(values != null){
				for(Map.Entry<String, String> e : values.entrySet()){
					rp.add(e.getKey(), e.getValue());
				}
			}
			String departId = (String)event.getParamAtIndex(0);
			if(!TextUtils.isEmpty(departId)){
				rp.add(mDepartIdHttpKey, departId);
			}
			return rp;
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, mUrl, buildParams(event));
			event.setSuccess(onHandleReturnParam(event, jo));
		}
		
		/** Adds the items of the reply; true when the load succeeded. */
		protected boolean onHandleReturnParam(Event event,JSONObject jo) throws Exception{
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", mItemClass));
			return true;
		}
	}
	
	/**
	 * A search: param 0 the text ("key"), param 1 a map of values; returns the items (a List) of
	 * the reply's "list".
	 */
	public static class SimpleSearchHttpRunner extends XHttpRunner{
		
		protected String	mUrl;
		protected Class<?>	mItemClass;
		
		public SimpleSearchHttpRunner(String url,Class<?> itemClass){
			mUrl = url;
			mItemClass = itemClass;
		}
		
		@SuppressWarnings("unchecked")
		public RequestParams buildParams(Event event){
			RequestParams rp = new RequestParams();
			HashMap<String, String> values = event.findParam(HashMap.class);
			if(values != null){
				for(Map.Entry<String, String> e : values.entrySet()){
					rp.add(e.getKey(), e.getValue());
				}
			}
			rp.add("key", (String)event.getParamAtIndex(0));
			return rp;
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, mUrl, buildParams(event));
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", mItemClass));
			event.setSuccess(true);
		}
	}
	
	protected List<LevelInfo>					mLevelInfos = new ArrayList<LevelInfo>();
	protected EditText							mEditText;
	protected HListView							mHListView;
	protected TextView							mBtnOK;
	protected ChooseActivityPlugin<BaseUser>	mChoosePlugin;
	
	private LinearLayout						mViewLevels;
	private TextView							mTextViewNoResult;
	private int									mNoResultTextId;
	private ChooseItemAdapter					mChooseItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewLevels = (LinearLayout)findViewById(R.id.viewContainer);
		mTextViewNoResult = (TextView)findViewById(R.id.tvNoResult);
		mEditText = (EditText)findViewById(R.id.etSearch);
		mHListView = (HListView)findViewById(R.id.lvChoose);
		mBtnOK = (TextView)findViewById(R.id.btnOK);
		mBtnOK.setOnClickListener(this);
		
		mChoosePlugin = onCreateChooseActivityPlugin();
		if(mChoosePlugin == null){
			mChoosePlugin = new ChooseActivityPlugin<BaseUser>()
					.setItemParentProvider(this).setChooseParamProvider(this);
			registerPlugin(mChoosePlugin);
		}
		registerPlugin(new ChooseBtnActivityPlugin<BaseUser>(mBtnOK));
		mChooseItemAdapter = new ChooseItemAdapter().setImageMode(isChooseBarImageMode());
		registerPlugin(new ChooseItemAdapterActivityPlugin(mChooseItemAdapter)
				.setHListView(mHListView, mChoosePlugin));
		findViewById(R.id.viewChoose).setVisibility(isMultiChoose() ? View.VISIBLE : View.GONE);
		registerPlugin(new ChooseActivityPlugin.ChooseChangePlugin<BaseUser>() {
			@Override
			public void onChooseChanged(ChooseActivityPlugin<BaseUser> chooser) {
				invalidateListViews();
			}
		});
		
		registerPlugin(new SearchPlugin(this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if(item instanceof BaseUser){
					onSearchItemClicked((BaseUser)item);
				}
			}
		}));
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// after the subclass's onCreate, which registers the runners and takes the input data
		String url = getIntent().getStringExtra(Constant.Extra_Url);
		if(!TextUtils.isEmpty(url) && url.equals(onGetExcuteEventCode())){
			mEventManager.registerEventRunner(url, new SimpleMultiLevelHttpRunner(url, getItemClass()));
		}
		addLevel(null);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.multilevel_activity;
	}
	
	/**
	 * The chooser; null makes (and registers) the screen's own.
	 */
	public ChooseActivityPlugin<BaseUser> onCreateChooseActivityPlugin(){
		return null;
	}
	
	/** The event that loads a level; by default the path the caller passed as "url". */
	protected String onGetExcuteEventCode(){
		return getIntent().getStringExtra(Constant.Extra_Url);
	}
	
	/** The class of the items of a level. */
	public abstract Class<?> getItemClass();
	
	@Override
	public String getSearchEventCode(){
		return onGetExcuteEventCode() + "search";
	}
	
	@Override
	public BaseUserAdapter createSearchAdapter() {
		return onCreateUserAdapter();
	}
	
	@Override
	public HashMap<String, String> buildSearchValues(String key) {
		HashMap<String, String> values = new HashMap<String, String>();
		onBuildHttpValues(values);
		return values;
	}
	
	/** The values every request of the screen sends (those of its HttpParamActivityPlugins). */
	public void onBuildHttpValues(HashMap<String, String> values){
		WUtils.buildHttpValuesByPlugin(this, values);
	}
	
	/** The width of a level that has a level beside it. */
	protected int initLeftWidth(){
		return SystemUtils.dipToPixel(this, 110);
	}
	
	public void setNoResultTextId(int resId){
		mNoResultTextId = resId;
	}
	
	protected BaseUserAdapter onCreateUserAdapter(){
		return new MultiChooseUserAdapter(this);
	}
	
	/** Called for a level's new adapter, before it shows. */
	protected void onInitBaseUserAdapter(String departId,BaseUserAdapter adapter){
	}
	
	public List<LevelInfo> getLevelInfos(){
		return mLevelInfos;
	}
	
	public LevelInfo getLastLevel(){
		return mLevelInfos.size() == 0 ? null : mLevelInfos.get(mLevelInfos.size() - 1);
	}
	
	/**
	 * The level that lists the item (by its parent department), or null.
	 */
	public LevelInfo findLevel(BaseUser item){
		String parentId = item.mParent == null ? null : item.mParent.getId();
		for(LevelInfo li : mLevelInfos){
			if(TextUtils.equals(li.mDepartId, parentId)){
				return li;
			}
		}
		return null;
	}
	
	public boolean isRootLevel(String departId){
		return TextUtils.isEmpty(departId);
	}
	
	/**
	 * Opens the level of a department (null: the root) after the last one and loads it.
	 */
	protected void addLevel(BaseUser parent){
		final LevelInfo li = new LevelInfo(parent);
		li.mAdapter = onCreateUserAdapter();
		onInitBaseUserAdapter(li.mDepartId, li.mAdapter);
		li.mListView = new ListView(this);
		li.mListView.setCacheColorHint(0);
		li.mListView.setOnItemClickListener(this);
		BaseAdapter adapter = onCreateLevelAdapter(li);
		for(LevelAdapterModificationPlugin p : getPlugins(LevelAdapterModificationPlugin.class)){
			adapter = p.onModificationLevelAdapter(li, adapter);
		}
		li.mListView.setAdapter(adapter);
		mLevelInfos.add(li);
		mViewLevels.addView(li.mListView);
		updateLevelWidths();
		onLevelCountChanged();
		
		HashMap<String, String> values = new HashMap<String, String>();
		onBuildHttpValues(values);
		pushEvent(onGetExcuteEventCode(), li.mDepartId == null ? "" : li.mDepartId, values);
	}
	
	/** The adapter a level's list shows: its user adapter, or one around it. */
	protected BaseAdapter onCreateLevelAdapter(LevelInfo li){
		return li.mAdapter;
	}
	
	/**
	 * Closes every level and loads the root again.
	 */
	public void reloadLevels(){
		mLevelInfos.clear();
		mViewLevels.removeAllViews();
		addLevel(null);
	}
	
	/**
	 * Closes the last level (the root stays).
	 */
	public void requestAnimateRemoveLastLevel(){
		if(mLevelInfos.size() > 1){
			LevelInfo li = mLevelInfos.remove(mLevelInfos.size() - 1);
			mViewLevels.removeView(li.mListView);
			updateLevelWidths();
			onLevelCountChanged();
		}
	}
	
	/**
	 * The last level takes the room left, the one beside it initLeftWidth; earlier ones hide.
	 */
	private void updateLevelWidths(){
		int count = mLevelInfos.size();
		for(int i = 0;i < count;++i){
			ListView lv = mLevelInfos.get(i).mListView;
			LinearLayout.LayoutParams lp;
			if(i == count - 1){
				lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
			}else{
				lp = new LinearLayout.LayoutParams(initLeftWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
			}
			lv.setLayoutParams(lp);
			lv.setVisibility(i >= count - 2 ? View.VISIBLE : View.GONE);
		}
		updateNoResult();
	}
	
	protected void onLevelCountChanged(){
		for(LevelCountPlugin p : getPlugins(LevelCountPlugin.class)){
			p.onLevelCountChanged();
		}
	}
	
	private void updateNoResult(){
		LevelInfo li = getLastLevel();
		boolean bEmpty = li != null && li.mLoaded && li.mAdapter.getCount() == 0 && mNoResultTextId != 0;
		if(bEmpty){
			mTextViewNoResult.setText(mNoResultTextId);
		}
		mTextViewNoResult.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(onGetExcuteEventCode())){
			String departId = (String)event.getParamAtIndex(0);
			for(LevelInfo li : mLevelInfos){
				if(TextUtils.equals(li.mDepartId == null ? "" : li.mDepartId, departId)){
					li.mLoaded = true;
					if(event.isSuccess()){
						List<BaseUser> users = event.findReturnParam(List.class);
						if(users != null){
							for(BaseUser bu : users){
								bu.mParent = li.mParent;
							}
							Collection<BaseUser> items = new ArrayList<BaseUser>(users);
							for(FilterItemsPlugin<BaseUser> p : getPlugins(FilterItemsPlugin.class)){
								items = p.onFilterItems(items);
							}
							updateAdapter(li.mDepartId, li.mAdapter, items);
						}
					}
					break;
				}
			}
			updateNoResult();
		}
	}
	
	/** Fills a level's adapter with the items loaded for its department. */
	protected <T extends BaseUser> void updateAdapter(String departId,BaseUserAdapter adapter,Collection<T> users){
		adapter.replaceAll(users);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof BaseUser){
			for(LevelInfo li : mLevelInfos){
				if(li.mListView == parent){
					onItemClicked(li.mAdapter, (BaseUser)item);
					return;
				}
			}
		}
	}
	
	/**
	 * The same, for subclasses that list the horizontal lists' listener among their interfaces.
	 */
	public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item instanceof BaseUser){
			for(LevelInfo li : mLevelInfos){
				if((Object)li.mListView == parent){
					onItemClicked(li.mAdapter, (BaseUser)item);
					return;
				}
			}
		}
	}
	
	/**
	 * A department opens its level (the levels after the tapped one's close first); a user is
	 * chosen (toggled when several can be chosen), or opens its profile outside choose mode.
	 */
	protected void onItemClicked(BaseUserAdapter adapter,BaseUser user){
		if(user.isDept()){
			// the levels after the one that lists the department close, its own level opens
			LevelInfo li = null;
			for(LevelInfo l : mLevelInfos){
				if(l.mAdapter == adapter){
					li = l;
				}
			}
			if(li != null){
				while(getLastLevel() != li){
					LevelInfo last = mLevelInfos.remove(mLevelInfos.size() - 1);
					mViewLevels.removeView(last.mListView);
				}
				li.mAdapter.setSelectItem(user);
			}
			addLevel(user);
		}else if(WUtils.checkChooseUserFilter(this, user)){
			if(isMultiChoose()){
				toggleChooseItem(user);
			}else{
				mChoosePlugin.addChooseItem(user);
				onHandleSingleSelect();
			}
		}
	}
	
	/** A search result was tapped: as a tap on the item in its level. */
	protected void onSearchItemClicked(BaseUser user){
		onItemClicked(null, user);
	}
	
	/** A single choice was made. */
	protected void onHandleSingleSelect(){
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnOK){
			onOKBtnClick(v);
		}else if(v.getTag() instanceof BaseUser){
			// the check area of a row
			toggleChooseItem((BaseUser)v.getTag());
		}else{
			super.onClick(v);
		}
	}
	
	protected void onOKBtnClick(View v){
	}
	
	@Override
	public void onBackPressed() {
		if(mLevelInfos.size() > 1){
			requestAnimateRemoveLastLevel();
		}else{
			super.onBackPressed();
		}
	}
	
	public void toggleChooseItem(BaseUser user){
		mChoosePlugin.toggleChooseItem(user);
	}
	
	public void addChooseItem(BaseUser user){
		mChoosePlugin.addChooseItem(user);
	}
	
	public boolean isChooseItem(BaseUser user){
		return mChoosePlugin.isChooseItem(user);
	}
	
	public Collection<BaseUser> getChooseItems(){
		return mChoosePlugin.getChooseItems();
	}
	
	public int getChooseItemCount(){
		return mChoosePlugin.getChooseCount();
	}
	
	public void invalidateListViews(){
		for(LevelInfo li : mLevelInfos){
			li.mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Takes the choices the caller passed (a DataContext under "data" whose object is the chosen
	 * users, or one user).
	 */
	@SuppressWarnings("unchecked")
	protected void handleInputData(){
		Object o = getIntent().getSerializableExtra("data");
		if(o instanceof DataContext){
			Object object = ((DataContext)o).object;
			if(object instanceof Collection){
				for(Object item : (Collection<Object>)object){
					if(item instanceof BaseUser){
						mChoosePlugin.addChooseItem((BaseUser)item);
					}
				}
			}else if(object instanceof BaseUser){
				mChoosePlugin.addChooseItem((BaseUser)object);
			}
		}
	}
	
	/**
	 * Returns the choices as the result and closes.
	 */
	protected void handleChooseResult(){
		Collection<BaseUser> users = getChooseItems();
		StringBuffer ids = new StringBuffer();
		StringBuffer names = new StringBuffer();
		ArrayList<BaseUser> list = new ArrayList<BaseUser>();
		for(BaseUser bu : users){
			if(ids.length() > 0){
				ids.append(",");
				names.append(",");
			}
			ids.append(bu.getId());
			names.append(bu.getName());
			list.add(bu);
		}
		DataContext result;
		if(!isMultiChoose() && list.size() == 1){
			result = new DataContext(list.get(0).getId(), list.get(0).getName(), list.get(0));
		}else{
			result = new DataContext(ids.toString(), names.toString(), list);
		}
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Returns the choices and closes; with handleNoItem as handleChooseResultWithHandleNoItem.
	 */
	protected void buildResultDatasAndFinish(boolean handleNoItem){
		if(handleNoItem){
			handleChooseResultWithHandleNoItem();
		}else{
			handleChooseResult();
		}
	}
	
	/**
	 * As handleChooseResult; the no-item ("none") returns an empty id with its name.
	 */
	protected void handleChooseResultWithHandleNoItem(){
		if(mChoosePlugin.hasNoItem()){
			BaseUser bu = getChooseItems().iterator().next();
			Intent data = new Intent();
			data.putExtra("result", new DataContext("", bu.getName()));
			setResult(RESULT_OK, data);
			finish();
		}else{
			handleChooseResult();
		}
	}
	
	public boolean isChooseBarImageMode(){
		return false;
	}
	
	@Override
	public boolean isMultiChoose() {
		return getIntent().getBooleanExtra("multichoose", false);
	}
	
	@Override
	public boolean isDepartSelectable() {
		return getIntent().getBooleanExtra("departselect", false);
	}
	
	@Override
	public boolean isNoItem(BaseUser bu) {
		return false;
	}
	
	@Override
	public boolean isParentEquals(BaseUser data1, BaseUser data2) {
		return data1.isDept() && data2.isDept() && TextUtils.equals(data1.getId(), data2.getId());
	}
	
	@Override
	public BaseUser getParent(BaseUser data) {
		return data.mParent;
	}
	
	@Override
	public Collection<BaseUser> getBrothers(BaseUser data) {
		LevelInfo li = findLevel(data);
		return li == null ? null : li.mAdapter.getAllItem();
	}
}
