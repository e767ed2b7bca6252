/*
 * Renders a photo field from an inflated layout with a name label, a top line and separator, and a
 * four-column editable photo grid. The adapters are built by the static createAdapter and stored
 * in the grid's tag. updateAdapterTag reapplies the limit, photos, listeners and delete-button
 * rule on every bind. In fill mode the label reads as name plus count over limit. In view mode the
 * item is shown or hidden by photo count, and isHide reports empty view-mode items.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.BlankChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.HideChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.SpacingChecker;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper.EditCallback;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper.SimpleEditCallback;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider.PhotoAdapterCreator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class PhotoViewProviderVersion2 implements FillItemViewProvider,SpacingChecker,HideChecker,BlankChecker{
	
	protected PhotoAdapterCreator mPhotoAdapterCreator;
	public PhotoViewProviderVersion2(){
		this(null);
	}
	
	/**
	 * A null creator is replaced with SimplePhotoAdapterCreator. equals compares the creator
	 * classes.
	 */
	public PhotoViewProviderVersion2(PhotoAdapterCreator creator){
		mPhotoAdapterCreator = creator;
		if(mPhotoAdapterCreator == null){
			mPhotoAdapterCreator = new SimplePhotoAdapterCreator();
		}
	}

	@Override
	public boolean equals(Object o) {
		if(WUtils.equalsCheckClass(this, o)){
			PhotoViewProviderVersion2 provider = (PhotoViewProviderVersion2)o;
			return mPhotoAdapterCreator.getClass().equals(provider.mPhotoAdapterCreator.getClass());
		}
		return false;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_photo);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		LinearListView llv = (LinearListView) convertView.findViewById(R.id.llvPhoto);
		updateSeperator(position, convertView, adapter);
		
		// item.mExtra must be a non-null UIParam here, because createAdapter and updateAdapterTag
		// dereference it.
		UIParam uip = (UIParam) item.mExtra;
		
		AdapterTag at = (AdapterTag) llv.getTag();
		// The adapters are created only the first time this inflated view is bound, and are then
		// reused through the tag.
		if(at == null){
			at = createAdapter(uip,item.isFillItem());
			llv.setAdapter(at.mGridAdapterWrapper);
			llv.setTag(at);
		}
		
		updateAdapterTag(at,uip,adapter,item);
		llv.changeNow();
		
		PhotoAdapter pa = at.mPhotoAdapter;
		// item.mName must be non-null for this constructor. In fill mode, 2 photos with a limit of
		// 30 give "Name (2/30)".
		StringBuffer sb = new StringBuffer(item.mName);
		if (item.isFillItem()) {
			sb.append(" (").append(pa.getRealCount()).append("/")
					.append(pa.getMaxCount()).append(')');
			SystemUtils.setTextColorResId(tvName,item.isMustFit() ? R.color.must_fit_light : R.color.gray);
		} else {
			// View-mode rows ask the adapter to show or hide themselves according to whether any
			// real photo exists.
			if (pa.getRealCount() > 0) {
				adapter.showItem(item);
			} else {
				adapter.hideItem(item);
			}
		}
		tvName.setText(sb);
		
		return convertView;
	}

	/**
	 * Hides both the top line and the separator when the previous item is a divider, so two
	 * dividers are never drawn next to each other.
	 */
	protected void updateSeperator(int position, View convertView,
			InfoItemAdapter adapter) {
		View viewLine = convertView.findViewById(R.id.viewTopLine);
		View viewSeperator = convertView.findViewById(R.id.viewSeperator);
		InfoItem prev = adapter.getPrevItem(position);
		if(adapter.isDivider(prev)){
			viewLine.setVisibility(View.GONE);
			viewSeperator.setVisibility(View.GONE);
		}else{
			viewLine.setVisibility(View.VISIBLE);
			viewSeperator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This row never reports spacing and never reports being blank.
	 */
	@Override
	public boolean hasSpacing(InfoItemAdapter adapter, InfoItem ii,int position) {
		return false;
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItem ii,int position) {
		return false;
	}

	@Override
	public boolean isHide(InfoItemAdapter adapter, InfoItem ii) {
		// Only view-mode items without photos are hidden; fill-mode items always stay visible so
		// photos can be added.
		if (!ii.isFillItem()) {
			return WUtils.isCollectionEmpty(PhotoFieldsItem
					.getPhotos(ii.mFindResult));
		}
		return false;
	}

	
	/**
	 * uip must be non-null. The photo limit and the callback are set on each bind. In fill mode
	 * only real photos get a delete button; in view mode SimpleEditCallback applies.
	 */
	public static void updateAdapterTag(AdapterTag at,final UIParam uip,InfoItemAdapter adapter,InfoItem item){
		final PhotoAdapter pa = at.mPhotoAdapter;
		// The limit is set before the photos are loaded.
		pa.setMaxCount(uip.mMaxCount);
		pa.replaceAll(PhotoFieldsItem.getPhotos(item.mFindResult));
		at.mGridAdapterWrapper.setOnGridItemClickListener(
				adapter.isEnable() ? uip.mOnGridItemClickListener : null);
		// The callback is reset on every bind because a reused view may switch between fill and
		// view items. In fill mode, 2 real photos give delete buttons at positions 0 and 1 only.
		if(item.isFillItem()){
			at.mEditAdapterWrapper.setEditCallback(new EditCallback() {
				@Override
				public boolean isShowDelBtn(int position) {
					// only real photos get a delete button
					return position < pa.getRealCount();
				}
			});
		}else{
			at.mEditAdapterWrapper.setEditCallback(new SimpleEditCallback());
		}
		
		// Always overwritten, so a null mOnDelListener removes the previous item's listener.
		at.mEditAdapterWrapper.setOnDelListener(uip.mOnDelListener);
	}
	
	public static AdapterTag createAdapter(UIParam uip,boolean bFill){
		AdapterTag at = new AdapterTag();
		
		PhotoAdapter adapter = null;
		// Uses the creator from the UIParam, not the provider's own field, and falls back to a
		// plain PhotoAdapter.
		if(uip.mPhotoAdapterCreator == null){
			adapter = new PhotoAdapter();
		}else{
			adapter = uip.mPhotoAdapterCreator.onCreatePhotoAdapter();
		}
		adapter.setIsCameraAdd(bFill);
		
		// The edit wrapper is installed in both modes; updateAdapterTag's callback decides which
		// cells show the delete icon.
		EditAdapterWrapper eaw = new EditAdapterWrapper(adapter)
				.setDelIcon(R.drawable.gen_pic_close)
				.setRightMargin(WUtils.dipToPixel(4))
				.setTopMargin(WUtils.dipToPixel(5));
		at.mEditAdapterWrapper = eaw;
		
		// Four columns with 7dp horizontal and 6dp vertical gaps, and no grid padding.
		GridAdapterWrapper gaw = new GridAdapterWrapper(eaw, 4);
		gaw.setHorizontalSpace(WUtils.dipToPixel(7));
		gaw.setVerticalSpace(WUtils.dipToPixel(6));
		gaw.setPadding(0);
		
		at.mPhotoAdapter = adapter;
		at.mGridAdapterWrapper = gaw;
		return at;
	}
	
	/**
	 * Public so other code can reuse createAdapter and updateAdapterTag with the same adapter
	 * chain.
	 */
	public static class AdapterTag{
		public PhotoAdapter mPhotoAdapter;
		public GridAdapterWrapper mGridAdapterWrapper;
		public EditAdapterWrapper mEditAdapterWrapper;
	}
	
	
}
