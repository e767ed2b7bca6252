/*
 * A photo view for task forms that reuses the base provider's row, hides its name label and sets
 * the photo limit to 9.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.task.R;

public class TaskPhotoViewProviderVersion2 extends PhotoViewProviderVersion2{

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem ii, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		View view = super.getView(position, ii, convertView, parent, adapter);
		
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		tvName.setVisibility(View.GONE);
		
		LinearListView llv = (LinearListView) view.findViewById(R.id.llvPhoto);
		// The base provider stores its adapter in the list view's tag. setMaxCount is called only
		// when the limit differs from 9, and only if an adapter is present.
		PhotoViewProviderVersion2.AdapterTag at = (PhotoViewProviderVersion2.AdapterTag) llv.getTag();
		if(at.mPhotoAdapter != null){
			if(at.mPhotoAdapter.getMaxCount()!=9) {
				at.mPhotoAdapter.setMaxCount(9);
		    }
		}
		
		return view;
	}

}
