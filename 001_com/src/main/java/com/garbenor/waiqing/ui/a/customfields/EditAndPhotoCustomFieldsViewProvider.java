/*
 * Draws a custom-field row with a label, a multi-line text box and a four-column photo grid. The
 * adapters are built only when convertView is null and kept in an AdapterTag on the grid, so a
 * recycled view is rebound by refreshing photos, padding, listeners and text. In fill mode the
 * grid gets delete buttons and the text box is managed by the FillActivity; otherwise the text is
 * read-only and hidden when empty.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class EditAndPhotoCustomFieldsViewProvider extends PhotoViewProvider{
	
	private static class AdapterTag{
		public PhotoAdapter mPhotoAdapter;
		public EditAdapterWrapper mEditAdapterWrapper;
		public GridAdapterWrapper mGridAdapterWrapper;
	}
	
	public EditAndPhotoCustomFieldsViewProvider(
			com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider.PhotoAdapterCreator creator) {
		super(creator);
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItemAdapter.InfoItem ii, int position) {
		// Always true, so every row of this kind is blank and, through hasSpacing, spaced.
		return true;
	}
	
	@Override
	public boolean hasSpacing(InfoItemAdapter adapter, InfoItemAdapter.InfoItem ii, int position) {
		return isBlank(adapter, ii, position);
	}

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_edit_and_photo);
			SystemUtils.setPaddingBottom(convertView, WUtils.dipToPixel(14));
			LinearListView ll = (LinearListView)convertView.findViewById(R.id.llv);
			PhotoAdapter pa = mPhotoAdapterCreator == null ? new PhotoAdapter() 
				: mPhotoAdapterCreator.onCreatePhotoAdapter();
			// The item's extra carries the UI parameters, such as the photo limit and listeners,
			// and may be null.
			UIParam uip = (UIParam)item.mExtra;
			if(uip != null){
				pa.setMaxCount(uip.mMaxCount);
			}
			// Fill items let the adapter add photos by camera.
			pa.setIsCameraAdd(item.isFillItem());
			BaseAdapter ba;
			AdapterTag tag = new AdapterTag();
			if(adapter.isFill()){
				final PhotoAdapter photoAdapter = pa;
				EditAdapterWrapper wrapper = new EditAdapterWrapper(pa)
					.setDelIcon(R.drawable.gen_pic_close)
					.setRightMargin(WUtils.dipToPixel(4))
					.setTopMargin(WUtils.dipToPixel(5))
					.setEditCallback(new EditAdapterWrapper.EditCallback(){

						@Override
						public boolean isShowDelBtn(int position) {
							// Only real photos, at positions below getRealCount, show a delete
							// button; later cells, such as an add cell, get none.
							return position < photoAdapter.getRealCount();
						}
					});
				ba = wrapper;
				tag.mEditAdapterWrapper = wrapper;
			}else{
				ba = pa;
			}
			GridAdapterWrapper gridAdapter = new GridAdapterWrapper(ba,4);
			gridAdapter.setHorizontalSpace(SystemUtils.dipToPixel(XApplication.getApplication(), 12));
			gridAdapter.setVerticalSpace(SystemUtils.dipToPixel(XApplication.getApplication(), 12));
			tag.mGridAdapterWrapper = gridAdapter;
			tag.mPhotoAdapter = pa;
			ll.setAdapter(gridAdapter);
			ll.setTag(tag);
			EditText et = (EditText)convertView.findViewById(R.id.et);
			// Typed text is capped at 1000 characters.
			SystemUtils.addEditTextLengthFilter(et, 1000);
			if(item.isFillItem()){
				Context c = parent.getContext();
				if(c instanceof FillActivity){
					FillActivity fa = (FillActivity)c;
					fa.getEditTextInListViewHelper().manageEditText(et);
					fa.registerEditTextForClickOutSideHideIMM(et);
				}
			}else{
				// Display rows get a single-table background, a height that wraps the text, and a
				// disabled text box.
				View viewContent = convertView.findViewById(R.id.viewContent);
				viewContent.setBackgroundResource(R.drawable.gen_table_single);
				WUtils.setViewLayoutParamsHeight(et, ViewGroup.LayoutParams.WRAP_CONTENT);
				et.setEnabled(false);
			}
		}
		LinearListView ll = (LinearListView)convertView.findViewById(R.id.llv);
		AdapterTag tag = (AdapterTag) ll.getTag();
		PhotoAdapter pa = tag.mPhotoAdapter;
		// Photos are replaced on every bind, so a recycled view never shows the previous item's
		// pictures.
		if(item.mFindResult == null){
			pa.clear();
		}else{
			pa.replaceAll(PhotoFieldsItem.getPhotos(item.mFindResult));
		}
		if(ll.isChangeOnPost()){
			ll.changeNow();
		}
		
		if(adapter.hasTopSpace(position)){
			WUtils.setPaddingTop(convertView, 0);
		}else{
			WUtils.setPaddingTop(convertView, WUtils.dipToPixel(15));
		}
		
		TextView tv = (TextView)convertView.findViewById(R.id.tv);
		EditText et = (EditText)convertView.findViewById(R.id.et);
		UIParam param = (UIParam)item.mExtra;
		if(param != null){
			if(tag.mEditAdapterWrapper != null){
				tag.mEditAdapterWrapper.setOnDelListener(param.mOnDelListener);
			}
			// Grid clicks are wired only while the adapter is enabled; otherwise the listener is
			// cleared.
			tag.mGridAdapterWrapper.setOnGridItemClickListener(adapter.isEnable()?param.mOnGridItemClickListener:null);
		}
		tv.setText(item.mName);
		SystemUtils.setTextColorResId(tv, item.isMustFit() ? R.color.must_fit_light : R.color.gray);

		// The watcher of the item this view last showed is kept in the tag and removed before the
		// text is set, so neither this text nor later edits reach a recycled item.
		TextWatcher tw = (TextWatcher) et.getTag();
		if(tw!=null){
			et.removeTextChangedListener(tw);
		}
		et.setText(item.mInfo);
		
		if(item.isFillItem()){
			if(param != null){
				if(param.mTextWatcher != null){
					et.addTextChangedListener(param.mTextWatcher);
				}
				// The tag is set even when the watcher is null, so the next bind never removes a
				// watcher that belongs to another item.
				et.setTag(param.mTextWatcher);
			}
		}else{
			// In display mode an empty text box is hidden so that only the photos show.
			if(TextUtils.isEmpty(item.mInfo)){
				et.setVisibility(View.GONE);
			}else{
				et.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

}
