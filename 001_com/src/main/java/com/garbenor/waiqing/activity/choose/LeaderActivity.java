/*
 * Shows a list of leaders loaded from "/index/leader" and returns the one the user taps as a
 * DataContext result. Pull-down refresh sends fun_id plus the caller's input HTTP values, and a
 * successful load replaces the list. When the "add_org" extra is true, the screen adds a row for
 * choosing from the organisation, a sticky leader-list header, org search and fast search;
 * otherwise the search views are hidden. Choosing from the organisation opens OrgActivity for a
 * result and forwards what it returns.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.SimpleFrameLayoutContentStatusViewProvider;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.addressbooks.OrgHttpParamActivityPlugin;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.FastSearchPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.SearchPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

public class LeaderActivity extends PullToRefreshActivity implements SearchPlugin.SearchInterface{

	private BaseUserAdapter mAdapter;
	private SearchPlugin mSearchPlugin;
	/**
	 * Request code for the OrgActivity launch, matched in onActivityResult.
	 */
	private int mRequestCodeChooseFromOrg = 150;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.no_result_leader);
		
		// A choice passed in is preselected; this uses mAdapter, so the adapter must exist by the
		// time onCreate reaches here.
		DataContext result = WUtils.getInputFindResult(this);
    	if(result != null){
    		onHandleInput(result);
    	}
    	
    	// The runner reads the list under the "leader" JSON key.
    	mEventManager.registerEventRunner("/index/leader", 
				new SimpleGetListRunner("/index/leader",BaseUser.class).jsonListKey("leader"));
    	
    	if(addOrg()){
			// Org search needs a content status view over viewContent and its own search event
			// runner.
			mPullToRefreshPlugin.setContentStatusViewProvider(new SimpleFrameLayoutContentStatusViewProvider(
					(FrameLayout) findViewById(R.id.viewContent)));
			mSearchPlugin = new SearchPlugin(this)
					.setOnItemClickListener(this);
			registerPlugin(mSearchPlugin);
			registerPlugin(new OrgHttpParamActivityPlugin());
			
			mSearchPlugin.getContentStatusViewProvider().setNoResultText(getString(R.string.org_no_result));
			
			mEventManager.registerEventRunner(getSearchEventCode(),new OrgActivity.SearchRunner());
			
			EditText et = (EditText) findViewById(R.id.etSearch);
			et.setHint(R.string.org_search_hint);
			registerPlugin(new FastSearchPlugin(this, et));
		}else{
			WUtils.hideView(this, R.id.viewSearch);
			WUtils.hideView(this, R.id.viewSearchBar);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		// Title precedence: "title", then "name", then "id".
		if(getIntent().hasExtra("title")){
			ba.mTitleText = getIntent().getStringExtra("title");
		}else if(getIntent().hasExtra("name")){
			ba.mTitleText = getIntent().getStringExtra("name");
		}else{
			ba.mTitleText = getIntent().getStringExtra("id");
		}
		ba.mActivityLayoutId = R.layout.activity_leader;
	}
	
	@Override
    public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		
		// Section order is the org row, then the header, then the leader list; without add_org
		// only the list is added.
		if(addOrg()){
			InternalAddressBooksActivity.PluginAdapter pluginAdapter = new InternalAddressBooksActivity.PluginAdapter();
			pluginAdapter.mShowArrow = true;
			pluginAdapter.addItem(new InternalAddressBooksActivity.Plugin(0, getString(R.string.launch_groupchat_choose_from_org)));
			sa.addSection(pluginAdapter);
			
			sa.addSection(new LeaderTabAdapter());
		}
		
		mAdapter = createAdapter();
		sa.addSection(mAdapter);
		return sa;
    }
	
	public BaseUserAdapter createAdapter(){
		BaseUserAdapter ada = new BaseUserAdapter();
		// Ids from the "disable_ids" extra are handed to the adapter.
		ada.addDisableIds(getIntent().getStringArrayListExtra("disable_ids"));
		return ada;
	}
	
	public boolean addOrg(){
		return getIntent().getBooleanExtra("add_org", false);
	}
	
	protected void onHandleInput(DataContext result){
    	BaseUser user = new BaseUser(result.getId());
    	user.setName(result.showString);
    	mAdapter.addSelectItem(user);
    }
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh("/index/leader", buildHttpValues());
	}
	
	protected HashMap<String, String> buildHttpValues(){
		HashMap<String, String> values = new HashMap<String, String>();
		// Input values are added after fun_id, so an input key "fun_id" overwrites it.
		values.put("fun_id", WUtils.getParentFunId(this));
		HashMap<String, String> inputParam = ActivityValueTransfer.getInputHttpMapValue(this);
		values.putAll(inputParam);
		return values;
	}

	@Override
	public BaseUserAdapter createSearchAdapter() {
		BaseUserAdapter adapter = createAdapter();
		DataContext fr = WUtils.getInputFindResult(this);
        if (fr != null) {
        	// Search results preselect the input as an OrgItem rather than a BaseUser.
        	OrgActivity.OrgItem oi = new OrgActivity.OrgItem(fr.getId());
        	oi.setName(fr.showString);
        	adapter.addSelectItem(oi);
        }
		return adapter;
	}

	@Override
	public String getSearchEventCode() {
		return URLUtils.OrgSearch;
	}

	@Override
	public HashMap<String, String> buildSearchValues(String key) {
		return WUtils.buildHttpValuesByPlugin(this);
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			// Only a successful load replaces the list; after a failure the old rows stay.
			mAdapter.replaceAll(event.findReturnParam(List.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		if(item instanceof BaseUser){
			BaseUser bu = (BaseUser) item;
			// A user rejected by WUtils.checkChooseUserFilter is ignored, and the screen stays
			// open.
			if(WUtils.checkChooseUserFilter(this, bu)){
				mAdapter.addSelectItem(bu);
				onHandleResult();
				finish();
			}
		}else if(item instanceof InternalAddressBooksActivity.Plugin){
			Bundle bundle = new Bundle();
			// The org screen gets all of this screen's extras plus choose=true.
			bundle.putAll(getIntent().getExtras());
			bundle.putBoolean("choose", true);
			SystemUtils.launchActivityForResult(this, OrgActivity.class, bundle, mRequestCodeChooseFromOrg);
		}else{
			super.onItemClick(parent, item, view);
		}
	}
	
	protected void onHandleResult(){
		// With nothing selected no result is set here.
		if(mAdapter.getSelectItem() != null){
			Intent data = new Intent();
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				data.putExtras(bundle);
			}
			BaseUser select = mAdapter.getSelectItem();
			// The result carries the selected user's id and name, with the user itself in object.
			DataContext result = new DataContext(select.getId(),
    				select.getName());
			result.object = select;
    	   	data.putExtra("result", result);

    	   	setResult(RESULT_OK, data);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the org request is forwarded; the new reply holds just
		// "result", without this screen's extras.
		if(requestCode == mRequestCodeChooseFromOrg && resultCode == RESULT_OK){
			Intent result = new Intent();
			result.putExtra("result", WUtils.getReturnFindResult(data));
    	   	setResult(RESULT_OK, result);
    	   	finish();
		}
	}
	
	/**
	 * A header section that shows the leader-list label and reports every position as sticky.
	 */
	private static class LeaderTabAdapter extends HideableAdapter implements StickyHeader{

		@Override
		public View getView(int index, View convertView, ViewGroup viewgroup) {
			if(convertView == null){
				convertView = SystemUtils.inflate(viewgroup.getContext(), R.layout.adb_adapter_section);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(R.string.leader_list);
			return convertView;
		}

		@Override
		public boolean isItemViewTypeSticky(int position) {
			return true;
		}

		@Override
		public View getStickyHeaderView(View convertView, int itemViewType,
				int sectionIndex, ViewGroup viewGroup) {
			// The sticky header is built by the same getView, with the section index passed as the
			// position.
			return getView(sectionIndex, convertView, viewGroup);
		}
		
	}

}
