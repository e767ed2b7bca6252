/*
 * Builds two identical rows of tab views from one container layout: one is returned as the normal
 * list item and the other as the sticky header. Every tab added through a TabUIProvider is
 * inflated into both rows under the same id and index, so text, selection and click handling stay
 * in step. Callers set a provider, add every tab, then call initTab; changeTab does nothing until
 * initTab has run. On each change, Hideables registered under the selected tab's id are shown and
 * all others hidden, then the provider and the activity's TabChangePlugins are notified.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.Hideable;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.XTabIndicatorAnimation;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.MultiValueMap;

public class SimpleTabAdapter extends HideableAdapter implements StickyHeader,View.OnClickListener{
	
	/**
	 * Tab layout that SimpleTabUIProvider inflates unless setTabLayoutId is called.
	 */
	private static final int DEFAULT_TAB_LAYOUT_ID = R.layout.common_tab_textview;
	
	private BaseActivity mContext;
	
	private TabUIProvider mTabUIProvider;
	
	private LinearLayout mContainerView;
	private View mConvertView;
	
	private LinearLayout mStickyContainerView;
	private View mStickyView;
	
	/**
	 * -1 means no tab has been selected yet; initTab acts only while it is -1.
	 */
	protected int mCurrentTab = -1;
	
	/**
	 * Position in this list is the tab index; the map resolves ids to these same view instances,
	 * and lookups compare by reference.
	 */
	private List<View> mTabViews = new ArrayList<View>();
	private HashMap<String,View> mMapIdToViews = new HashMap<String, View>();
	
	/**
	 * Sticky copies, kept at the same indices and ids as the main row.
	 */
	private List<View> mStickyTabViews = new ArrayList<View>();
	private HashMap<String,View> mStickyMapIdToViews = new HashMap<String, View>();
	
	/**
	 * Created on the first addHideable call; while null, changeTab skips the show/hide pass.
	 */
	private MultiValueMap<String, Hideable> mMapIdToHideables;
	
	/**
	 * changeTab ignores every call until this is set by initTab.
	 */
	private boolean mIsTabInited;
	
	/**
	 * The layout is inflated twice, and each copy must contain a LinearLayout with id
	 * viewContainer; the indicator getters also look up ivIndicator in each copy.
	 */
	public SimpleTabAdapter(BaseActivity context,int containerLayoutId){
		mMapIdToHideables = null;
		
		mContext = context;
		mConvertView = SystemUtils.inflate(context, containerLayoutId);
		mContainerView = (LinearLayout) mConvertView.findViewById(R.id.viewContainer);
		
		mStickyView = SystemUtils.inflate(context, containerLayoutId);
		mStickyContainerView = (LinearLayout) mStickyView.findViewById(R.id.viewContainer);
	}
	
	public SimpleTabAdapter(BaseActivity context){
		this(context,R.layout.common_tab_container);
	}
	
	public SimpleTabAdapter setBackground(int resId){
		mContainerView.setBackgroundResource(resId);
		mStickyContainerView.setBackgroundResource(resId);
		return this;
	}
	
	public SimpleTabAdapter setTabUIProvider(TabUIProvider provider){
		mTabUIProvider = provider;
		return this;
	}
    
    /**
     * The resource string serves as both the tab id and its label.
     */
    public void addTab(int id){
    	String text = WUtils.getString(id);
    	addTab(text, text);
    }
    
    /**
     * The duplicate-id check runs only in debug builds. Otherwise a repeated id replaces the map
     * entry, while both views stay in the tab lists.
     */
    public void addTab(String id,String text){
    	if(mTabUIProvider == null){
    		mTabUIProvider = new SimpleTabUIProvider();
    	}
    	if(SystemUtils.isDebug()){
    		if(mMapIdToViews.containsKey(id)){
    			throw new IllegalArgumentException("id:" + id + " has added");
    		}
    	}
    	mTabUIProvider.addTab(this, id, text);
    }
    
    public void addHideable(int tabId,Hideable h){
    	addHideable(mContext.getString(tabId), h);
    }
    
    /**
     * One id can hold several Hideables; changeTab toggles them all together.
     */
    public void addHideable(String tabId,Hideable h){
    	if(mMapIdToHideables == null){
    		mMapIdToHideables = new MultiValueMap<String, Hideable>();
    	}
    	mMapIdToHideables.put(tabId, h);
    }
    
    public void setText(int tabIndex,int resId){
    	setText(tabIndex, WUtils.getString(resId));
    }
    
    /**
     * Updates the main and sticky views at the same index.
     */
    public void setText(int tabIndex,String text){
    	setText(getTabView(tabIndex), text);
    	setText(getStickyTabView(tabIndex), text);
    }
    
    public void setTextById(int tabViewId,String text){
    	setTextById(WUtils.getString(tabViewId), text);
    }
    
    /**
     * An id with no tab is ignored for each row.
     */
    public void setTextById(String id,String text){
    	View v = mMapIdToViews.get(id);
    	if(v != null){
    		setText(v, text);
    	}
    	final View v1 = mStickyMapIdToViews.get(id);
    	if(v1 != null){
    		setText(v1, text);
    	}
    }
    
    private void setText(View v,String text){
    	mTabUIProvider.setText(v, text);
    }
    
    public void initTab(){
    	initTab(null);
    }
    
    /**
     * This runs once, after all tabs are added, because providers size their indicators from
     * getTabCount(). The flag is set before changeTab because changeTab returns early when not
     * initialised. A null, empty or unknown id selects tab 0.
     */
    public void initTab(String id){
    	if(mCurrentTab == -1){
    		mTabUIProvider.onTabInited(this);
    		mIsTabInited = true;
    		changeTab(getTabIndex(id));
    	}
    }
    
    public boolean isTabInited(){
    	return mIsTabInited;
    }
    
    /**
     * Returns 0 for a null, empty or unknown id, so such ids fall back to the first tab.
     */
    public int getTabIndex(String id){
    	int index = 0;
    	if(TextUtils.isEmpty(id) == false){
    		final View v = mMapIdToViews.get(id);
    		if(v != null){
    			index = mTabViews.indexOf(v);
    		}
    	}
    	return index;
    }
    
    public View getTabView(int pos){
    	return WUtils.getItem(pos, mTabViews);
    }
    
    public View getStickyTabView(int pos){
    	return WUtils.getItem(pos, mStickyTabViews);
    }
    
    public Context getContext(){
    	return mContext;
    }
    
    public int getTabCount(){
    	return mTabViews.size();
    }
    
    public View getIndicatorView(){
    	return mConvertView.findViewById(R.id.ivIndicator);
    }
    
    public View getStickyIndicatorView(){
    	return mStickyView.findViewById(R.id.ivIndicator);
    }
    
    public void setContainerViewHeight(int height){
    	WUtils.setViewLayoutParamsHeight(mContainerView, height);
    	WUtils.setViewLayoutParamsHeight(mStickyContainerView, height);
    }
    
    /**
     * hide child view of tab container by id
     */
    public void hideView(int id){
    	// The id refers to a child of the container layout, so the view is hidden in both copies.
    	View v = mConvertView.findViewById(id);
    	if(v != null)
    		v.setVisibility(View.GONE);
    	
    	v = mStickyView.findViewById(id);
    	if(v != null)
    		v.setVisibility(View.GONE);
    }
    
    /**
     * The sticky copy gets its own LayoutParams object holding the same size, weight, gravity and
     * margins, so the two rows never share one params instance. Only those fields are carried
     * over.
     */
    public void addTabView(String id,String text,int layoutId,LinearLayout.LayoutParams lp){
    	View v = SystemUtils.inflate(mContext, layoutId);
    	mTabViews.add(v);
    	mMapIdToViews.put(id, v);
    	mContainerView.addView(v, lp);
    	mTabUIProvider.setText(v, text);
    	v.setOnClickListener(this);
    	
    	LinearLayout.LayoutParams lpCopy = new LinearLayout.LayoutParams(lp.width, lp.height);
    	lpCopy.weight = lp.weight;
    	lpCopy.bottomMargin = lp.bottomMargin;
    	lpCopy.gravity = lp.gravity;
    	lpCopy.leftMargin = lp.leftMargin;
    	lpCopy.rightMargin = lp.rightMargin;
    	lpCopy.topMargin = lp.topMargin;
    	
    	v = SystemUtils.inflate(mContext, layoutId);
    	mStickyTabViews.add(v);
    	mStickyMapIdToViews.put(id, v);
    	mTabUIProvider.setText(v, text);
    	mStickyContainerView.addView(v, lpCopy);
    	v.setOnClickListener(this);
    }
    
    /**
     * Both a repeated index and a call made before initTab are no-ops. Example: with tabs "a" and
     * "b" and Hideables under each, changeTab(1) shows the ones under "b" and hides the ones under
     * "a". The comparison matches each id's main-row view against the view at tabIndex by
     * reference.
     */
    public final void changeTab(int tabIndex){
    	if(mCurrentTab != tabIndex && isTabInited()){
	    	mCurrentTab = tabIndex;
	
	    	if(mMapIdToHideables != null){
		    	for(String id:mMapIdToHideables.keySet()){
		    		Collection<Hideable> hideables = mMapIdToHideables.getCollection(id);
		    		if(hideables != null){
			    		if(mMapIdToViews.get(id) == getTabView(tabIndex)){
			    			for(Hideable h:hideables){
			    				h.setIsShow(true);
			    			}
			    		}else{
			    			for(Hideable h:hideables){
			    				h.setIsShow(false);
			    			}
			    		}
		    		}
		    	}
	    	}
	    	
	    	// The provider moves its indicator first; then selection state and plugins are
	    	// updated.
	    	mTabUIProvider.onTabChanged(this);
	    	onTabChanged(tabIndex);
    	}
    }
    
    public int getCurrentTab(){
    	return mCurrentTab;
    }
    
    /**
     * A reverse lookup finds the id whose mapped view is the current tab view. The result is null
     * while no tab is selected.
     */
    public String getCurrentTabId(){
    	String result = null;
    	View v = WUtils.getItem(mCurrentTab, mTabViews);
    	if(v != null){
    		for(Map.Entry<String, View> e:mMapIdToViews.entrySet()){
    			if(e.getValue() == v){
    				result = e.getKey();
    				break;
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Marks only tabIndex as selected in both rows, then notifies every TabChangePlugin the
     * activity reports. Overrides should call super to keep this.
     */
    protected void onTabChanged(int tabIndex){
    	int size = mTabViews.size();
    	for(int i=0;i<size;i++){
    		mTabViews.get(i).setSelected(i == tabIndex);
    		mStickyTabViews.get(i).setSelected(i == tabIndex);
    	}
    	for(TabChangePlugin p:mContext.getPlugins(TabChangePlugin.class)){
    		p.onTabChanged(this);
    	}
    }

	/**
	 * Every view type is treated as sticky, and the sticky header is always the single
	 * pre-inflated sticky row.
	 */
	@Override
	public boolean isItemViewTypeSticky(int viewType) {
		return true;
	}
	
	@Override
	public View getStickyHeaderView(View convertView, int viewType, int index,
			ViewGroup parent) {
		return mStickyView;
	}
    
	/**
	 * Returns the same pre-inflated row on every call and ignores convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	/**
	 * The click may come from either row; the index is looked up in the main row first, then the
	 * sticky row.
	 */
	@Override
	public void onClick(View v) {
		int index = mTabViews.indexOf(v);
		if(index < 0){
			index = mStickyTabViews.indexOf(v);
		}
		if(index >= 0){
			changeTab(index);
		}
	}
    
    /**
     * An addTab implementation is expected to call adapter.addTabView, which builds both copies.
     * setText is applied to main and sticky views alike.
     */
    public static interface TabUIProvider{
    	public void addTab(SimpleTabAdapter adapter,String id,String text);
    	public void onTabInited(SimpleTabAdapter adapter);
    	public void onTabChanged(SimpleTabAdapter adapter);
    	public void setText(View v,String text);
    }
    
    /**
     * Lays tabs out at equal width and slides an XTabIndicatorAnimation under both rows.
     */
    public static class SimpleTabUIProvider implements TabUIProvider{
    	
    	private int mTabLayoutId = DEFAULT_TAB_LAYOUT_ID;
    	
    	private XTabIndicatorAnimation mTabIndicator;
    	private XTabIndicatorAnimation mStickyTabIndicator;
    	
    	private boolean mAddVerticalLine;
    	
    	public SimpleTabUIProvider setTabLayoutId(int layoutId){
    		mTabLayoutId = layoutId;
    		return this;
    	}
    	
    	public SimpleTabUIProvider setAddVerticalLine(boolean b){
			mAddVerticalLine = b;
    		return this;
    	}

		@Override
		public void addTab(SimpleTabAdapter adapter, String id, String text) {
			// Width 0 with weight 1 and height -1 (MATCH_PARENT) gives each tab an equal share of
			// the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
			lp.weight = 1;
			adapter.addTabView(id, text, mTabLayoutId, lp);
			
			// Adds a line drawable on the left of every tab except the first. For example, the
			// second tab added (count 2) is the first to get one. The casts require the tab
			// layout's root to be a TextView.
			if(mAddVerticalLine){
	    		int count = adapter.getTabCount();
				if(count > 1){
					TextView tv = (TextView) adapter.getTabView(count - 1);
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
					tv = (TextView) adapter.getStickyTabView(count - 1);
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
				}
			}
		}

		/**
		 * The indicator width is the screen width divided by the tab count at init time. For
		 * example, 1080 px over 4 tabs gives 270 px.
		 */
		@Override
		public void onTabInited(SimpleTabAdapter adapter) {
			View indicatorView = adapter.getIndicatorView();
			indicatorView.setVisibility(View.VISIBLE);
			mTabIndicator = new XTabIndicatorAnimation(indicatorView, XApplication.getScreenWidth() / adapter.getTabCount());
			
			indicatorView = adapter.getStickyIndicatorView();
			indicatorView.setVisibility(View.VISIBLE);
			mStickyTabIndicator = new XTabIndicatorAnimation(indicatorView, XApplication.getScreenWidth() / adapter.getTabCount());
		}

		/**
		 * Both indicators receive the same index so the rows stay aligned.
		 */
		@Override
		public void onTabChanged(SimpleTabAdapter adapter) {
			mTabIndicator.onTabChanged(adapter.getCurrentTab());
			mStickyTabIndicator.onTabChanged(adapter.getCurrentTab());
		}

		@Override
		public void setText(View v, String text) {
			// Views that are not TextViews are left unchanged.
			if(v instanceof TextView){
				TextView tv = (TextView) v;
				tv.setText(text);
			}
		}
    	
    }
}
