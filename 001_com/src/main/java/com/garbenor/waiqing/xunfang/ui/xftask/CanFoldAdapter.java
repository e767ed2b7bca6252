/*
 * Puts a clickable folder row ahead of a wrapped list adapter and shows or hides that adapter's
 * rows each time the row is clicked. The folder section is added first, and the wrapped adapter
 * starts hidden to match the folded flag. A click flips the flag, sets the wrapped adapter's show
 * flag to its opposite, refreshes, calls the optional listener, then scrolls the list.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;

public class CanFoldAdapter extends SectionAdapter implements OnClickListener{
	
	HideableAdapter madapter;
	ListView mlistView;
	private OnClickListener listener;
	FoldAdapter foldadapter;
	
  public CanFoldAdapter(HideableAdapter adapter,ListView listView){
	  super();
	  madapter=adapter;
	  foldadapter=new FoldAdapter();
	  addSection(foldadapter);
	  addSection(madapter);
	  madapter.setIsShow(false);
	  mlistView=listView;
  }
  
	public void  setListener(OnClickListener l){
		this.listener=l;
	}
	
	private class FoldAdapter extends HideableAdapter{
		
        boolean isfold=true;
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=WUtils.inflate(parent.getContext(), R.layout.task_list_item_folder, null);
			}
			// Set on every call so recycled views also send their clicks back to the outer
			// adapter.
			convertView.setOnClickListener(CanFoldAdapter.this);
			ImageView img=(ImageView) convertView.findViewById(R.id.imArrow);
			img.setImageResource(isfold?R.drawable.gen_infor_open:R.drawable.gen_infor_folded_up);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		foldadapter.isfold=!foldadapter.isfold;
		madapter.setIsShow(!foldadapter.isfold);
		notifyDataSetChanged();
		if(listener!=null){
			listener.onClick(v);
		}
		if(mlistView!=null){
			// Selects the position equal to the list adapter's item count, pushing the list toward
			// its end after the rows change.
			mlistView.setSelection(mlistView.getAdapter().getCount());
		}
	}
	
}
