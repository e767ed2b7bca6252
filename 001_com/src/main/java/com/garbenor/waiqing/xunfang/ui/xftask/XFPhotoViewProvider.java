/*
 * Renders a photo field as a FrameLayout holding a vertical LinearListView and a centred "no
 * photo" TextView. The list is fed by a PhotoAdapter inside a four-column GridAdapterWrapper. The
 * frame is built once and the wrapper is stored as its tag. Each later getView reads the wrapper
 * back, refills the PhotoAdapter from item.mFindResult and applies the UIParam found in
 * item.mExtra. It then toggles the placeholder and calls changeNow on the list.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;

public class XFPhotoViewProvider implements FillItemViewProvider{

	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter infoItemAdapter) {
		
		// Runs only for a fresh row. Every item-dependent setting made here is applied again
		// below, because a recycled row may have belonged to another item.
		if(convertView == null){
			FrameLayout parentView = new FrameLayout(parent.getContext());
			
			parentView.setBackgroundResource(R.drawable.gen_list_withe);
			parentView.setMinimumHeight(WUtils.dipToPixel(90));
			
			LinearListView ll = new LinearListView(parent.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(0, 0, 0, WUtils.dipToPixel(14));
			PhotoAdapter photoAdapter = new PhotoAdapter();
			photoAdapter.setAddPhotoResId(R.drawable.gen_btn_add_photo);
			photoAdapter.setIsCameraAdd(item.isFillItem());
			UIParam uiParam = getUIParam(item);
			if(uiParam != null){
				photoAdapter.setMaxCount(uiParam.mMaxCount);
			}
			// The list and the tag both get the wrapper rather than the PhotoAdapter, so later
			// calls reach the PhotoAdapter through getWrappedAdapter.
			GridAdapterWrapper gaw = new GridAdapterWrapper(photoAdapter, 4);
			gaw.setVerticalSpace(WUtils.dipToPixel(15));
			gaw.setHorizontalSpace(WUtils.dipToPixel(11));
			
			ll.setAdapter(gaw);
			ll.setId(R.id.llv);
			
			parentView.addView(ll, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			TextView textview = new TextView(parent.getContext());
			textview.setId(R.id.textView);
			textview.setTextColor(0xff7d7d7d);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			textview.setText(R.string.xunfang_task_nophoto);
			parentView.addView(textview,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER));
			// The tag is the only way later calls find the wrapper; the cast on the next lines
			// depends on it.
			parentView.setTag(gaw);
			
			convertView = parentView;
		}
		
		GridAdapterWrapper gaw = (GridAdapterWrapper)convertView.getTag();
		PhotoAdapter photoAdapter = (PhotoAdapter)gaw.getWrappedAdapter();
		// The camera-add flag and the photo list are reset on every call, because the row may be
		// recycled.
		photoAdapter.setIsCameraAdd(item.isFillItem());
		photoAdapter.replaceAll(PhotoFieldsItem.getPhotos(item.mFindResult));
		
		UIParam up = getUIParam(item);
		// With no UIParam, the max count and click listener keep whatever an earlier bind left.
		if(up != null){
			photoAdapter.setMaxCount(up.mMaxCount);
			// Photo clicks are wired only while the whole adapter is enabled. Otherwise null
			// clears any listener left from an earlier bind.
			gaw.setOnGridItemClickListener(infoItemAdapter.isEnable() ? up.mOnGridItemClickListener : null);
		}
		
		// The placeholder shows only while the PhotoAdapter reports zero entries.
		convertView.findViewById(R.id.textView).setVisibility(photoAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
		
		LinearListView ll = (LinearListView)convertView.findViewById(R.id.llv);
		// Called last, after the photos, max count and listener are all set.
		ll.changeNow();
		
		return convertView;
	}
	
	protected UIParam getUIParam(InfoItem item){
		// mExtra counts as a UIParam only when it is one. A null value or any other type yields
		// null, and getView then skips the max count and click setup.
		return item.mExtra != null && item.mExtra instanceof UIParam ? (UIParam)item.mExtra : null;
	}

	@Override
	public boolean equals(Object o) {
		return WUtils.equalsCheckClass(this, o);
	}
}
