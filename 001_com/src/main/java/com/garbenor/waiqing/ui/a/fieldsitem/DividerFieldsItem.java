/*
 * Builds the list rows for a divider field that heads a group of form fields, in both fill and
 * detail screens. The activity's item UI type picks the view provider, and the Version2 types also
 * insert a separator row just before the divider. DividerViewProviderVersion2 can collapse its
 * group: it walks the adapter rows after the divider up to the next Version2 divider, hiding or
 * showing each, while rows marked must-fit are only refreshed. Collapse state lives in the divider
 * InfoItem's check flag, and the provider keeps the adapter it last drew for so click handling can
 * reach it.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.BlankChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.DividerChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class DividerFieldsItem extends FieldsItem{

	/**
	 * Whether the fill-screen divider can collapse; onSetFields overwrites it from the custom
	 * field's content type.
	 */
	private boolean mFillCanCollapse = true;
	/**
	 * Passed to the detail Version2 divider as its sticky flag.
	 */
	private boolean mDetailSticky = true;
	
	public DividerFieldsItem(String id) {
		super(id);
	}
	
	public DividerFieldsItem setFillCanCollapse(boolean b){
		this.mFillCanCollapse = b;
		return this;
	}
	
	public DividerFieldsItem setDetailSticky(boolean b){
		this.mDetailSticky = b;
		return this;
	}
	
	@Override
	protected void onSetFields(CustomFields cf) {
		super.onSetFields(cf);
		// Content type "1" makes the fill divider collapsible; any other value, including null,
		// turns it off.
		if("1".equals(cf.content_type)){
			setFillCanCollapse(true);
		}else{
			setFillCanCollapse(false);
		}
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		InfoItem ii = buildFillInfoItem(activity.getItemUIType());
		// The separator is added first so it sits above the divider, and the divider gets a
		// collapsible Version2 provider in place of the one from buildFillInfoItem.
		if(activity.getItemUIType() == ItemUIType.FillVersion2){
			adapter.addItem(buildVersion2SeperatorItem());
			ii.viewProvider(new DividerViewProviderVersion2().setCanCollapse(mFillCanCollapse));
		}
		adapter.addItem(ii);
	}
	
	@Override
	protected void onBuildDetailItems(DetailActivity activity, List<InfoItem> result) {
		// Added before the super call so the separator precedes the divider rows that call
		// appends.
		if(activity.getItemUIType() == ItemUIType.DetailVersion2){
			result.add(buildVersion2SeperatorItem());
		}
		super.onBuildDetailItems(activity, result);
	}
	
	private InfoItem buildVersion2SeperatorItem(){
		// The id is the divider's id plus a suffix, e.g. "d1" gives "d1_seperator".
		InfoItem ii = InfoItem.build(getId() + "_seperator");
		ii.viewProvider(new Version2SeperatorViewProvider());
		addShowHideItem(ii);
		return ii;
	}
	
	@Override
	protected InfoItem onBuildInfoItem(ItemUIType type){
		// Detail_list1 gets the titled list divider, DetailVersion2 a divider that never
		// collapses, and every other type the plain gray text divider.
		return super.onBuildInfoItem(type)
				.viewProvider(
						type == ItemUIType.Detail_list1 ? new DetailListDividerViewProvider()
						:(type == ItemUIType.DetailVersion2 ? new DividerViewProviderVersion2()
													.setSticky(mDetailSticky)
													.setCanCollapse(false)
													:new DividerViewProvider()));
	}
	
	/**
	 * Draws a list line over a 15dp light gray band, wrapped in a FrameLayout so getView finds
	 * that pair as child 0.
	 */
	private static class Version2SeperatorViewProvider implements FillItemViewProvider{

		@Override
		public View getView(int pos, InfoItem ii, View convertView,
				ViewGroup parentView, InfoItemAdapter adapter) {
			if(convertView == null){
				FrameLayout v = new FrameLayout(parentView.getContext());
				LinearLayout ll = new LinearLayout(parentView.getContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				WUtils.inflate(parentView.getContext(), R.layout.gen_list_line, ll);
				View view = new View(parentView.getContext());
				view.setMinimumHeight(WUtils.dipToPixel(15));
				view.setBackgroundColor(0xffF0F0F0);
				ll.addView(view);
				v.addView(ll, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				convertView = v;
			}
			// Child 0 holds both the line and the gray band, so hiding it removes the whole
			// separator when the row above is already a divider.
			View view = ((ViewGroup)convertView).getChildAt(0);
			// 前一个是分割线，就表示分割线和名字组合而来
			if(adapter.isDivider(adapter.getPrevItem(pos))){
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	private static class DetailListDividerViewProvider implements FillItemViewProvider{

		@Override
		public View getView(int pos, InfoItem ii, View convertView,
				ViewGroup parentView, InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parentView.getContext(), R.layout.fields_divider_detail_list);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.tv);
			tv.setText(ii.mName);
			return convertView;
		}

		@Override
		public boolean equals(Object obj) {
			// Any two instances of this class compare equal.
			return WUtils.equalsCheckClass(this, obj);
		}
	}
	
	private static class DividerViewProvider implements FillItemViewProvider ,BlankChecker{

		@Override
		public boolean isBlank(InfoItemAdapter adapter, InfoItem ii, int pos) {
			return true;
		}

		@Override
		public View getView(int pos, InfoItem ii, View convertView,
				ViewGroup parentView, InfoItemAdapter adapter) {
			TextView tv = null;
			if(convertView == null){
				// Styled once per new view: gray 14sp text with 12dp left and 8dp bottom padding;
				// top padding is set on every bind below.
				tv = new TextView(parentView.getContext());
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
				tv.setPadding(WUtils.dipToPixel(12), 0, 0, WUtils.dipToPixel(8));
				convertView = tv;
			}
			tv = (TextView)convertView;
			tv.setText(ii.mName);
			// No top padding when the adapter reports space above this row, else 12dp.
			if(adapter.hasTopSpace(pos)){
				WUtils.setPaddingTop(tv, 0);
			}else{
				WUtils.setPaddingTop(tv, WUtils.dipToPixel(12));
			}
			return convertView;
		}

		@Override
		public boolean equals(Object obj) {
			return WUtils.equalsCheckClass(this, obj);
		}
	}
	
	static abstract interface TraverseHandleCallback{
		public void onHandle(InfoItem curItem);
	}
	
	static class DividerViewProviderVersion2 implements FillItemViewProvider,BlankChecker,DividerChecker,InfoItemSticky,OnClickListener{

		private boolean mSticky = true;
		private boolean mCanCollapse = true;
		
		/**
		 * Set on each getView and used by onClick and the traversal, so a click relies on an
		 * earlier bind.
		 */
		InfoItemAdapter mAdapter;
		
		/**
		 * Must-fit rows met during one click, refreshed instead of hidden or shown; cleared at the
		 * start of each click.
		 */
		private List<InfoItem> mNeedRefreshItems = new ArrayList<InfoItemAdapter.InfoItem>();
		
		private DividerViewProviderVersion2() {
		}
		
		public DividerViewProviderVersion2 setSticky(boolean b){
			this.mSticky = b;
			return this;
		}
		
		public DividerViewProviderVersion2 setCanCollapse(boolean b){
			this.mCanCollapse = b;
			return this;
		}

		@Override
		public View getView(final int pos, final InfoItem ii, View convertView,
				ViewGroup parentView, InfoItemAdapter adapter) {
			mAdapter = adapter;
			if(convertView == null){
				convertView = SystemUtils.inflate(parentView.getContext(), R.layout.fields_version2_divider);
				
				// The listener and the initial hiding run only when the view is first inflated; if
				// the divider is already collapsed, its group's non-must-fit rows are hidden
				// without animation.
				if(mCanCollapse){
					convertView.setOnClickListener(this);
					if(isCollapsed(ii)){
						traverseCollapseableItem(pos, new TraverseHandleCallback() {
							
							@Override
							public void onHandle(InfoItem curItem) {
								if(!curItem.isMustFit()){
									mAdapter.hideItem(curItem);
								}
							}
						});
					}
				}else{
					convertView.findViewById(R.id.tvCollapse).setVisibility(View.GONE);
				}
			}
			// The item and its position are rebound on every bind so a recycled view's click
			// targets its current row; tvName serves as the key for the position tag.
			convertView.setTag(ii);
			convertView.setTag(R.id.tvName,pos);
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			tvName.setText(ii.mName);
			
			if(mCanCollapse){
				TextView tvCollapse = (TextView)convertView.findViewById(R.id.tvCollapse);
				// A true check flag means collapsed, so the label offers R.string.more with the
				// open icon; otherwise it offers collapse.
				if(ii.mIsCheck){
					tvCollapse.setText(R.string.more);
					tvCollapse.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_infor_open, 0);
				}else{
					tvCollapse.setText(R.string.collapse);
					tvCollapse.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_infor_folded_up, 0);
				}
			}
			
			return convertView;
		}

		@Override
		public boolean isBlank(InfoItemAdapter adapter, InfoItem ii, int pos) {
			return false;
		}

		@Override
		public boolean isDivider(InfoItemAdapter adapter, InfoItem ii) {
			// Marks this row as a divider for the adapter's DividerChecker queries.
			return true;
		}
		
		private boolean isCollapsed(InfoItem ii){
			// Collapse state is the item's check flag, so it follows the InfoItem rather than this
			// provider.
			return ii.mIsCheck;
		}
		
		private void setCollapsed(InfoItem ii,boolean b){
			ii.isCheck(b);
		}

		@Override
		public boolean isSticky() {
			return mSticky;
		}
		
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			// Views without an InfoItem tag are ignored.
			if(obj == null || !(obj instanceof InfoItem)){
				return;
			}
			InfoItem ii = (InfoItem)obj;
			final int pos = (Integer)v.getTag(R.id.tvName);
			mNeedRefreshItems.clear();
			// Expanding animates the group's rows into view and collapsing animates them out; the
			// flag flips after the walk.
			if(isCollapsed(ii)){
				traverseCollapseableItem(pos, new TraverseHandleCallback() {
					
					@Override
					public void onHandle(InfoItem curItem) {
						checkShowItem(curItem);
					}
				});
				setCollapsed(ii, false);
			}else{
				traverseCollapseableItem(pos, new TraverseHandleCallback() {
					
					@Override
					public void onHandle(InfoItem curItem) {
						checkHideItem(curItem);
					}
				});
				setCollapsed(ii, true);
			}
            // Must-fit rows are refreshed after the walk, then the divider itself so its label and
            // icon follow the new state.
            for(InfoItem temp : mNeedRefreshItems)
            	mAdapter.notifyItemChanged(temp);
			mAdapter.notifyItemChanged(ii);
		}
		
		/**
		 * Walks the rows after pos until getItem returns null or a row's provider is a Version2
		 * divider. E.g. divider at 3, fields at 4 and 5, separator at 6, divider at 7: the
		 * callback sees 4, 5 and 6 and stops at 7, so the next group's separator is handled with
		 * this group.
		 */
		private void traverseCollapseableItem(int pos,TraverseHandleCallback cb){
			InfoItem item;
			while((item = (InfoItem)mAdapter.getItem(++pos)) != null){
				if(item.mViewProvider == null){
					cb.onHandle(item);
					continue;
				}
				if(item.mViewProvider instanceof DividerViewProviderVersion2){
					return;
				}
				else{
					cb.onHandle(item);
				}
			}
		}
		
		final void checkHideItem(InfoItem item){
			// Must-fit rows are never hidden; they are queued for a refresh instead.
			if(item.isMustFit()){
				mNeedRefreshItems.add(item);
			}else{
				mAdapter.animHideItem(item);
			}
		}

		final void checkShowItem(InfoItem item){
			if(item.isMustFit()){
				mNeedRefreshItems.add(item);
			}else{
				mAdapter.animShowItem(item);
			}
		}
	}
}
