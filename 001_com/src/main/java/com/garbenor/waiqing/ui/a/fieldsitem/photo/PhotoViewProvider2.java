/*
 * Simpler photo row provider: a padded vertical list with a white background holding a four-column
 * grid of photos that has no header, tip or delete icons. The grid wrapper is built once per new
 * view and kept in its tag. Each bind refills the photos and rewires the click listener.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import android.view.ViewGroup;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class PhotoViewProvider2 implements FillItemViewProvider {

	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		// The PhotoAdapter, its add icon and its max count are set only here, when the view is
		// first created, not on later binds.
		if(convertView == null){
			LinearListView ll = new LinearListView(parent.getContext());
			ll.setOrientation(LinearListView.VERTICAL);
			ll.setBackgroundResource(R.drawable.gen_list_withe);
			ll.setPadding(0, 0, 0, WUtils.dipToPixel(14));
			PhotoAdapter photoAdapter = new PhotoAdapter();
			photoAdapter.setAddPhotoResId(R.drawable.gen_btn_add_photo);
			
			photoAdapter.setIsCameraAdd(item.isFillItem());
			UIParam p = getUIParam(item);
			if(p != null){
				photoAdapter.setMaxCount(p.mMaxCount);
			}
			
			GridAdapterWrapper gaw = new GridAdapterWrapper(photoAdapter, 4);
			gaw.setVerticalSpace(WUtils.dipToPixel(15));
			gaw.setHorizontalSpace(WUtils.dipToPixel(11));
			ll.setAdapter(gaw);
			ll.setTag(gaw);
			convertView = ll;
		}
		
		// The tag holds the GridAdapterWrapper, and the PhotoAdapter is recovered from it as the
		// wrapped adapter.
		GridAdapterWrapper gaw = (GridAdapterWrapper) convertView.getTag();
		PhotoAdapter photoAdapter = (PhotoAdapter) gaw.getWrappedAdapter();
		photoAdapter.replaceAll(PhotoFieldsItem.getPhotos(item.mFindResult));
		UIParam up = getUIParam(item);
		// Without a UIParam, the click listener from any earlier bind stays on the recycled view.
		if(up != null){
			gaw.setOnGridItemClickListener(adapter.isEnable() ? up.mOnGridItemClickListener : null);
		}
		
		LinearListView ll = (LinearListView) convertView;
		// Rebuilds the list rows right away after the photos change.
		ll.changeNow();
		
		return convertView;
	}
	
	protected UIParam getUIParam(InfoItem item){
		// Returns null for any mExtra that is not a UIParam, instead of failing on the cast.
		return (item.mExtra != null && item.mExtra instanceof UIParam)?(UIParam)item.mExtra:null;
	}

	@Override
	public boolean equals(Object o) {
		return WUtils.equalsCheckClass(this, o);
	}

}
