/*
 * Shows a list of labeled rows (InfoItem), each drawn by a pluggable FillItemViewProvider.
 * Providers are kept in a registry whose list index is the Android view type, capped at
 * ViewTypeCount. getView goes through a hide-capable wrapper that calls back into internalGetView.
 * Each drawn view is recorded in a bidirectional map, so notifyItemChanged can redraw one row in
 * place. Static helpers search every section of a SectionAdapter through InfoItemFinder to update,
 * remove or fetch a row by id. Neighbour queries (blank, spacing, previous item) skip hidden rows
 * and choose grouped-table backgrounds.
 */
package com.garbenor.waiqing.adapter;

import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.HideableSetAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapperEx;
import com.garbenor.waiqing.adapter.wrapper.SortableAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * Besides the list, the adapter handles child-view clicks through onClick, answers id lookups for
 * the static section search, reports sticky view types and swaps rows for sorting.
 */
public class InfoItemAdapter extends HideableSetAdapter<InfoItemAdapter.InfoItem>
		implements View.OnClickListener,InfoItemFinder,StickyHeader,SortableAdapterWrapper.Swapable{

	/**
	 * Upper bound on registered providers and the value returned by getViewTypeCount, so valid
	 * view types run from 0 to 15.
	 */
	public static final int ViewTypeCount = 16;
	
	/**
	 * Mutable row model whose setters return this so they can be chained; the single-argument
	 * constructors use the id as the displayed name.
	 */
	public static class InfoItem extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		public Object mExtra;
		public CharSequence mName;
		/**
		 * isMustFit compares against must_fit_light, so updateMustFit and buildMustFillItem work
		 * by switching this value.
		 */
		public int mNameColorResId = R.color.normal_black;
		public int mNameIcon;
		
		public CharSequence mInfo;
		public int mInfoColorResId;
		/**
		 * Integer.MAX_VALUE means no line limit; singleLine switches between 1 and this value.
		 */
		public int mMaxLines = Integer.MAX_VALUE;
		public InfoItemDisplayer mDisplayer;
		
		public CharSequence mRefreshInfo;
		/**
		 * setRefresh sets this flag together with mRefreshInfo; update() and the text form of
		 * updateInfoItem clear the flag but leave mRefreshInfo as it was.
		 */
		public boolean mIsRefresh;
		
		public boolean mIsCheck;
		/**
		 * Marks a fill item (isFillItem); canClick also requires mArrowResId to be 0.
		 */
		public boolean mShowArrow;
		public int mArrowResId; 
		public FillItemViewProvider mViewProvider;
		public InfoItemUpdater mInfoItemUpdater;
		public FieldsBaseActivity.InfoItemChildViewClickHandler mChildViewClickHandler;
		
		public boolean mUseEdit;
		public boolean mIsEditing;
		public boolean mIsOnLongClick;
		/**
		 * By default the edit field takes multi-line plain text.
		 */
		public int mEditInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		public InputFilter[] mEditInputFilters;
		public List<TextWatcher> mEditTextWatchers;
		
		public boolean mIsShowDel;
		/**
		 * Holds the last DataContext passed to update(), or null after update(null).
		 */
		public DataContext mFindResult;

		public InfoItem(String id){
			super(id);
			this.mName = id;
		}
		public InfoItem(String id, String name){
			super(id);
			this.mName = name;
		}

		/**
		 * The resolved string becomes both the id and the displayed name.
		 */
		public static InfoItem build(int nameId){
			return new InfoItem(XApplication.getApplication().getString(nameId));
		}
		/**
		 * The resolved string is passed as the constructor's first argument, so it becomes the id,
		 * and the second argument becomes the name.
		 */
		public static InfoItem build(int nameId,String id){
			return new InfoItem(XApplication.getApplication().getString(nameId),id);
		}
		
		public static InfoItem build(String name){
			return new InfoItem(name);
		}
		/**
		 * Passes name as the constructor's id argument and id as its name argument.
		 */
		public static InfoItem build(String name,String id){
			return new InfoItem(name,id);
		}
		
		public static InfoItem buildFillItem(int resId){
			return buildFillItem(WUtils.getString(resId));
		}
		public static InfoItem buildFillItem(InfoItem ii){
			return ii.showArrow(true);
		}
		public static InfoItem buildFillItem(String id){
			return new InfoItem(id).showArrow(true);
		}
		
		public static InfoItem buildMustFillItem(int resId){
			return buildMustFillItem(WUtils.getString(resId));
		}
		public static InfoItem buildMustFillItem(String id){
			// Must-fill items show the arrow and use the must_fit_light name color, which is the
			// value isMustFit detects.
			return new InfoItem(id).showArrow(true).nameColorResId(R.color.must_fit_light);
		}
		
		public InfoItem name(String name){
			mName = name;
			return this;
		}
		public InfoItem nameColorResId(int resId){
			mNameColorResId = resId;
			return this;
		}
		public InfoItem nameIcon(int resId){
			mNameIcon = resId;
			return this;
		}
		public InfoItem info(CharSequence info){
			this.mInfo = info;
			return this;
		}
		public InfoItem infoColorResId(int resId){
			this.mInfoColorResId = resId;
			return this;
		}
		public InfoItem refreshInfo(CharSequence info){
			this.mRefreshInfo = info;
			return this;
		}
		public InfoItem isRefresh(boolean isRefresh){
			this.mIsRefresh = isRefresh;
			return this;
		}
		public InfoItem setRefresh(CharSequence txtBeforeRefresh){
			return isRefresh(true).refreshInfo(txtBeforeRefresh);
		}
		public InfoItem showArrow(boolean show){
			this.mShowArrow = show;
			return this;
		}
		public InfoItem arrowResId(int resId){
			// A non-zero resource shows the arrow and zero hides it. Because canClick needs
			// mArrowResId == 0, a custom arrow leaves the item a fill item that does not count as
			// clickable.
			this.mArrowResId = resId;
			this.mShowArrow = resId != 0;
			return this;
		}
		public InfoItem isCheck(boolean check){
			mIsCheck = check;
			return this;
		}
		public InfoItem singleLine(boolean single){
			mMaxLines = single ? 1 : Integer.MAX_VALUE;
			return this;
		}
		public InfoItem displayer(InfoItemDisplayer displayer){
			mDisplayer = displayer;
			return this;
		}
		public InfoItem viewProvider(FillItemViewProvider provider){
			this.mViewProvider = provider;
			return this;
		}
		public InfoItem infoItemUpdater(InfoItemUpdater updater){
			mInfoItemUpdater = updater;
			return this;
		}
		public InfoItem childViewClickHandler(FieldsBaseActivity.InfoItemChildViewClickHandler handler){
			mChildViewClickHandler = handler;
			return this;
		}
		public InfoItem useEdit(boolean use){
			// The arrow changes only when the edit flag actually changes. Enabling editing shows
			// the arrow, and disabling it hides an arrow that may have been set separately.
			if(mUseEdit != use){
				mUseEdit = use;
				showArrow(use);
			}
			return this;
		}
		public InfoItem editInputType(int type){
			this.mEditInputType = type;
			return this;
		}
		public InfoItem editInputFilter(InputFilter[] filters){
			this.mEditInputFilters = filters;
			return this;
		}
		public InfoItem addEditTextWatcher(TextWatcher tw){
			// Creates the list on first use and skips watchers already present according to
			// equals.
			if(mEditTextWatchers == null){
				mEditTextWatchers = new ArrayList<TextWatcher>();
			}
			if(mEditTextWatchers.contains(tw) == false){
				mEditTextWatchers.add(tw);
			}
			return this;
		}
		public InfoItem editTextWatchers(List<TextWatcher> tws){
			// Stores the caller's list itself; later addEditTextWatcher calls add to that same
			// list.
			mEditTextWatchers = tws;
			return this;
		}
		public InfoItem isShowDel(boolean show){
			mIsShowDel = show;
			return this;
		}
		public InfoItem extra(Object extra){
			mExtra = extra;
			return this;
		}
		
		public boolean equalTextId(int textId){
			// Compares the id with the resolved resource string, which matches items whose id came
			// from that resource.
			return getId().equals(XApplication.getApplication().getString(textId));
		}
		public boolean canClick(){
			return mShowArrow && mArrowResId == 0;
		}
		public boolean isFillItem(){
			return mShowArrow;
		}
		public InfoItem setCanFill(){
			return setCanFill(true);
		}
		public InfoItem setCanFill(boolean can){
			return showArrow(can);
		}
		
		/**
		 * A null context clears the info text. Otherwise an updater that returns true has updated
		 * the item itself; if it returns false or there is no updater, the info becomes
		 * fr.showString. The refresh flag is cleared in every case.
		 */
		public InfoItem update(DataContext fr){
			mFindResult = fr;
			if(fr == null){
				info(null);
			}else{
				if(mInfoItemUpdater == null || mInfoItemUpdater.onUpdateInfoItem(this, fr) == false){
					info(fr.showString);
				}
			}
			mIsRefresh = false;
			return this;
		}
		
		public InfoItem updateMustFit(boolean must){
			nameColorResId(must ? R.color.must_fit_light : R.color.normal_black);
			return this;
		}
		
		public boolean isMustFit(){
			return mNameColorResId == R.color.must_fit_light; 
		}
	}
	
	public static interface BlankChecker{
		public boolean isBlank(InfoItemAdapter adapter,InfoItem ii,int position);
	}
	
	public static interface DividerChecker{
		public boolean isDivider(InfoItemAdapter adapter,InfoItem ii);
	}
	
	public static interface SpacingChecker{
		public boolean hasSpacing(InfoItemAdapter adapter,InfoItem ii,int position);
	}
	
	public static interface HideChecker{
		public boolean isHide(InfoItemAdapter adapter,InfoItem ii);
	}
	
	public static interface ViewProviderWrapCreator{
		FillItemViewProvider onWrapViewProvider(FillItemViewProvider provider);
	}
	
	public static void updateInfoItem(SectionAdapter sectionAdapter,int resId,DataContext fieldUpdate){
		updateInfoItem(sectionAdapter, WUtils.getString(resId), fieldUpdate);
	}
	/**
	 * A null update is ignored. Only the first section holding the key is updated and its row
	 * redrawn. The shared finder wrapper is recycled afterwards in both cases.
	 */
	public static void updateInfoItem(SectionAdapter sectionAdapter,String key,DataContext fieldUpdate){
		if(fieldUpdate != null){
			InfoItemFinderWrapper finderWrapper = findInfoItem(sectionAdapter, key);
			if(finderWrapper.mFinderAdapter != null){
				finderWrapper.mInfoItem.update(fieldUpdate);
				finderWrapper.notifyItemChanged();
			}
			finderWrapper.recycle();
		}
	}
	public static void updateInfoItem(SectionAdapter sectionAdapter,int stringId,CharSequence str){
		updateInfoItem(sectionAdapter,XApplication.getApplication().getString(stringId), str);
	}
	public static void updateInfoItem(SectionAdapter sectionAdapter,String key,CharSequence str){
		InfoItemFinderWrapper finderWrapper = findInfoItem(sectionAdapter, key);
		if(finderWrapper.mFinderAdapter != null){
			InfoItem ii = finderWrapper.mInfoItem;
			// Without an updater the text is set directly. With one, the text is wrapped in a
			// DataContext that carries the same string in both arguments, with null turned into
			// "", so the updater still decides how the row changes.
			if(ii.mInfoItemUpdater == null){
				ii.info(str).isRefresh(false);
			}else{
				String s = str == null ? "" : str.toString();
				ii.update(new DataContext(s, s));
			}
			finderWrapper.notifyItemChanged();
		}
		finderWrapper.recycle();
	}
	/**
	 * Removes the item from the section adapter that holds it. Returns false when no section has
	 * the key.
	 */
	public static boolean removeInfoItem(SectionAdapter sectionAdapter,String key){
		InfoItemFinderWrapper wrapper = findInfoItem(sectionAdapter, key);
		if(wrapper.mFinderAdapter != null){
			wrapper.mFinderAdapter.removeItem(wrapper.mInfoItem);
			wrapper.recycle();
			return true;
		}
		return false;
	}
	public static InfoItem findInfoItemById(SectionAdapter sectionAdapter,int resId){
		return findInfoItemById(sectionAdapter, WUtils.getString(resId));
	}
	/**
	 * Returns null when no section holds the key; the item reference is read before the wrapper is
	 * recycled.
	 */
	public static InfoItem findInfoItemById(SectionAdapter sectionAdapter,String key){
		InfoItemFinderWrapper wrapper = findInfoItem(sectionAdapter, key);
		InfoItem info = wrapper.mInfoItem;
		wrapper.recycle();
		return info;
	}
	
	private static InfoItemFinderWrapper findInfoItem(SectionAdapter sectionAdapter,String key){
		// The wrapper is a shared instance from getInstance, so it is reset to nulls first. After
		// a failed search mFinderAdapter stays null, which every caller checks. The search stops
		// at the first match in section order.
		InfoItemFinderWrapper infoItemFinderWrapper = InfoItemFinderWrapper.getInstance();
		infoItemFinderWrapper.setInfoItemFinderWrapper(null,null);
		for(BaseAdapter adapter : sectionAdapter.getAllSectionAdapter()){
			if(adapter instanceof InfoItemFinder){
				InfoItemFinder finder = (InfoItemFinder)adapter;
				InfoItem ii = finder.findInfoItem(key);
				if(ii != null){
					infoItemFinderWrapper.setInfoItemFinderWrapper(ii, finder);
					break;
				}
			}
		}
		return infoItemFinderWrapper;
	}
	
	/**
	 * When set, onItemAdded replaces each new item's provider with the wrapped one this creator
	 * returns.
	 */
	private ViewProviderWrapCreator mViewProviderWrapCreator;
	/**
	 * Registration order gives the view type: the divider provider is 0 and the initial default
	 * provider is 1.
	 */
	private List<FillItemViewProvider> mRegisteredViewProviders = new ArrayList<FillItemViewProvider>();
	/**
	 * Divider rows use 14dp converted to pixels.
	 */
	private DefaultDividerViewProvider mDividerProvider = new DefaultDividerViewProvider(WUtils.dipToPixel(14));
	private FillItemViewProvider mDefaultProvider = new DefaultInfoItemViewProvider();
	private int mDefaultInfoColorResId = R.color.gray;
	
	/**
	 * Maps each drawn view to its item. Calling removeValue before put keeps at most one view per
	 * item, and the bidi map keeps at most one item per view, so a recycled view moves over to its
	 * new item.
	 */
	private DualHashBidiMap<View,InfoItem> mMapItemToView = new DualHashBidiMap<View,InfoItem>();
	/**
	 * Kept separately for sticky header views so a change can redraw both copies of a row.
	 */
	private DualHashBidiMap<View,InfoItem> mMapItemToStickyView = new DualHashBidiMap<View,InfoItem>();
	
	private boolean mIsLimitNameWidth;
	private boolean mIsFill;
	private OnChildViewClickListener mOnChildViewClickListener;
	private boolean mEnable = true;
	
	private HideableAdapterWrapperEx mHideableAdapterWrapper;
	
	/**
	 * Registers the divider and then the default provider so they take the first two view types.
	 * The wrapper's inner getView calls internalGetView, so every draw runs through the hide logic
	 * before reaching a provider.
	 */
	public InfoItemAdapter(){
		registerFillItemViewProvider(mDividerProvider);
		registerFillItemViewProvider(mDefaultProvider);
		
		mHideableAdapterWrapper = new HideableAdapterWrapperEx(new AdapterWrapper(InfoItemAdapter.this){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return internalGetView(position, convertView, parent);
			}
		});
	}
	
	public InfoItemAdapter setIsLimitNameWidth(boolean limit){
		mIsLimitNameWidth = limit;
		return this;
	}
	
	public InfoItemAdapter setForFill(){
		mIsFill = true;
		return this;
	}
	
	public InfoItemAdapter setDefaultViewProvider(FillItemViewProvider provider){
		// A null provider is ignored. The replaced default stays registered and keeps its
		// view-type slot.
		if(provider != null){
			mDefaultProvider = provider;
			registerFillItemViewProvider(provider);
		}
		return this;
	}
	
	public InfoItemAdapter setDefaultInfoColorResId(int colorResId){
		mDefaultInfoColorResId = colorResId;
		return this;
	}
	
	public InfoItemAdapter setOnChildViewClickListener(OnChildViewClickListener listener){
		mOnChildViewClickListener = listener;
		return this;
	}
	
	public InfoItemAdapter setViewProviderWrapCreator(ViewProviderWrapCreator creator){
		mViewProviderWrapCreator = creator;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mHideableAdapterWrapper.getView(position, convertView, parent);
	}
	private View internalGetView(int position, View convertView, ViewGroup parent) {
		InfoItem ii = getItem(position);
		FillItemViewProvider provider = getInfoItemViewProvider(ii);
		View view = provider.getView(position, ii, convertView, parent, this);
		// The position is stored under R.id.viewContent so notifyItemChanged can later redraw this
		// view with the right position.
		view.setTag(R.id.viewContent,position);
		
		mMapItemToView.removeValue(ii);
		mMapItemToView.put(view, ii);
		return view;
	}
	
	public boolean isNameLimitWidth(){
		return mIsLimitNameWidth;
	}
	
	public boolean isFill(){
		return mIsFill;
	}
	
	/**
	 * A provider that implements HideChecker decides. Otherwise, an item that has never been drawn
	 * is first drawn once into a detached FrameLayout, so the wrapper has seen it before it is
	 * asked.
	 */
	public boolean isHide(InfoItem ii) {
		final boolean hide;
		FillItemViewProvider fproider = getInfoItemViewProvider(ii);
		if(fproider instanceof HideChecker){
			hide = ((HideChecker)fproider).isHide(this, ii);
		}else{
			if(mMapItemToView.getKey(ii) == null){
				getView(indexOf(ii), null, new FrameLayout(XApplication.getApplication()));
			}
			hide = mHideableAdapterWrapper.isHide(ii);
		}
		return hide;
	}
	/**
	 * Walks up past hidden rows and returns the nearest visible one. It returns null once getItem
	 * yields null, which is how the loop detects the top of the list.
	 */
	public InfoItem getPrevItem(int position){
		InfoItem itemReturn = null;
		while(true){
			position--;
			InfoItem itemTmp = getItem(position);
			if(itemTmp == null){
				break;
			}
			if(mHideableAdapterWrapper.isHide(itemTmp)){
				continue;
			}
			
			itemReturn = itemTmp;
			break;
		}
		return itemReturn;
	}
	/**
	 * Finds the nearest visible row below. Running off the end counts as blank, so the last
	 * visible row always has a blank below it.
	 */
	public boolean isNextBlank(int position){
		boolean bReturn = true;
		while(true){
			position++;
			InfoItem item = getItem(position);
			if(item == null){
				break;
			}
			if(mHideableAdapterWrapper.isHide(item)){
				continue;
			}
			bReturn = isBlank(position,item);
			break;
		}
		return bReturn;
	}
	/**
	 * The same walk upward; the top edge counts as blank.
	 */
	public boolean isPrevBlank(int position){
		boolean bReturn = true;
		while(true){
			position--;
			InfoItem item = getItem(position);
			if(item == null){
				break;
			}
			if(mHideableAdapterWrapper.isHide(item)){
				continue;
			}
			bReturn = isBlank(position,item);
			break;
		}
		return bReturn;
	}
	public boolean isBlank(int position){
		return isBlank(position,(InfoItem)getItem(position));
	}
	/**
	 * A missing item, such as one beyond either end, counts as blank.
	 */
	public boolean isBlank(int position,InfoItem ii){
		return ii == null ? true : _isBlank(position, ii);
	}
	/**
	 * Rows drawn by the default provider (no provider of their own) are never blank. A row with
	 * its own provider counts as blank unless that provider implements BlankChecker and says
	 * otherwise.
	 */
	private boolean _isBlank(int position,InfoItem ii){
		if(ii.mViewProvider == null){
			return false;
		}
		return ii.mViewProvider instanceof BlankChecker ? 
				((BlankChecker)ii.mViewProvider).isBlank(this, ii, position) :
			true;
	}
	
	/**
	 * Looks at the nearest visible row above. It returns false at the top, where no space is
	 * drawn.
	 */
	public boolean hasTopSpace(int position){
		boolean bReturn = false;
		while(true){
			position--;
			InfoItem item = getItem(position);
			if(item == null){
				break;
			}
			if(mHideableAdapterWrapper.isHide(item)){
				continue;
			}
			
			bReturn = hasSpace(position,item);
			break;
		}
		return bReturn;
	}
	/**
	 * A provider that implements SpacingChecker decides; otherwise a blank row is treated as
	 * spacing.
	 */
	private boolean hasSpace(int position,InfoItem ii){
		if(ii == null){
			return false;
		}
		
		final boolean bReturn;
		FillItemViewProvider fproider = getInfoItemViewProvider(ii);
		if(fproider instanceof SpacingChecker){
			bReturn = ((SpacingChecker)fproider).hasSpacing(this, ii, position);
		}else{
			bReturn = isBlank(position,ii);
		}
		return bReturn;
	}
	public boolean isDivider(InfoItem item){
		boolean bReturn = false;
		if(item != null){
			FillItemViewProvider fproider = getInfoItemViewProvider(item);
			if(fproider instanceof DividerChecker){
				bReturn = ((DividerChecker)fproider).isDivider(this, item);
			}
		}
		return bReturn;
	}
	
	public void setBackground(View view,int position,boolean pressable){
		// Only the immediate neighbours are checked and hidden rows are not skipped. For example,
		// if row 3 has a blank row 2 and a non-blank row 4, it gets the top background; position 0
		// always sees a blank above it.
		boolean prevBlank = isBlank(position - 1);
		boolean nextBlank = isBlank(position + 1);
		if(prevBlank && nextBlank){
			view.setBackgroundResource(pressable ? R.drawable.selector_gen_table_single : R.drawable.gen_table_single);
		}else if(prevBlank){
			view.setBackgroundResource(pressable ? R.drawable.selector_gen_table_top : R.drawable.gen_table_top);
		}else if(nextBlank){
			view.setBackgroundResource(pressable ? R.drawable.selector_gen_table_bottom : R.drawable.gen_table_bottom);
		}else{
			view.setBackgroundResource(pressable ? R.drawable.selector_gen_table_middle : R.drawable.gen_table_middle);
		}
	}

	/**
	 * The same top/middle/bottom/single choice as above, but using caller-supplied resources.
	 */
	public void setBackground(View view,int position,int topRes,int middleRes,int bottomRes,int singleRes){
		boolean prevBlank = isBlank(position - 1);
		boolean nextBlank = isBlank(position + 1);
		if(prevBlank && nextBlank){
			view.setBackgroundResource(singleRes);
		}else if(prevBlank){
			view.setBackgroundResource(topRes);
		}else if(nextBlank){
			view.setBackgroundResource(bottomRes);
		}else{
			view.setBackgroundResource(middleRes);
		}
	}
	
	public void animShowItem(InfoItem item){
		mHideableAdapterWrapper.animShowItem(item);
	}
	
	public void animHideItem(InfoItem item){
		mHideableAdapterWrapper.animHideItem(item);
	}
	
	public void showItem(InfoItem item){
		mHideableAdapterWrapper.showItem(item);
	}
	
	public void hideItem(InfoItem item){
		mHideableAdapterWrapper.hideItem(item);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The view type is the provider's index in the registry, so items sharing a provider share
		// recycled views.
		InfoItem ii = getItem(position);
		return mRegisteredViewProviders.indexOf(getInfoItemViewProvider(ii));
	}
	
	public FillItemViewProvider getInfoItemViewProvider(InfoItem ii){
		return ii.mViewProvider == null ? mDefaultProvider : ii.mViewProvider;
	}
	
	@Override
	public int getViewTypeCount() {
		return ViewTypeCount;
	}

	@Override
	public boolean isItemViewTypeSticky(int viewType) {
		// The viewType indexes the registry directly. A type is sticky only when its provider
		// implements InfoItemSticky and reports true.
		FillItemViewProvider provider = mRegisteredViewProviders.get(viewType);
		return provider instanceof InfoItemSticky ? 
				((InfoItemSticky)provider).isSticky() : false;
	}

	@Override
	public View getStickyHeaderView(View convertView, int viewType,
			int positionInAdapter, ViewGroup parent) {
		InfoItem ii = getItem(positionInAdapter);
		// Header views are drawn by the same provider as the list row and recorded in the sticky
		// map, so notifyItemChanged can reach them.
		View view = getInfoItemViewProvider(ii).getView(positionInAdapter, ii, convertView, parent, this);
		view.setTag(R.id.viewContent,positionInAdapter);
		
		mMapItemToStickyView.removeValue(ii);
		mMapItemToStickyView.put(view, ii);
		return view;
	}
	
	@Override
	public boolean notifyItemChanged(InfoItem ii) {
		// The sticky copy is redrawn only when a list view is recorded for the item. The return
		// value says whether a list view was found.
		if(notifyItemChanged(ii,mMapItemToView)){
			notifyItemChanged(ii,mMapItemToStickyView);
			return true;
		}
		return false;
	}

	private boolean notifyItemChanged(InfoItem ii,DualHashBidiMap<View,InfoItem> map) {
		// Redraws by running the provider again with the recorded view as convertView and the
		// position stored in its tag. A view with no parent is not redrawn but still counts as
		// found.
		View view = map.getKey(ii);
		if(view != null){
			ViewGroup vgParent = (ViewGroup) view.getParent();
			if(vgParent != null){
				FillItemViewProvider fproider = getInfoItemViewProvider(ii);
				fproider.getView((Integer)view.getTag(R.id.viewContent), ii, view, vgParent, this);
			}
			return true;
		}
		return false;
	}

	// Returns false only when a new provider no longer fits into the view type count
	protected boolean registerFillItemViewProvider(FillItemViewProvider provider){
		// A null or already-registered provider returns true; for example, with 16 providers
		// registered, a 17th returns false and is not added.
		if(provider != null && mRegisteredViewProviders.contains(provider) == false){
			if(mRegisteredViewProviders.size() < ViewTypeCount){
				mRegisteredViewProviders.add(provider);
				return true;
			}
			return false;
		}
		return true;
	}
	
	public void addDivider(){
		// Every divider added this way shares the id "__divider", so an id lookup finds only the
		// first.
		addDivider("__divider");
	}
	
	public void addDivider(String id){
		addItem(new InfoItem(id).viewProvider(mDividerProvider));
	}
	
	public InfoItem addItem(int nameId){
		// Adds an arrow row whose info text is empty.
		return addItem(nameId, "", true);
	}
	
	public InfoItem addItem(String id){
		// The id doubles as the displayed name.
		InfoItem ii = InfoItem.build(id,id).showArrow(true);
		addItem(ii);
		return ii;
	}
	
	public InfoItem addItem(int nameId,String info,boolean isArrow){
		InfoItem ii = InfoItem.build(nameId).info(info).showArrow(isArrow);
		addItem(ii);
		return ii;
	}
	
	public InfoItem addDetailItem(int nameId){
		return addDetailItem(WUtils.getString(nameId));
	}
	
	public InfoItem addDetailItem(String key){
		InfoItem ii = InfoItem.build(key).showArrow(false);
		addItem(ii);
		return ii;
	}
	
	public InfoItem addDetailItem(InfoItem ii){
		addItem(ii.showArrow(false));
		return ii;
	}
	
	@Override
	public void addItem(InfoItem e) {
		mListObject.add(e);
		onItemAdded(e);
	}
	
	@Override
	public <T extends InfoItem> void addAll(Collection<T> collection) {
		for(InfoItem ii : collection){
			addItem(ii);
		}
	}
	
	@Override
	public <T extends InfoItem> void addAll(int location, Collection<T> collection) {
		for(InfoItem ii : collection){
			// location++ inserts the collection in its own order starting at location.
			addItem(location++, ii);
		}
	}

	@Override
	public void addItem(int location, InfoItem e) {
		mListObject.add(location, e);
		onItemAdded(e);
	}
	
	/**
	 * Runs the wrap creator on the item's effective provider, so an item without one receives a
	 * wrapped copy of the default. If registration fails because the registry is full, the item
	 * falls back to the default provider. A zero info color takes the adapter default.
	 */
	protected void onItemAdded(InfoItem ii){
		if(mViewProviderWrapCreator != null){
			ii.viewProvider(mViewProviderWrapCreator.onWrapViewProvider(getInfoItemViewProvider(ii)));
		}
		if(registerFillItemViewProvider(ii.mViewProvider) == false){
			ii.viewProvider(null);
		}
		if(ii.mInfoColorResId == 0){
			ii.mInfoColorResId = mDefaultInfoColorResId;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public <T extends InfoItem> void replaceAll(Collection<T> items) {
		// Providers are registered before the list is replaced so their view types exist; the
		// wrapping and default-color steps of onItemAdded are not applied here.
		for(InfoItem ii : items){
			registerFillItemViewProvider(ii.mViewProvider);
		}

		super.replaceAll(items);
	}
	
	@Override
	public void removeItem(InfoItem item) {
		mListObject.remove(item);
		notifyDataSetChanged();
	}
	
	@Override
	public InfoItem findInfoItem(String key) {
		return findInfoItemById(key);
	}

	public InfoItem findInfoItemByName(int nameId){
		return findInfoItemByName(WUtils.getString(nameId));
	}
	
	@Override
	public InfoItem findInfoItemByName(String name) {
		// TextUtils.equals compares text content, so a CharSequence name can match a String, and a
		// null name matches only a null argument.
		for(InfoItem i : mListObject){
			if(TextUtils.equals(i.mName, name)){
				return i;
			}
		}
		return null;
	}
	
	public InfoItem findInfoItemById(int nameId){
		// Resolves the resource again for each item checked.
		for(InfoItem i : mListObject){
			if(i.equalTextId(nameId)){
				return i;
			}
		}
		return null;
	}
	public InfoItem findInfoItemById(String string){
		for(InfoItem i : mListObject){
			if(i.getId().equals(string)){
				return i;
			}
		}
		return null;
	}

	public boolean containInfoItem(InfoItem info){
		// Compares by identity, not equals.
		for(InfoItem i : mListObject){
			if(i == info){
				return true;
			}
		}
		return false;
	}
	public boolean containInfoItemId(String id){
		for(InfoItem i : mListObject){
			if(i.getId().equals(id)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj != null && obj instanceof InfoItem){
			InfoItem ii = (InfoItem)obj;
			try{
				if(ii.mChildViewClickHandler != null){
					ii.mChildViewClickHandler.onHandleChildViewClicked(ii, v.getId(), v);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(InfoItemAdapter.this, obj, v.getId(), v);
		}
	}
	
	@Override
	public void swapItem(int pos1, int pos2) {
		// Swaps in place without notifying; the caller must refresh the list.
		Collections.swap(mListObject, pos1, pos2);
	}

	@Override
	public void setEnable(boolean enable) {
		// Notifies only when the flag actually changes.
		if(mEnable != enable){
			mEnable = enable;
			notifyDataSetChanged();
		}
	}
	
	public static void setInfoItemInfo(InfoItem i,TextView tvInfo){
		final InfoItemDisplayer displayer = i.mDisplayer;
		// A displayer that returns true has shown the info itself; otherwise, or with no
		// displayer, the text is set directly.
		if(displayer == null || displayer.displayInfo(tvInfo, i.mInfo) == false){
			tvInfo.setText(i.mInfo);
		}
	}
	
	public boolean isEnable(){
		return mEnable;
	}

	/**
	 * Providers receive the adapter so they can query neighbours, set backgrounds and register
	 * click handling while drawing.
	 */
	public static interface FillItemViewProvider{
		public View getView(int position,InfoItem ii,View convertView,ViewGroup parent
				,InfoItemAdapter adapter);
	}
	
	public static interface InfoItemDisplayer{
		public boolean displayInfo(TextView tvName,CharSequence info);
	}
	
	/**
	 * Returning true means the updater has applied the update itself and the default showString
	 * text is skipped.
	 */
	public static interface InfoItemUpdater{
		public boolean onUpdateInfoItem(InfoItem ii,DataContext fieldUpdate);
	}
}
