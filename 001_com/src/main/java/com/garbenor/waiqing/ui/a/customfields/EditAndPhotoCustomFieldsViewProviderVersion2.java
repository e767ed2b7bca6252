/*
 * Binds a list row that pairs a text field with a horizontal photo list. The text is editable when
 * filling and read-only otherwise. On first inflation it builds the photo adapter with
 * createAdapter and stores it as the list's tag; every bind then refreshes that stored adapter and
 * rebinds the text. In fill mode the EditText's tag carries the current TextWatcher so it can be
 * swapped on rebind. In view mode the row hides itself through the adapter when it has neither
 * text nor photos.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing_core.R;

public class EditAndPhotoCustomFieldsViewProviderVersion2 extends PhotoViewProviderVersion2{
	
	public EditAndPhotoCustomFieldsViewProviderVersion2(){
		super(null);
	}
	
	public EditAndPhotoCustomFieldsViewProviderVersion2(PhotoViewProvider.PhotoAdapterCreator creator) {
		super(creator);
	}
	
	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View v, ViewGroup parent,
			InfoItemAdapter adapter) {
		// Setup runs only on inflation, so the fill or view layout chosen here stays with the view
		// whenever it is reused.
		if(v == null){
			v = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_edit_and_photo);
			LinearListView llv = (LinearListView) v.findViewById(R.id.llvPhoto);
			
			boolean bFill = item.isFillItem();
			PhotoViewProviderVersion2.AdapterTag at = createAdapter((UIParam)item.mExtra, bFill);
			llv.setAdapter(at.mGridAdapterWrapper);
			// The AdapterTag is kept on the list so every later bind can fetch and update it
			// rather than build a new adapter.
			llv.setTag(at);
			
			EditText et = (EditText) v.findViewById(R.id.et);
			TextView tv = (TextView) v.findViewById(R.id.tv);
			SystemUtils.addEditTextLengthFilter(et, 1000);
			if(bFill){
				tv.setVisibility(View.GONE);
				et.setVisibility(View.VISIBLE);
				Context c = parent.getContext();
				// The EditText is handed to the activity's helpers only when the row lives in a
				// FillActivity; in any other context it gets no keyboard or focus management.
				if(c instanceof FillActivity){
					FillActivity fa = (FillActivity) c;
					fa.getEditTextInListViewHelper().manageEditText(et);
					fa.registerEditTextForClickOutSideHideIMM(et);
				}
			}else{
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.GONE);
			}
		}
		updateSeperator(position, v, adapter);
		
		UIParam param = (UIParam) item.mExtra;
		
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		tvName.setText(item.mName);
		SystemUtils.setTextColorResId(tvName, item.isMustFit()?R.color.must_fit_light:R.color.gray);
		
		LinearListView llv = (LinearListView) v.findViewById(R.id.llvPhoto);
		
		PhotoViewProviderVersion2.AdapterTag at = (PhotoViewProviderVersion2.AdapterTag) llv.getTag();
		PhotoViewProviderVersion2.updateAdapterTag(at,param,adapter,item);
		llv.changeNow();
		
		
		
		if(item.isFillItem()){
			EditText et = (EditText) v.findViewById(R.id.et);
			// The tag holds the watcher attached on the previous bind. It is removed before the
			// text is set so a recycled EditText never feeds the previous item's watcher.
			TextWatcher tw = (TextWatcher) et.getTag();
			if(tw != null){
				et.removeTextChangedListener(tw);
			}
			et.setText(item.mInfo);
			
			if(param != null){
				if(param.mTextWatcher != null){
					et.addTextChangedListener(param.mTextWatcher);
				}
				et.setTag(param.mTextWatcher);
			}
		}else{
			TextView tv = (TextView) v.findViewById(R.id.tv);
			tv.setText(item.mInfo);
			View viewLine = v.findViewById(R.id.viewLine);
		
			// The photo count drives two rules: no text and no photos hides the whole row, while
			// text with no photos keeps the row but hides the separator line.
			int photoCount = at.mPhotoAdapter.getRealCount();
			if(TextUtils.isEmpty(item.mInfo) && photoCount <= 0){
				adapter.hideItem(item);
			}else{
				adapter.showItem(item);
				if(photoCount <= 0){
					viewLine.setVisibility(View.GONE);
				}else{
					viewLine.setVisibility(View.VISIBLE);
				}
			}
		}
		return v;
	}
	
	@Override
	public boolean isHide(InfoItemAdapter adapter, InfoItemAdapter.InfoItem item) {
		// Fill items are never hidden here; a view item is hidden only when its text is empty and
		// the photo provider also reports it as hidden.
		return !item.isFillItem() && TextUtils.isEmpty(item.mInfo) && super.isHide(adapter, item);
	}
	
}
