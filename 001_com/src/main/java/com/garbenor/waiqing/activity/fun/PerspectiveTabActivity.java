/*
 * Hosts one child list activity inside a content area and optionally a horizontal tab-button
 * strip, and swaps the child in each time access is granted. onCreate resolves the title and list
 * class through onInitTab, then calls requestGetAuth. onGetAuthSuccess clears old children and
 * starts a fresh child with setChildTab, which inserts the child view at index 0 so a tab strip
 * added by addTabButtonView always stays last. isAuthGeted and clearActivitys both depend on that
 * child order, and subclasses fill in initTab, initUI, onShowFindActivity and onTabButtonClicked.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.EventManager;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.XActivityGroup;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

/**
 * 视角页面，内容区显示功能的列表子Activity，下方可加TabButton的ListView，
 * 通过initTab和findClass来指定功能的列表与查找页面
 */
public class PerspectiveTabActivity extends XActivityGroup 
		implements EventManager.OnEventListener,OnChildViewClickListener{
	
	/**
	 * Search page class, set explicitly or resolved lazily by getFindClass from the current
	 * function's configuration.
	 */
	private Class<?> mFindClass;
	
	protected TabButtonAdapter mTabAdapter;
	protected HListView mTabListView;

	/**
	 * Child activity class started on each access success; while it is null, onGetAuthSuccess
	 * starts nothing.
	 */
	protected Class<?> mTabClass;
	private ViewGroup mViewContent;
	/**
	 * Local activity manager id of the running child, which is the Intent's toString();
	 * getCurrentActivity looks it up.
	 */
	protected String mTabActivityId;
	
	public PerspectiveTabActivity(){}
	
	public PerspectiveTabActivity(boolean bSingleMode){
		super(bSingleMode);
	}

	@Override
	protected final void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mHasTitle = true;
		attribute.mActivityLayoutId = R.layout.activity_perspectivetab;
	}

	/**
	 * The content view must be found before onInitTab and requestGetAuth, because later child
	 * insertion and clearing act on it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewContent = (ViewGroup)findViewById(R.id.viewContent);
		onInitTab(WQApplication.isLeader());
		
		requestGetAuth();
	};
	
	/**
	 * Zeroes the top margins of the content and the refresh view so they take up the space the
	 * hidden title used.
	 */
	public void hideTitle(){
		mTextViewTitle.setVisibility(View.GONE);
		WUtils.setViewMarginTop(mViewContent, 0);
		WUtils.setViewMarginTop(getRefreshView(), 0);
	}
	
	/**
	 * The intent's "title" extra wins over the function name, which is used only when the function
	 * info exists and the extra is empty.
	 */
	protected void onInitTab(boolean bLeaderPerspective){
		final String id = getFunctionId();
		FunctionInfo fi = WQApplication.getFunctionInfo(id);
		String title = getIntent().getStringExtra("title");
		if(fi != null){
			if(TextUtils.isEmpty(title)){
				mTextViewTitle.setText(FunUtils.getFunName(this));
			}else{
				mTextViewTitle.setText(title);
			}
			
			Class<?> subActivityClass = fi.getFunctionConfiguration().getListActivityClass();
			if(subActivityClass != null){
				initTab(subActivityClass,bLeaderPerspective);
			}
		}else if(!TextUtils.isEmpty(title)){
			mTextViewTitle.setText(title);
		}
	}
	
	public void setFindClass(Class<?> c){	mFindClass = c; }
	
	public Class<?> getFindClass(){
		if(mFindClass == null){
			mFindClass = WQApplication.getFunctionInfo(getFunctionId())
					.getFunctionConfiguration().getFindActivityClass();
		}
		return mFindClass;
	}
	
	/**
	 * Records the child class for onGetAuthSuccess; subclasses may extend this, for example by
	 * adding a tab strip.
	 */
	protected void initTab(Class<?> cls,boolean bLeaderPerspective){
		mTabClass = cls;
	}
	
	protected void onTitleRightButtonClicked(View v){
		super.onTitleRightButtonClicked(v);
		// The find page opens only once a child activity is showing.
		if(isAuthGeted()){
			onShowFindActivity();
		}
	}
	
	protected void onShowFindActivity(){
	}
	
	@Override
	public Activity getCurrentActivity() {
		return getLocalActivityManager().getActivity(mTabActivityId);
	}
	
	/**
	 * True only when index 0 holds a view other than the tab strip, which setChildTab leaves there
	 * after a successful access check.
	 */
	protected boolean isAuthGeted(){
		View v = mViewContent.getChildAt(0);
		return v != null && !(v instanceof HListView);
	}
	
	/**
	 * Tab strip pinned to the parent bottom at the tab_btn_bg_height dimension, seeded with a back
	 * item, and clicks routed to onChildViewClicked.
	 */
	protected void addTabButtonView(){
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_btn_bg_height);
		mTabListView = (HListView)SystemUtils.inflate(this, R.layout.tabbutton_listview);
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tabHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	mViewContent.addView(mTabListView,lp);
    	mTabAdapter = new TabButtonAdapter(this, mTabListView);
    	mTabAdapter.addBackItem();
        mTabAdapter.setOnChildViewClickListener(this);
        mTabListView.setAdapter(mTabAdapter);
	}
		
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int viewId, View v) {
		if(item != null && item instanceof TabButtonAdapter.TabButtonInfo){
			TabButtonAdapter.TabButtonInfo bi = (TabButtonAdapter.TabButtonInfo) item;
			onTabButtonClicked(bi);
		}
	}
	
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo bi){
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The refresh indicator is closed right after the request is sent, without waiting for its
		// result.
		this.requestGetAuth();
		this.completeRefresh();
	}
	
	@Override
	protected void onGetAuthSuccess(int view_type) {
		super.onGetAuthSuccess(view_type);
        if(mTabClass == null){
        	return;
        }
        // Old children go first so only one child activity and view exist at a time; initUI then
        // runs on the new one.
        clearActivitys();
        final Intent i = new Intent(this, mTabClass);        
        setChildTab(i);
        initUI();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvFail){
			requestGetAuth();
		}else{
			super.onClick(v);
		}
	}
	
	/**
	 * The child gets all of this activity's extras plus the shared ones, and is laid out above the
	 * R.id.hlv view; inserting at index 0 keeps any tab strip last.
	 */
	protected void setChildTab(Intent i){
		i.putExtras(getIntent());
		addPublicExtras(i);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE,R.id.hlv);
		View v = startChildActivity(i.toString(), i );
		mViewContent.addView(v, 0,lp);
		mTabActivityId = i.toString();
	}
	
	/**
	 * When the last child is the tab strip, every view before it is removed and the strip stays;
	 * otherwise the content is emptied. All hosted activities are destroyed in either case.
	 */
	protected void clearActivitys(){
		int length = mViewContent.getChildCount();
		if(length > 0){
			View v = mViewContent.getChildAt(length - 1);
			if(v instanceof HListView){
				mViewContent.removeViews(0,length - 1);
			}else{
				mViewContent.removeAllViews();
			}
		}
		getLocalActivityManager().removeAllActivities();
	}
	
	/**
	 * The child is told not to draw its own title and receives the function id.
	 */
	protected void addPublicExtras(Intent i){
		i.putExtra("hastitle", false);
        i.putExtra("fun_id", getFunctionId());
	}
	
	protected void initUI(){
		
	}
	
}
