/*
 * Base class for one filter criterion on a list screen. It keeps a baseline and a current
 * selection as DataContext values and builds a selectable adapter for a find screen. A subclass
 * adds rows in onBuildFilterAdapter and maps picks in onOtherFindInfoItemChoosed. Every attach or
 * pick goes through setCurrentFilterData, which updates the adapter highlight and the direct
 * observer. Once setAllFilterItemCreated has run, it also notifies each FilterDataObserver plugin
 * of the owning activity. An item attaches either to a list activity, where it registers itself as
 * a plugin, or to a find activity whose row clicks it handles.
 */
package com.garbenor.waiqing.ui.a.filteritem;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapterUpdater;
import com.garbenor.waiqing.adapter.wrapper.AutoTopAdapterWrapper;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The concrete subclasses shown provide onBuildFilterAdapter and onAddHttpParam, which writes the
 * current selection into request parameters.
 */
public abstract class FilterItem implements HttpParamActivityPlugin{
	
	/**
	 * Called once when set directly as this item's observer, and again as a plugin of the owning
	 * activity after setAllFilterItemCreated.
	 */
	public interface FilterDataObserver extends ActivityBasePlugin{
		public void onFilterDataChanged(FilterItem filterItem);
	}
	
	/**
	 * Lets a caller replace the default titled header wrapper that buildFilterAdapter puts around
	 * the filter's adapter.
	 */
	public interface FilterHeaderAdapterCreator{
		public BaseAdapter onCreateFilterHeadAdapter(ListAdapter adapter);
	}
	
	/**
	 * Shows the filter name as a header row above the wrapped rows; as an inner class it reads
	 * mName and mTitleAddBy each time it draws, so a later setName shows on the next redraw.
	 */
	public class FilterHeaderAdapterWrapper extends AutoTopAdapterWrapper{

		public FilterHeaderAdapterWrapper(ListAdapter wrapped) {
			super(wrapped);
		}
		
		@Override
		public View getTopView(View convertView, ViewGroup parent) {
			// The layout root is cast to TextView below, so adapter_functioninfo_group must have a
			// TextView as its root; the 8dip bottom padding is applied only when a new view is
			// inflated.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_functioninfo_group);
				SystemUtils.setPaddingBottom(convertView, WUtils.dipToPixel(8));
			}
			final TextView tv = (TextView)convertView;
			// mTitleAddBy defaults to true, so the name goes through WUtils.buildByString unless
			// setTitleAddBy(false) was called.
			if(mTitleAddBy){
				tv.setText(WUtils.buildByString(mName));
			}else{
				tv.setText(mName);
			}
			return convertView;
		}
	}
	
	private String mId;
	private String mName;
	private InfoItemAdapter mAdapter;
	private BaseActivity mFindActivity;
	private boolean mTitleAddBy = true;
	/**
	 * mInitFilterData is the baseline that isChanged compares against; mCurrentFilterData is the
	 * live selection.
	 */
	private DataContext mInitFilterData;
	private DataContext mCurrentFilterData;
	private FilterDataObserver mFilterDataObserver;
	private FilterHeaderAdapterCreator mFilterHeaderAdapterCreator;
	private BaseActivity mListActivity;
	private boolean mIsFromListActivity;
	/**
	 * Until this is true, data changes skip the activity-wide plugin notification, so changes made
	 * while filters are still being set up reach only the direct observer.
	 */
	private boolean mAllFilterItemCreated;
	private List<InfoItemAdapterUpdater> mInfoItemAdapterUpdaters = new ArrayList<InfoItemAdapterUpdater>();
	private int mRequestCode;
	
	public FilterItem(String id,String name){
		mId = id;
		mName = name;
	}
	
	/**
	 * Uses the id as the display name too.
	 */
	public FilterItem(String id){
		this(id,id);
	}
	
	public FilterItem setName(int resId){
		return setName(WUtils.getString(resId));
	}
	
	public FilterItem setName(String name){
		mName = name;
		return this;
	}
	
	public final String getId(){
		return mId;
	}
	
	public String getName(){
		return mName;
	}
	
	public FilterItem setTitleAddBy(boolean b){
		mTitleAddBy = b;
		return this;
	}
	
	public final void addListActivityFilter(BaseActivity activity){
		addListActivityFilter(activity,null);
	}
	
	/**
	 * Order matters here. The flag and activity are set first so change callbacks see them.
	 * onAttachListActivity runs before buildDefaultDataContext, so a subclass can load what the
	 * default depends on; LookRangeFilterItem fills its look types there. The chosen default
	 * becomes both the baseline and the current data.
	 */
	public final void addListActivityFilter(BaseActivity activity,DataContext def){
		mIsFromListActivity = true;
		mListActivity = activity;
		activity.registerPlugin(this);
		
		onAttachListActivity(activity);
		
		if(def == null){
			mInitFilterData = buildDefaultDataContext();
		}else{
			mInitFilterData = def;
		}
		setCurrentFilterData(mInitFilterData);
	}
	
	protected void onAttachListActivity(BaseActivity activity){
		
	}
	
	public BaseActivity getListActivity(){
		return mListActivity;
	}
	
	public BaseActivity getFindActivity(){
		return mFindActivity;
	}
	
	public boolean isFromListActivity(){
		return mIsFromListActivity;
	}
	
	/**
	 * With a null baseline, only a non-null current value that is not equal to null counts as
	 * changed. With a non-null baseline, the baseline's equals decides, so a null current value
	 * counts as changed.
	 */
	public boolean isChanged(){
		boolean ret = true;
		if(mInitFilterData == null){
			ret = mCurrentFilterData != null && !mCurrentFilterData.equals(mInitFilterData);
		}else{
			ret = !mInitFilterData.equals(mCurrentFilterData);
		}
		return ret;
	}
	
	public FilterItem setFilterDataObserver(FilterDataObserver ob){
		mFilterDataObserver = ob;
		return this;
	}
	
	public FilterItem setFilterHeaderAdapterCreator(FilterHeaderAdapterCreator creator){
		mFilterHeaderAdapterCreator = creator;
		return this;
	}
	
	public FilterItem addInfoItemAdapterUpdater(InfoItemAdapterUpdater updater){
		if(mInfoItemAdapterUpdaters == null){
			mInfoItemAdapterUpdaters = new ArrayList<InfoItemAdapterUpdater>();
		}
		mInfoItemAdapterUpdaters.add(updater);
		return this;
	}
	
	/**
	 * Marks setup complete and immediately notifies the owning activity's FilterDataObserver
	 * plugins, so they see the state built so far.
	 */
	public void setAllFilterItemCreated(){
		mAllFilterItemCreated = true;
		notifyFilterDataObserverPlugin();
	}
	
	public void setActivityRequestCode(int code){
		mRequestCode = code;
	}
	
	public int getActivityRequestCode(){
		return mRequestCode;
	}
	
	public boolean useActivityResult() {
		return false;
	}

	/**
	 * Only RESULT_OK results are passed on; cancelled or other result codes are dropped.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			onActivityResult(data);
		}
	}
	
	public void onActivityResult(Intent data){}
	
	public final DataContext buildFilterData(HashMap<String, String> values){
		return onBuildFilterData(values);
	}
	
	/**
	 * Reads the value stored under this filter's id; a missing or empty value yields null, the
	 * no-filter state. Example: id "type" with {"type":"5"} gives new DataContext("5").
	 */
	protected DataContext onBuildFilterData(HashMap<String, String> values){
		final String value = values.get(getId());
		return TextUtils.isEmpty(value) ? null : new DataContext(value);
	}
	
	/**
	 * All selection changes come through here, which keeps the adapter highlight and the observers
	 * in step with mCurrentFilterData.
	 */
	public final void setCurrentFilterData(DataContext dc){
		mCurrentFilterData = dc;
		onCurrentFilterDataChanged(dc);
	}
	
	/**
	 * Overrides should call super to keep the highlight and notifications, as LookRangeFilterItem
	 * does.
	 */
	protected void onCurrentFilterDataChanged(DataContext dc){
		setSelectItem(dc);
		if(mFilterDataObserver != null){
			mFilterDataObserver.onFilterDataChanged(this);
		}
		if(mAllFilterItemCreated){
			notifyFilterDataObserverPlugin();
		}
	}
	
	/**
	 * Uses the find activity whenever the item was not attached through addListActivityFilter.
	 */
	private void notifyFilterDataObserverPlugin(){
		if(mIsFromListActivity){
			notifyFilterDataObserverPlugin(mListActivity);
		}else{
			notifyFilterDataObserverPlugin(mFindActivity);
		}
	}
	
	private void notifyFilterDataObserverPlugin(BaseActivity activity){
		for(FilterDataObserver o : activity.getPlugins(FilterDataObserver.class)){
			o.onFilterDataChanged(this);
		}
	}
	
	/**
	 * Does nothing until buildFilterAdapter has created mAdapter. A null data context, or one with
	 * an empty id, highlights the all item; for a filter with id "type" that is "type-all".
	 * Otherwise the item whose id equals the data's id is selected.
	 */
	protected void setSelectItem(DataContext dc){
		if(mAdapter != null){
			if(dc == null){
				mAdapter.setSelectItem(mAdapter.findInfoItemById(getAllItemId()));
			}else{
				if(TextUtils.isEmpty(dc.getId())){
					mAdapter.setSelectItem(mAdapter.findInfoItemById(getAllItemId()));
				}else{
					mAdapter.setSelectItem(mAdapter.findInfoItemById(dc.getId()));
				}
			}
		}
	}
	
	public DataContext getCurrentFilterData(){
		return mCurrentFilterData;
	}
	
	/**
	 * Updaters run on the new adapter before the subclass adds its rows. mAdapter is stored before
	 * onBuildFilterAdapter, so later setSelectItem calls target this adapter. Each call replaces
	 * mAdapter with a fresh one.
	 */
	public BaseAdapter buildFilterAdapter(BaseActivity activity){
		final InfoItemAdapter adapter = createInfoItemAdapter();
		if(mInfoItemAdapterUpdaters != null){
			for(InfoItemAdapterUpdater u : mInfoItemAdapterUpdaters){
				u.onUpdateInfoItemAdapter(adapter);
			}
		}
		mAdapter = adapter;
		onBuildFilterAdapter(adapter);
		return mFilterHeaderAdapterCreator == null ? new FilterHeaderAdapterWrapper(adapter)
			: mFilterHeaderAdapterCreator.onCreateFilterHeadAdapter(adapter);
	}
	
	/**
	 * Rows get the filter info color and are drawn by FindItemViewProvider, whose clicks route
	 * back into onFindInfoItemChoosed.
	 */
	public InfoItemAdapter createInfoItemAdapter(){
		return new InfoItemAdapter()
		.setDefaultInfoColorResId(R.color.filter_info_item_info)
		.setDefaultViewProvider(new FindItemViewProvider());
	}
	
	public abstract void onBuildFilterAdapter(InfoItemAdapter adapter);
	
	/**
	 * Unlike addListActivityFilter, this leaves the isChanged baseline untouched and calls its
	 * hook after the current data is set, not before.
	 */
	public final void attachFindActivity(BaseActivity activity, DataContext def) {
		mFindActivity = activity;
		setCurrentFilterData(def == null ? buildDefaultDataContext() : def);
		onAttachFindActivity(activity);
	}
	
	protected void onAttachFindActivity(BaseActivity activity){}
	
	public InfoItemAdapter getInfoItemAdapter(){
		return mAdapter;
	}
	
	/**
	 * hide and show take effect only after buildFilterAdapter has run.
	 */
	public void hide(){
		if(mAdapter != null){
			mAdapter.setIsShow(false);
		}
	}
	
	public void show(){
		if(mAdapter != null){
			mAdapter.setIsShow(true);
		}
	}
	
	/**
	 * The id comes from getAllItemId, which onFindInfoItemChoosed and setSelectItem match against.
	 */
	public InfoItem createDefaultAllItem(){
		return InfoItem.build(getAllItemId(), WUtils.getString(R.string.all));
	}
	
	/**
	 * A null item or an object that is not an InfoItem is ignored.
	 */
	public void onFindItemChoosed(Activity activity,Object item){
		if(item != null && item instanceof InfoItem){
			final InfoItem ii = (InfoItem)item;
			onFindInfoItemChoosed(activity, ii);
		}
	}

	/**
	 * Resets to buildDefaultDataContext rather than to the baseline; that default is null here but
	 * may be a real value in subclasses.
	 */
	public void clearFilterData(){
		setCurrentFilterData(buildDefaultDataContext());
	}
	
	public DataContext buildDefaultDataContext(){
		return null;
	}
	
	/**
	 * Choosing the all item clears the filter; any other item goes to onOtherFindInfoItemChoosed,
	 * which does nothing here.
	 */
	public void onFindInfoItemChoosed(Activity activity,InfoItem item){
		if(item.getId().equals(getAllItemId())){
			clearFilterData();
		}else{
			onOtherFindInfoItemChoosed(activity, item);
		}
	}
	
	public void onOtherFindInfoItemChoosed(Activity activity,InfoItem item){
		
	}
	
	public String getAllItemId(){
		return getId() + "-all";
	}
	
	/**
	 * The ViewInject ids bind each field to a view in the adapter_finditem row layout; the holder
	 * is read back from the row's tag.
	 */
	private static class ViewHolder{
		@ViewInject(idString = "ivCheck")
		ImageView mImageViewCheck;
		@ViewInject(idString = "ivArrow")
		ImageView mViewArrow;
		@ViewInject(idString = "tvName")
		TextView mTextViewName;
		@ViewInject(idString = "tvInfo")
		TextView mTextViewInfo;
		@ViewInject(idString = "viewBg")
		View mViewBackground;
	}
	
	private class FindItemViewProvider implements FillItemViewProvider,OnClickListener{

		/**
		 * A selected row shows a fixed check icon that ignores clicks. An unselected row with no
		 * arrow resource shows the plain arrow view when mShowArrow is set. Otherwise, when
		 * mShowArrow is set, the item's own arrow image appears in the check view and its clicks
		 * go to the adapter. The item is kept on the name view's tag so onClick can recover it.
		 */
		@Override
		public View getView(int position,InfoItem item, View convertView, ViewGroup parent,InfoItemAdapter adapter) {
			final View v = adapter.buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.adapter_finditem);
			final ViewHolder vh = (ViewHolder)v.getTag();
			v.setOnClickListener(this);
			vh.mTextViewName.setTag(item);
			vh.mTextViewName.setText(item.mName);
			vh.mTextViewInfo.setText(item.mInfo);
			SystemUtils.setTextColorResId(vh.mTextViewInfo, item.mInfoColorResId);
			if(adapter.isSelected(item)){
				vh.mViewArrow.setVisibility(View.GONE);
				vh.mImageViewCheck.setVisibility(View.VISIBLE);
				vh.mImageViewCheck.setImageResource(R.drawable.gen_icon_check_s);
				vh.mImageViewCheck.setOnClickListener(null);
				vh.mImageViewCheck.setClickable(false);
			}else if(item.mArrowResId == 0){
				vh.mViewArrow.setVisibility(item.mShowArrow ? View.VISIBLE : View.GONE);
				vh.mImageViewCheck.setVisibility(View.GONE);
				vh.mImageViewCheck.setOnClickListener(null);
				vh.mImageViewCheck.setClickable(false);
			}else{
				vh.mViewArrow.setVisibility(View.GONE);
				if(item.mShowArrow){
					vh.mImageViewCheck.setVisibility(View.VISIBLE);
					vh.mImageViewCheck.setImageResource(item.mArrowResId);
					vh.mImageViewCheck.setOnClickListener(adapter);
				}else{
					vh.mImageViewCheck.setVisibility(View.GONE);
					vh.mImageViewCheck.setOnClickListener(null);
					vh.mImageViewCheck.setClickable(false);
				}
			}
			// Passes four background drawables to the adapter, which chooses one using the row
			// position.
			adapter.setBackground(vh.mViewBackground,position,
					R.drawable.side_table_top,R.drawable.side_table_middle,
					R.drawable.side_table_bottom, R.drawable.side_table_single);
			return v;
		}

		/**
		 * Reads the holder from the row's tag and the item from the name view's tag, both set in
		 * getView, and handles the pick against mFindActivity.
		 */
		@Override
		public void onClick(View v) {
			final ViewHolder vh = (ViewHolder)v.getTag();
			final InfoItem item = (InfoItem)vh.mTextViewName.getTag();
			onFindInfoItemChoosed(mFindActivity, item);
		}
		
	}
	
}
