/*
 * Renders a photo field as a vertical LinearListView whose SectionAdapter stacks three sections:
 * an add-photo header text, a four-column photo grid, and a tip text. getView builds the adapter
 * chain once per new row view through onInitView and stores it in the view's tag. onUpdateView
 * then reloads photos and reapplies UIParam settings on every bind, including binds of recycled
 * views. In fill mode the grid wraps the PhotoAdapter in an EditAdapterWrapper so real photos get
 * a delete icon. The provider reports every row as blank and as having spacing.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.BlankChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.SpacingChecker;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper.EditCallback;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class PhotoViewProvider implements FillItemViewProvider,BlankChecker,SpacingChecker{
	
	/**
	 * Factory hook that supplies the PhotoAdapter used in each newly built row view, so callers
	 * can substitute their own adapter subclass.
	 */
	public interface PhotoAdapterCreator{
		public PhotoAdapter onCreatePhotoAdapter();
	}
	
	/**
	 * Kept as the LinearListView tag so onUpdateView can reach the adapters built in onInitView.
	 * mEditAdapterWrapper stays null unless the row was built while the InfoItemAdapter was in
	 * fill mode.
	 */
	private static class AdapterTag{
		PhotoAdapter mPhotoAdapter;
		GridAdapterWrapper mGridAdapterWrapper;
		EditAdapterWrapper mEditAdapterWrapper;
		PhotoTipTextAdapter mPhotoTipTextAdapter;
		AddPhotoTextAdapter mAddPhotoTextAdapter;
	}
	
	protected PhotoAdapterCreator mPhotoAdapterCreator;
	
	/**
	 * A null creator is replaced with SimplePhotoAdapterCreator, so the field is non-null after
	 * construction.
	 */
	public PhotoViewProvider(PhotoAdapterCreator creator){
		mPhotoAdapterCreator = creator;
		if(mPhotoAdapterCreator == null){
			mPhotoAdapterCreator = new SimplePhotoAdapterCreator();
		}
	}

	@Override
	public boolean equals(Object o) {
		if(WUtils.equalsCheckClass(this, o)){
			PhotoViewProvider provider = (PhotoViewProvider)o;
			return mPhotoAdapterCreator.getClass().equals(provider.mPhotoAdapterCreator.getClass());
		}
		return false;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView,ViewGroup parent, InfoItemAdapter adapter) {
		// The adapter chain is built only for a new view. A recycled view keeps its adapters, and
		// only onUpdateView runs for it.
		if(convertView == null){
			LinearListView lv = new LinearListView(parent.getContext());
			onInitView(lv, item, adapter);
			convertView = lv;
		}
		onUpdateView((LinearListView) convertView,position, item, adapter);
		return convertView;
	}
	
	public void onInitView(LinearListView lv,InfoItem item,InfoItemAdapter adapter){
		lv.setOrientation(LinearListView.VERTICAL);
		
		// Fills in a default header label when the item has no name. This writes to the shared
		// InfoItem, not just to the view.
		if(item.mName == null){
			item.mName = WUtils.getString(R.string.add_photo);
		}
		
		AdapterTag tag = new AdapterTag();
		
		SectionAdapter sa = new SectionAdapter();
		
		
		PhotoAdapter pa = null;
		if(mPhotoAdapterCreator == null){
			pa = new PhotoAdapter();
		}else{
			pa = mPhotoAdapterCreator.onCreatePhotoAdapter();
		}
		
		pa.setIsCameraAdd(item.isFillItem());
		
		// item.mExtra must be null or a UIParam, because the cast fails on any other type.
		UIParam p = (UIParam)item.mExtra;
		if(p != null){
			pa.setMaxCount(p.mMaxCount);
		}
		
		BaseAdapter wa = null;
		// The delete wrapper is chosen only at build time, so later binds of this view keep
		// whichever mode it was built in.
		if(adapter.isFill()){
			final PhotoAdapter photos = pa;
			EditAdapterWrapper eaw = new EditAdapterWrapper(pa)
				.setDelIcon(R.drawable.gen_pic_close)
				.setRightMargin(WUtils.dipToPixel(4))
				.setTopMargin(WUtils.dipToPixel(5))
				.setEditCallback(new EditCallback() {
					
					// With getRealCount() at 3, positions 0 to 2 show the delete button and
					// position 3 onward does not.
					@Override
					public boolean isShowDelBtn(int position) {
						// only real photos get a delete button
						return position < photos.getRealCount();
					}
				});
			wa = eaw;
			tag.mEditAdapterWrapper = eaw;
		}else{
			wa = pa;
		}
		
		// Lays the photos out four per row with 12dp gaps both ways.
		GridAdapterWrapper gaw = new GridAdapterWrapper(wa, 4);
		gaw.setHorizontalSpace(SystemUtils.dipToPixel(XApplication.getApplication(),12));
		gaw.setVerticalSpace(SystemUtils.dipToPixel(XApplication.getApplication(), 12));
		tag.mGridAdapterWrapper = gaw;
		
		AddPhotoTextAdapter pta = new AddPhotoTextAdapter(false,item.isFillItem());
		// Max count is copied here and again in onUpdateView when the item has a UIParam.
		pta.mMaxCount = pa.getMaxCount();
		// Section order sets the vertical order: header text first, then the grid, then the tip.
		sa.addSection(pta);
		tag.mAddPhotoTextAdapter = pta;
		
		sa.addSection(gaw);
		
		sa.addSection(tag.mPhotoTipTextAdapter = new PhotoTipTextAdapter());
		
		tag.mPhotoAdapter = pa;
		lv.setTag(tag);
		lv.setAdapter(sa);
	}
	
	public void onUpdateView(LinearListView lv,int position,InfoItem item,InfoItemAdapter adapter) {
		AdapterTag at = (AdapterTag)lv.getTag();
		// Fill mode and photos are reapplied on each bind because a recycled view may now show a
		// different item.
		at.mPhotoAdapter.setIsCameraAdd(item.isFillItem());
		at.mAddPhotoTextAdapter.setIsAdd(item.isFillItem());
		// A null find result empties the grid instead of keeping the previous item's photos.
		if(item.mFindResult == null){
			at.mPhotoAdapter.clear();
		}else{
			at.mPhotoAdapter.replaceAll(PhotoFieldsItem.getPhotos(item.mFindResult));
		}
		
		UIParam p = (UIParam) item.mExtra;
		// Without a UIParam, the header and tip are hidden and the click and delete listeners are
		// cleared, so a recycled view never fires listeners left over from another item.
		if(p == null){
			at.mPhotoTipTextAdapter.setIsShow(false);
			at.mAddPhotoTextAdapter.setIsShow(false);
			SystemUtils.setPaddingBottom(lv, WUtils.dipToPixel(12));
			at.mGridAdapterWrapper.setOnGridItemClickListener(null);
			if(at.mEditAdapterWrapper != null){
				at.mEditAdapterWrapper.setOnDelListener(null);
			}
		}else{
			at.mPhotoAdapter.setMaxCount(p.mMaxCount);
			at.mAddPhotoTextAdapter.mMaxCount = at.mPhotoAdapter.getMaxCount();
			if(at.mEditAdapterWrapper != null){
				at.mEditAdapterWrapper.setOnDelListener(p.mOnDelListener);
			}
			
			// Grid clicks are wired only while the InfoItemAdapter is enabled; otherwise the
			// listener is removed.
			at.mGridAdapterWrapper.setOnGridItemClickListener(adapter.isEnable() ? p.mOnGridItemClickListener : null);
			at.mPhotoTipTextAdapter.setIsShow(item.isFillItem() && p.mAddTip);
			
			AddPhotoTextAdapter pta = at.mAddPhotoTextAdapter;
			if(item.isFillItem()){
				pta.setIsShow(p.mAddPhotoText);
				SystemUtils.setPaddingBottom(lv, p.mPaddingBottom);
			}else{
				// In view mode the header shows only when enabled and at least one real photo
				// exists. For example, 0 photos hides it even if mAddPhotoText is true.
				pta.setIsShow(p.mAddPhotoText && at.mPhotoAdapter.getRealCount() > 0);
				if(pta.isShow()){
					SystemUtils.setPaddingBottom(lv, p.mPaddingBottom);
				}else if(adapter.hasTopSpace(position)){
					SystemUtils.setPaddingBottom(lv, 0);
				}else{
					SystemUtils.setPaddingBottom(lv, p.mPaddingBottom);
				}
			}
			
			if(pta.isShow()){
				// When the row has top space, the header's top padding is dropped so the two gaps
				// do not add up.
				if(adapter.hasTopSpace(position)){
					pta.setPadding(p.mPhotoTextPaddingLeft, 0, p.mPhotoTextPaddingRight, p.mPhotoTextPaddingBottom);
				}else{
					pta.setPadding(p.mPhotoTextPaddingLeft, p.mPhotoTextPaddingTop, p.mPhotoTextPaddingRight, p.mPhotoTextPaddingBottom);
				}
				pta.setAddPhotoText(item.mName);
				pta.setCount(at.mPhotoAdapter.getRealCount());
				if(item.isFillItem()){
					pta.setMustFit(item.isMustFit());
				}
			}
		}
		
		// If the list reports a change pending on post, it is applied now so the rows match the
		// data just set in this bind.
		if(lv.isChangeOnPost()){
			lv.changeNow();
		}
	}

	/**
	 * Every photo row is reported as blank, and hasSpacing below always returns true.
	 */
	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItem ii, int position) {
		return true;
	}

	@Override
	public boolean hasSpacing(InfoItemAdapter adapter, InfoItem ii,
			int position) {
		return true;
	}
	
	
	
}
