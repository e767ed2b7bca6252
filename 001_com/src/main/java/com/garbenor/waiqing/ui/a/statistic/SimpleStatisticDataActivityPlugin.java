/*
 * Runs a statistic screen: a row of circle items sits above a pull-to-refresh list, and the list
 * shows a spacer and then one data group at a time. When a load event code is set, pull-down and
 * load-more push that event with parameters from the provider. A successful refresh replaces the
 * circle row and the stored group list. The group to show is chosen in this order: the group or
 * item matched by the one-shot finder, then the group named like the current circle selection,
 * then the first non-empty group that has a circle with the same name. Tapping a circle swaps in
 * the group whose name matches it.
 */
package com.garbenor.waiqing.ui.a.statistic;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.pulltorefresh.AdapterCreator;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collections;
import java.util.List;

//统计页面插件，点击圆形项切换列表中显示的数据组
public class SimpleStatisticDataActivityPlugin<Item, Group extends DataGroupAdapter.DataGroupInterface<Item> & 
							VCardProvider.NameProtocol>
	extends ActivityPlugin<PullToRefreshActivity> implements PullToRefreshPlugin.PullToRefeshStatusListener,
			View.OnClickListener,
			PullToRefreshPlugin.PullToRefreshListener,
			AdapterCreator,
			XEndlessAdapter.OnLoadMoreListener,
			BaseActivity.InitAttributePlugin, PullToRefreshActivity.InitPullToRefreshPlugin{

	private CircleItemAdapter mCircleItemAdapter;
	private DataGroupAdapter<Item, Group> mDataGroupAdapter;
	private String mLoadEventCode;
	private SimplePullToRefreshPlugin.LoadEventParamProvider mLoadEventParamProvider;

	private DataGroupAdapter.ItemFinder<Group, Item> mItemFinder;
	
	/**
	 * Starts empty, so a tap on a circle before the first successful refresh finds no group and
	 * changes nothing.
	 */
	private List<Group> mDataGroups = Collections.emptyList(); 
	
	public SimpleStatisticDataActivityPlugin(CircleItemAdapter adapter,
			DataGroupAdapter<Item, Group> adapter2) {
		super();
		mCircleItemAdapter = adapter;
		mDataGroupAdapter = adapter2;
		// onClick casts the clicked view's tag to CircleItem, so every clickable circle view must
		// carry one as its tag.
		mCircleItemAdapter.setOnClickListener(this);
	}

	/**
	 * If the code stays empty, onInitPullToRefreshPlugin installs no refresh or load-more
	 * listener, and this plugin never loads data.
	 */
	public SimpleStatisticDataActivityPlugin setLoadEventCode(String code){
		mLoadEventCode = code;
		return this;
	}
	
	public SimpleStatisticDataActivityPlugin setLoadEventParamProvider(SimplePullToRefreshPlugin.LoadEventParamProvider provider){ 
		mLoadEventParamProvider = provider;
		return this;
	}
	
	/**
	 * The finder is used only on the next successful refresh and is then set to null.
	 */
	public SimpleStatisticDataActivityPlugin setInitPosition(
			DataGroupAdapter.ItemFinder<Group, Item> itemFinder) {
		mItemFinder = itemFinder;
		return this;
	}

	@Override
	public void onInitAttribute(BaseActivity.BaseAttribute ba) {
		ba.mActivityLayoutId = R.layout.common_statistic_activity;
	}

	@Override
	public void onInitPullToRefreshPlugin(PullToRefreshPlugin<?> plugin) {
		final PullToRefreshActivity activity = mActivity;
		activity.getPullToRefreshPlugin().setAdapterCreator(this);
		activity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
		// A default provider is built from the activity whenever a code is set, so
		// onPullDownToRefresh and onStartLoadMore can call buildLoadEventParam without checking
		// for null.
		if(!TextUtils.isEmpty(mLoadEventCode)){
			if(mLoadEventParamProvider == null){
				mLoadEventParamProvider = new HttpParamActivityPluginLoadEventParamProvider((BaseActivity) activity);
			}
			activity.getPullToRefreshPlugin().setPullToRefreshListener(this);
			activity.getPullToRefreshPlugin().setOnLoadMoreListener(this);
		} 
		LinearListView llv = (LinearListView) activity.findViewById(R.id.llv);
		llv.setAdapter(new CircleItemLayoutAdapterWrapper(mCircleItemAdapter));
		llv.setMinimumHeight(WUtils.dipToPixel(70));
		WUtils.hideView(mActivity, R.id.hlv);
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Section one is a single 10dp gray spacer and section two is the data group adapter, so
		// group rows sit below the spacer in list positions.
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new HideableAdapter(){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.seperator_list_gray);
					convertView.setMinimumHeight(WUtils.dipToPixel(10));
				}
				return convertView;
			}
		});
		sa.addSection(mDataGroupAdapter);
		return sa;
	}

	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter wrapped) {
		return ((PullToRefreshActivity) mActivity).onCreateEndlessAdapter(wrapped);
	}

	@Override
	public AnimatableAdapter onCreateAnimationAdapter(BaseAdapter wrap) {
		return ((PullToRefreshActivity) mActivity).onCreateAnimationAdapter(wrap);
	}
	
	/**
	 * Refresh and load-more push the same event code, and both build their parameters from null.
	 */
	@Override
	public void onPullDownToRefresh() {
		((PullToRefreshActivity) mActivity)
		.pushEventRefresh(mLoadEventCode, mLoadEventParamProvider.buildLoadEventParam(null));
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
		
	}
	
	@Override
	public void onBottomLoadEventEnd(Event event) {
		
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		// A failed event leaves the circles, the groups and the list as they were.
		if(event.isSuccess()){
			List<CircleItem> cis;
			List<Group> dataGroups;
			// Two result layouts are accepted. Without a CircleItemProvider, return params 0 and 1
			// are the groups and the circles by position. With one, the circles come from it, and
			// the groups come from a DataGroupProvider or else from the first List return param.
			CircleItemProvider p = (CircleItemProvider) event.findReturnParam(CircleItemProvider.class);
			if(p == null){
				dataGroups = (List<Group>) event.getReturnParamAtIndex(0);
				cis = (List<CircleItem>) event.getReturnParamAtIndex(1);
			}else {
				cis = p.getCircleItems();
				DataGroupProvider<Group> groupProvider  = (DataGroupProvider<Group>) event.findReturnParam(DataGroupProvider.class);
				if(groupProvider == null){
					dataGroups = (List<Group>) event.findReturnParam(List.class);
				}else{
					dataGroups = groupProvider.getDataGroups();
				}
			}
			// The circles are replaced before any group is chosen, because setGroup looks for a
			// matching name among mCircleItemAdapter's items.
			mCircleItemAdapter.replaceAll(cis);
			mDataGroups = dataGroups;
			boolean bSet = false;
			if(mItemFinder != null){
				// The loop does not stop at the first match, so a later matching group replaces
				// the one shown before it. Each matching item also posts its own scroll: an item
				// at index 3 posts smoothSetSelection(5).
				for(Group g : dataGroups){
                    if(mItemFinder.isFindGroup(g)){
                    	bSet = setGroup(g);
                    }else{
                    	int index = 0;
	                    for(Item item : g.getDataItems()){
	                    	if(mItemFinder.isFindItem(item)){
	                    		bSet = setGroup(g);
	                    		((PullToRefreshActivity)mActivity).post(new SetPositionRunable(index+2));
	                    	}
	                    	++index;
	                    }
                    }
				}
				// The finder is cleared so that later refreshes fall back to the circle selection.
				mItemFinder = null;
			}
			if(!bSet){
				// Keeps the circle that was selected before the refresh if a group with the same
				// name still has items. The selection itself is not set again here.
				CircleItem ci = mCircleItemAdapter.getSelectItem();
				if(ci != null){
					for(Group g : dataGroups){
						if(TextUtils.equals(ci.name,((VCardProvider.NameProtocol) g).getName())){
							if(g.getDataItems().size() > 0){
								bSet = true;
								mDataGroupAdapter.clear();
								mDataGroupAdapter.addItemWithoutAnim(g);
								break;
							}
						}
					}
				}
				if(!bSet){
					// Last fallback: the first group that setGroup accepts, meaning it is
					// non-empty and has a circle with the same name.
					for(Group g : dataGroups){
						if(setGroup(g)){
							bSet = true;
							break;
						}
					}
					if(!bSet){
						// No group qualified, so the list is emptied rather than left showing
						// stale data.
						mDataGroupAdapter.clear();
					}
				}
			}
		}
	}
	
	/**
	 * Returns true and shows g only when g has items and some circle shares its name. That circle
	 * becomes selected. An empty group returns false and changes nothing.
	 */
	protected boolean setGroup(Group g){
		if(g.getDataItems().size() > 0){
			for(CircleItem ci : mCircleItemAdapter.getAllItem()){
				if(TextUtils.equals(ci.name,((VCardProvider.NameProtocol) g).getName())){
					mCircleItemAdapter.setSelectItem(ci);
					mDataGroupAdapter.clear();
					mDataGroupAdapter.addItemWithoutAnim(g);
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		CircleItem ci = (CircleItem) v.getTag();
		for(Group dg : mDataGroups){
			// Empty groups are skipped, so tapping the circle of an empty group keeps the current
			// list and selection.
			if( dg.getDataItems().size() > 0){
				if(TextUtils.equals(((VCardProvider.NameProtocol) dg).getName(), ci.name)){
					mCircleItemAdapter.setSelectItem(ci);
					mDataGroupAdapter.clear();
					mDataGroupAdapter.addItemWithoutAnim(dg);
					break;
				}
			}
		}
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		((PullToRefreshActivity) mActivity)
		.pushEventLoad(mLoadEventCode, mLoadEventParamProvider.buildLoadEventParam(null));
	}
	
	@Override
	public void onPullUpLoadEventEnd(Event event) {
		
	}

	@Override
	public void onPullUpToRefresh() {
		
	}

	
	/**
	 * Posted through the activity, so the scroll runs after the current refresh handling has
	 * returned.
	 */
	private class SetPositionRunable implements Runnable{
		private int mPosition;
		
		public SetPositionRunable(int pos){
			mPosition = pos;
		}
		
		@Override
		public void run() {
			((PullToRefreshActivity) mActivity).getPullToRefreshPlugin().smoothSetSelection(mPosition);
		}
	}
}
