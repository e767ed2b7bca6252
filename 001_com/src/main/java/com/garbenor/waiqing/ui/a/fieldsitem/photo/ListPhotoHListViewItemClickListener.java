package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;
import android.view.View;

import it.sephiroth.android.library.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the viewer on the tapped photo of a horizontal photo list, whose tag holds the paths.
 */
public class ListPhotoHListViewItemClickListener implements AdapterView.OnItemClickListener{

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<String> pics = (List<String>) parent.getTag();
		if(pics != null && position >= 0 && position < pics.size() && view.getContext() instanceof Activity){
			new ListPhotoItemClickLauncher().launch((Activity) view.getContext(), pics.get(position), 
					new ArrayList<String>(pics));
		}
	}
}
