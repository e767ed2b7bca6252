/*
 * Wires a BaseActivity to a PullToRefreshPlugin: onCreate makes this activity the plugin's adapter
 * creator and its refresh, load-more, status and click listener, lets InitPullToRefreshPlugins
 * adjust it, then registers it. onPostCreate starts the first refresh when allowed. Most public
 * methods forward to the plugin; the load and status callbacks are empty hooks for subclasses.
 */
package com.garbenor.common.pulltorefresh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.library.R;

/**
 * An activity around one pull-to-refresh list. It makes the list's adapter (onCreateAdapter),
 * pushes the events of a refresh (onPullDownToRefresh) and of the next page (onStartLoadMore)
 * and hears of their ends; the list loads once when the activity is created.
 */
public abstract class PullToRefreshActivity extends BaseActivity implements 
										PullToRefreshPlugin.PullToRefreshListener,
										PullToRefreshPlugin.PullToRefeshStatusListener,
										AdapterCreator,
										XEndlessAdapter.OnLoadMoreListener,
										AdapterView.OnItemClickListener,
										GridAdapterWrapper.OnGridItemClickListener{
	
	/**
	 * Hears of the pull-to-refresh plugin before it makes the adapters, to change its settings.
	 */
	public static interface InitPullToRefreshPlugin extends ActivityBasePlugin{
		public void onInitPullToRefreshPlugin(PullToRefreshPlugin<?> plugin);
	}
	
	/** Made at construction, so that a subclass may set it up before calling super.onCreate. */
	protected PullToRefreshPlugin<BaseActivity> mPullToRefreshPlugin = onCreatePullToRefreshPlugin();
	
	/**
	 * Read in onPostCreate; it matters only when a refresh runs at creation.
	 */
	private boolean mIsHideViewFirstLoad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter creator and listeners are set before registerPlugin, so they are in place
		// when the plugin attaches and builds its adapters.
		mPullToRefreshPlugin.setAdapterCreator(this)
							.setPullToRefreshListener(this)
							.setOnLoadMoreListener(this)
							.addPullToRefreshStatusListener(this)
							.setOnItemClickListener(this);
		// Runs before registration, so init plugins can change settings such as the create-refresh
		// flag first.
		onInitPullToRefreshPlugin();
		registerPlugin(mPullToRefreshPlugin);
		// mTextViewTitle may be absent; a title tap scrolls the list to the top unless the plugin
		// turned that off.
		if(mTextViewTitle != null){
			mTextViewTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPullToRefreshPlugin.scrollToFirstItem();
				}
			});
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_refreshview;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(mPullToRefreshPlugin.isCreateRefresh()){
			// The list stays invisible until ShowViewOnFirstLoadPlugin sees the plugin complete
			// its refresh.
			if(mIsHideViewFirstLoad && getRefreshView() != null){
				getRefreshView().setVisibility(View.INVISIBLE);
				registerPlugin(new ShowViewOnFirstLoadPlugin());
			}
			startRefresh();
		}
	}
	
	/**
	 * Called from a field initializer, before a subclass's own fields are set, so an override must
	 * not rely on them.
	 */
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin(){
		return new XPullToRefreshPlugin<BaseActivity>();
	}
	
	/**
	 * Called before the plugin makes the adapters; tells the InitPullToRefreshPlugins.
	 */
	protected void onInitPullToRefreshPlugin(){
		for(InitPullToRefreshPlugin p : getPlugins(InitPullToRefreshPlugin.class)){
			p.onInitPullToRefreshPlugin(mPullToRefreshPlugin);
		}
	}
	
	public PullToRefreshPlugin<BaseActivity> getPullToRefreshPlugin(){
		return mPullToRefreshPlugin;
	}
	
	// ----- adapters -----

	@Override
	public ListAdapter onCreateAdapter() {
		return new SectionAdapter();
	}

	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter wrapped) {
		return new XEndlessAdapter(this, wrapped);
	}

	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter wrap) {
		return null;
	}
	
	public XEndlessAdapter getEndlessAdapter(){
		return mPullToRefreshPlugin.getEndlessAdapter();
	}
	
	public ListView getListView(){
		return mPullToRefreshPlugin.getListView();
	}
	
	public View getRefreshView(){
		return mPullToRefreshPlugin.getRefreshView();
	}
	
	public void setSelection(int pos){
		mPullToRefreshPlugin.setSelection(pos);
	}
	
	public void invalidateViews(){
		mPullToRefreshPlugin.invalidateViews();
	}
	
	public void setAdapter(ListAdapter adapter){
		mPullToRefreshPlugin.setAdapter(adapter);
	}
	
	/**
	 * Gives the list view the plugin's adapter again, after setAdapter.
	 */
	public void resetAdapter(){
		mPullToRefreshPlugin.resetAdapter();
	}
	
	// ----- loading -----
	
	@Override
	public void onPullDownToRefresh() {
	}

	@Override
	public void onPullUpToRefresh() {
	}
	
	/**
	 * A subclass pushes the next page here with pushEventLoad, which appends the last page's
	 * pagination.
	 */
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
	}
	
	/**
	 * Pushed without a progress dialog and counted into the running refresh, which completes only
	 * when every such event has ended.
	 */
	public Event pushEventRefresh(String code,Object... params){
		return mPullToRefreshPlugin.pushEventRefresh(code, params);
	}
	
	public Event pushEventRefresh(int code,Object... params){
		return pushEventRefresh(String.valueOf(code), params);
	}
	
	public Event pushEventLoad(String code,Object... params){
		// Cancels any earlier page load first; the last pagination and its offset go after the
		// params.
		return mPullToRefreshPlugin.pushEventLoad(code, params);
	}
	
	public void startRefresh(){
		mPullToRefreshPlugin.startRefresh();
	}
	
	public void startRefreshCancelPre(){
		mPullToRefreshPlugin.startRefreshCancelPre();
	}
	
	public void completeRefresh(){
		// Ends the refreshing state at once, so refresh events still running no longer trigger
		// onRefreshEventEnd.
		mPullToRefreshPlugin.completeRefresh();
	}
	
	public void cancelRefresh(){
		mPullToRefreshPlugin.cancelRefresh();
	}
	
	public void disableRefresh(){
		mPullToRefreshPlugin.disableRefresh();
	}
	
	public void enableRefresh(){
		mPullToRefreshPlugin.enableRefresh();
	}
	
	public void setIsCreateRefresh(boolean b){
		mPullToRefreshPlugin.setIsCreateRefresh(b);
	}
	
	/**
	 * Keeps the list hidden until the first refresh ended.
	 */
	public void setIsHideViewFirstLoad(boolean b){
		mIsHideViewFirstLoad = b;
	}

	/**
	 * Hook called once all events of a refresh ended, before the refreshing state ends and the
	 * no-result check runs.
	 */
	@Override
	public void onRefreshEventEnd(Event event) {
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
	}

	@Override
	public void onBottomLoadEventEnd(Event event) {
	}

	@Override
	public void onPullUpLoadEventEnd(Event event) {
	}
	
	// ----- no result -----
	
	public void checkNoResult(){
		// Does nothing while the first refresh is still loading; otherwise the content adapter's
		// count, or an AdapterEmptyChecker, decides.
		mPullToRefreshPlugin.checkNoResult();
	}
	
	public void setNoResultText(CharSequence text){
		mPullToRefreshPlugin.setNoResultText(text);
	}
	
	public void setNoResultTextId(int textId){
		setNoResultText(getString(textId));
	}
	
	public void showNoResultView(){
		mPullToRefreshPlugin.showNoResultView();
	}
	
	public void hideNoResultView(){
		mPullToRefreshPlugin.hideNoResultView();
	}
	
	public void showFailView(){
		mPullToRefreshPlugin.showFailView();
	}
	
	public void hideFailView(){
		mPullToRefreshPlugin.hideFailView();
	}
	
	// ----- clicks -----

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(parent, parent.getItemAtPosition(position), view);
	}
	
	/**
	 * The OnItemClickPlugins hear of the click first, until one handles it.
	 */
	public void onItemClick(AdapterView<?> parent,Object item,View view){
		// The first plugin returning true stops the rest; when none does, the activity itself does
		// nothing.
		for(OnItemClickPlugin p : getPlugins(OnItemClickPlugin.class)){
			if(p.onItemClicked(parent, item, view)){
				break;
			}
		}
	}
	
	/**
	 * A click on a cell of a grid row counts as a click on the cell's item.
	 */
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		// The grid wrapper's position indexes its wrapped adapter, so the item comes from there.
		onItemClick(getListView(), gaw.getWrappedAdapter().getItem(position), v);
	}
	
	private class ShowViewOnFirstLoadPlugin extends ActivityPlugin<BaseActivity> 
						implements PullToRefreshPlugin.PullToRefreshCompletePlugin{
		@Override
		public void onPullToRefreshCompleted(PullToRefreshPlugin<?> plugin) {
			// Ignores completions from other plugins and unregisters itself, so it fires only
			// once.
			if(plugin == mPullToRefreshPlugin){
				getRefreshView().setVisibility(View.VISIBLE);
				removePlugin(this);
			}
		}
	}

	/**
	 * Subclasses whose plugins sync with the list (ListItemActivity) say so.
	 */
	public boolean isSyncPlugin(){
		return false;
	}
}
