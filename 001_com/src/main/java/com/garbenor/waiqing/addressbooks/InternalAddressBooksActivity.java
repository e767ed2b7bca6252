/*
 * Shows the internal address book as a list with two parts: a section of top entries, then
 * letter-sorted contacts fetched over HTTP, plus either one "group" row or every IM group adapter.
 * In normal mode the top entries are the organization row, rows made by registered
 * AddressBookTopItemPlugin managers and adapters from AddressBookAdapterPlugin managers. In choose
 * mode (WUtils.isChoose) only activity plugins add top entries, and the handler interfaces
 * declared here decide what the contact adapter is and what clicks do. Long-pressing a contact
 * opens a delete popup, and the popup's content-view tag holds that contact until its delete row
 * is clicked.
 */
package com.garbenor.waiqing.addressbooks;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.OnItemLongClickPlugin;
import com.garbenor.common.pulltorefresh.OnItemLongClickPluginListener;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.adapter.wrapper.LetterSortInterfaceTopWrapper;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class InternalAddressBooksActivity extends BaseAddressBooksActivity<InternalAddressBooksActivity.Adb> 
	implements OnItemLongClickPlugin, TextWatcher{

	public static class ViewHolder{
		@ViewInject(idString="viewBg")
		public View mViewBg;
		@ViewInject(idString="ivAvatar")
		public ImageView mImageViewAvatar;
		@ViewInject(idString="ivCheck")
		public ImageView mImageViewCheck;
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
	}
	
	/**
	 * Contact entry; the one-argument constructor also uses the id as the display name, as the
	 * "group" placeholder row does.
	 */
	public static class Adb extends BaseAdb{

		private static final long serialVersionUID = 1L;
		
		public Adb(String id,String name){
			super(id);
			setName(name);
		}
		
		public Adb(String id){
			super(id);
			setName(id);
		}
	}
	
	public static class AdbAdapter extends BaseAdbAdapter<Adb>{
		
		/**
		 * Starts false, so avatars stay hidden until setShowAvatar(true) is called.
		 */
		private boolean	mShowAvatar;

		public void setShowAvatar(boolean bShow){
			// Refreshes only on a real change, so repeated calls with the same value cost no
			// redraw.
			if(mShowAvatar != bShow){
				mShowAvatar = bShow;
				notifyDataSetChanged();
			}
		}
		
		@Override
		protected View getAdbView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows get a ViewHolder stored in the view tag and recycled rows reuse it; the
			// check icon is hidden once at inflation because this adapter never shows it.
			if(convertView == null){
				convertView =  SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_internal_adb);
				vh = new ViewHolder();
				FinalActivity.initInjectedView(vh, convertView);
				vh.mImageViewCheck.setVisibility(View.GONE);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}

			Adb adb = (Adb) getItem(position);
			updateView(vh,adb);
			return convertView;
		}
		
		/**
		 * Subclasses override this to change how a row looks; GroupAdapter ignores the item's own
		 * name and avatar.
		 */
		protected void updateView(ViewHolder vh,Adb adb){
			if(mShowAvatar){
				vh.mImageViewAvatar.setVisibility(View.VISIBLE);
				XApplication.setBitmap(vh.mImageViewAvatar, adb.avatar, R.drawable.avatar_user);
			}else{
				vh.mImageViewAvatar.setVisibility(View.GONE);
			}
			vh.mTextViewName.setText(adb.getName());
		}
	}
	
	public static class Plugin{
		public int icon;
		public String name;
		public Plugin(int icon,String name){
			this.icon = icon;
			this.name = name;
		}
	}
	
	/**
	 * Adapter for the top entries; each row shows an optional icon and a name.
	 */
	public static class PluginAdapter extends HideableSetAdapter<Plugin>{

		public boolean mShowArrow;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_plugin);
				// Arrow visibility is set only when a row is inflated, so changing mShowArrow
				// afterwards affects only newly inflated rows.
				if(mShowArrow){
					convertView.findViewById(R.id.ivArrow).setVisibility(View.VISIBLE);
				}
			}
			Plugin p = (Plugin) getItem(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.ivIcon);
			TextView tv = (TextView) convertView.findViewById(R.id.tvName);
			// An icon of 0 means no icon; visibility is set both ways so a recycled row doesn't
			// keep an old image.
			if(p.icon == 0){
				iv.setVisibility(View.GONE);
			}else{
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(p.icon);
			}
			tv.setText(p.name);
			return convertView;
		}
		
		/**
		 * onPluginClicked recognizes this row by its icon resource, not by its name.
		 */
		public void addOrgPlugin(){
			addItem(new Plugin(R.drawable.default_contacts_organization, WUtils.getString(R.string.company_org)));
		}
	}
	
	/**
	 * Plugin hooks looked up through getPlugins; the first handler that returns a non-null adapter
	 * supplies the contact adapter.
	 */
	public static interface AdbAdapterCreateHandler extends ActivityBasePlugin{
		public AdbAdapter onCreateAdbAdapter();
	}

	public static interface AddPluginHandler extends ActivityBasePlugin{
		public void onAddPlugin(PluginAdapter adapter);
	}
	
	/**
	 * Returning true stops later handlers from seeing the same click.
	 */
	public static interface PluginClickHandler extends ActivityBasePlugin{
		public boolean onHandlePluginClicked(Plugin plugin);
	}
	
	public static interface AdbClickHandler extends ActivityBasePlugin{
		public void onHandleAdbClicked(Adb adb);
	}
	
	/**
	 * JSON key of the contact array in the InternalAddressBooks response read by GetRunner.
	 */
	public static String ListKey = "list";
	/**
	 * When true, onAddSection adds every IM group adapter to the sorted list instead of the single
	 * "group" row.
	 */
	public static boolean ShowAllGroup = false;
	
	private PluginAdapter mPluginAdapter;
	private PopupWindow mPopupWindow;
	private EditText mEditText;
	private SimpleAdapterEmptyChecker mAdapterEmptyChecker;
	/**
	 * Maps a top entry's display name to the manager that created it, so a later manager with the
	 * same name replaces an earlier one; stays null if no manager adds an entry.
	 */
	private HashMap<String, AddressBookTopItemPlugin> mMapIdToItemPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPullToRefreshPlugin.setOnItemLongClickListener(new OnItemLongClickPluginListener(this));
		// The checker is created in onAddSection; the contact adapter is added so the empty state
		// takes it into account as well.
		if(mAdapterEmptyChecker != null){
			mAdapterEmptyChecker.addCheckAdapter(mAdbAdapter);
			mPullToRefreshPlugin.setAdapterEmptyChecker(mAdapterEmptyChecker);
		}
		// In choose mode the search bar filters the sorted list in place and mBtnAdapter is
		// hidden; otherwise the search bar is hidden.
		if(WUtils.isChoose(this)){
			mEditText = (EditText) findViewById(R.id.etSearch);
			mEditText.addTextChangedListener(this);
			
			mBtnAdapter.setIsShow(false);
		}else{
			WUtils.hideView(this, R.id.viewSearchBar);
		}
		
		mEventManager.registerEventRunner(URLUtils.InternalAddressBooks, new GetRunner());
		registerPlugin(this);
		
		mEventManager.registerEventRunner(URLUtils.DeleteAddressBooks, new DeleteInternalAdbRunner());
		
		addAndManageEventListener(URLUtils.AddAddressBooks);
		registerActivityEventHandlerEx(URLUtils.DeleteAddressBooks, new DeleteItemActivityEventHandler(mAdbAdapter));
	}

	@Override
	protected void onAddSection(SectionAdapter sectionAdapter) {
		super.onAddSection(sectionAdapter);
		mPluginAdapter = new PluginAdapter();
		mAdapterEmptyChecker = new SimpleAdapterEmptyChecker(mPluginAdapter);
		// Choose mode adds only the entries from AddPluginHandler plugins, with no organization
		// row, no manager rows and no group rows.
		if(WUtils.isChoose(this)){
			for(AddPluginHandler h : getPlugins(AddPluginHandler.class)){
				h.onAddPlugin(mPluginAdapter);
			}
			sectionAdapter.addSection(mPluginAdapter);
		}else{
			mPluginAdapter.addOrgPlugin();
			for(AddressBookTopItemPlugin plugin : XApplication.getManagers(AddressBookTopItemPlugin.class)){
				Plugin p = plugin.onCreateAddressBookPluginItem(this);
				if(p != null){
					if(mMapIdToItemPlugin == null){
						mMapIdToItemPlugin = new HashMap<String, AddressBookTopItemPlugin>();
					}
					mMapIdToItemPlugin.put(p.name, plugin);
					mPluginAdapter.addItem(p);
				}
			}
			sectionAdapter.addSection(mPluginAdapter);
			for(AddressBookAdapterPlugin plugin : XApplication.getManagers(AddressBookAdapterPlugin.class)){
				BaseAdapter adapter = plugin.onCreatePluginAdapter(this);
				if(adapter != null){
					// Adapters that can be letter-sorted are merged into the sorted contact list;
					// any other adapter becomes its own section below the top entries.
					if(adapter instanceof LetterSortAdpaterWrapper.LetterSortInterface){
						mLetterSortAdapter.addAdapter((LetterSortAdpaterWrapper.LetterSortInterface)adapter);
					}else{
						sectionAdapter.addSection(adapter);
					}
				}
			}
			if(ShowAllGroup){
				IMGroupActivityPlugin ap = new IMGroupActivityPlugin();
				for(SetBaseAdapter<?> adapter : ap.getAdapters()){
					// Each group adapter is wrapped so it sits in the top part of the sorted list,
					// and the empty checker counts it too.
					mLetterSortAdapter.addAdapter(new LetterSortInterfaceTopWrapper(adapter));
					mAdapterEmptyChecker.addCheckAdapter(adapter);
				}
				registerPlugin(ap);
			}else{
				// Placeholder row with id "group"; onItemClick opens IMGroupActivity for it and a
				// long press shows no popup.
				AdbAdapter adapter = new GroupAdapter();
				Adb adb = new Adb("group");
				adapter.addItem(adb);
				mLetterSortAdapter.addAdapter(adapter);
			}
			mLetterSortAdapter.setTopName(getString(R.string.groups));
		}
	}
	
	public PluginAdapter getPluginAdapter(){
		return mPluginAdapter;
	}
	
	@Override
	public String getLoadEventCode() {
		return URLUtils.InternalAddressBooks;
	}
	
	/**
	 * Posts with no parameters, parses the array under ListKey into Adb objects and returns that
	 * list as the event's only return value; it is static so the search screen can reuse it.
	 */
	static class GetRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, URLUtils.InternalAddressBooks, null);
			List<Adb> adbs = JsonParseUtils.parseArrays(jo, ListKey, Adb.class);
			PinyinUtils.getFirstSpell(WUtils.getString(R.string.app_name));
			event.addReturnParam(adbs);
			event.setSuccess(true);
		}
	}
	
	@Override
	protected SetBaseAdapter<Adb> onCreateSetAdapter() {
		AdbAdapter adapter;
		// The first handler that returns a non-null adapter wins; if none does, the default
		// AdbAdapter is used.
		for(AdbAdapterCreateHandler h : getPlugins(AdbAdapterCreateHandler.class)){
			adapter = h.onCreateAdbAdapter();
			if(adapter != null){
				return adapter;
			}
		}
		return new AdbAdapter();
	}

	public AdbAdapter getAdbAdapter(){
		return (AdbAdapter) mAdbAdapter;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnAdd){
			Bundle b = new Bundle();
			b.putBoolean("hide_self", true);
			SystemUtils.launchActivity(this, AddContactFromOrgActivity.class,b);
		}else if(id == R.id.btnSearch){
			// Passes a copy of the current contacts, so the search screen can start without a
			// reload.
			InternalAddressBooksSearchActivity.launch(this, new ArrayList<Adb>(mAdbAdapter.getAllItem()));
		}else if(id == R.id.viewAdd){
			// Tag set in onItemLongClicked to the contact that was long-pressed; its id is sent
			// with the delete event.
			Object adb = mPopupWindow.getContentView().getTag();
			pushEvent(URLUtils.DeleteAddressBooks, ((Adb)adb).getId());
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Plugin){
			Plugin p = (Plugin) item;
			onPluginClicked(p);
		}else if(item instanceof Adb){
			Adb adb = (Adb) item;
			// The "group" placeholder opens the group list instead of a contact.
			if("group".equals(adb.getId())){
				SystemUtils.launchActivity(this, IMGroupActivity.class);
			}else{
				onAdbClicked(adb);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit and filters the sorted list by the trimmed search text.
		mLetterSortAdapter.setFilterKey(SystemUtils.getTrimText(mEditText));
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	protected void onPluginClicked(Plugin p){
		// In choose mode handlers run in order until one returns true, and the method returns even
		// if none handles the click.
		if(WUtils.isChoose(this)){
			for(PluginClickHandler h : getPlugins(PluginClickHandler.class)){
				if(h.onHandlePluginClicked(p)){
					break;
				}
			}
			return;
		}
		// Outside choose mode the manager that created the entry gets the click first; the
		// organization row is matched by icon only when no manager claims the entry.
		if(mMapIdToItemPlugin != null){
			AddressBookTopItemPlugin plugin = mMapIdToItemPlugin.get(p.name);
			if(plugin != null){
				plugin.onAddressBookPluginClicked(this, p);
				return;
			}
		}
		if(p.icon == R.drawable.default_contacts_organization){
			SystemUtils.launchActivity(this, OrgActivity.class);
		}
	}
	
	protected void onAdbClicked(Adb adb){
		// Unlike plugin clicks, every AdbClickHandler gets the contact, not just the first.
		if(WUtils.isChoose(this)){
			for(AdbClickHandler h : getPlugins(AdbClickHandler.class)){
				h.onHandleAdbClicked(adb);
			}
			return;
		}
		SystemUtils.launchIDActivity(this, UserDetailActivity.class, adb.getId());
	}
	
	@Override
	public boolean onItemLongClicked(AdapterView<?> parent, Object item, View view) {
		// Any Adb long-press counts as handled, including the group row, which shows no popup.
		boolean handle = false;
		if(item instanceof Adb){
			handle = true;
			Adb adb = (Adb) item;
			if(!"group".equals(adb.getId())){
				// The popup is built once and reused; only its tag changes between long-presses.
				if(mPopupWindow == null){
					mPopupWindow = WUtils.createPopupWindow(this, R.layout.common_popup, 
						SystemUtils.dipToPixel(this, 100), SystemUtils.dipToPixel(this, 52));
					TextView tv = (TextView) mPopupWindow.getContentView().findViewById(R.id.tvAdd);
					tv.setText(R.string.delete);
					mPopupWindow.getContentView().findViewById(R.id.viewAdd).setOnClickListener(this);
				}
				mPopupWindow.getContentView().setTag(adb);
				SystemUtils.showPopupWindowByListItem(mPopupWindow, getListView(), view);
			}
		}
		return handle;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A successful AddAddressBooks event appends the returned contacts to the contact adapter.
		if(event.isEventCode(URLUtils.AddAddressBooks)){
			if(event.isSuccess()){
				List<Adb> adbs = event.findReturnParam(List.class);
				mAdbAdapter.addAll(adbs);
			}
		}
	}
	
	/**
	 * Always shows the groups label and group avatar whatever the item holds, and reports every
	 * position as a top row.
	 */
	private static class GroupAdapter extends AdbAdapter{

		@Override
		protected void updateView(ViewHolder vh, Adb adb) {
			vh.mTextViewName.setText(WUtils.getString(R.string.groups));
			vh.mImageViewAvatar.setImageResource(R.drawable.default_avatar_group);
		}

		@Override
		public boolean isTop(int position) {
			return true;
		}
		
	}
}
