/*
 * Shows a task's number, its status and a vertical timeline of progress entries for one
 * XFTaskDetail. The adapter starts hidden and setDetail stores the detail and redraws. getView
 * reuses the timeline rows already inside layoutTime: it trims extra rows and appends missing
 * ones. getItemView fills each row with one entry's text and time.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.ui.xftask.XUTaskDetailActivity.Progress;
import com.garbenor.waiqing.xunfang.ui.xftask.XUTaskDetailActivity.XFTaskDetail;

public class XFTaskProgressAdapter extends HideableAdapter {
	
	private XFTaskDetail detail;
	public XFTaskProgressAdapter(){
		setIsShow(false);
	}

	public void setDetail(XFTaskDetail detail){
		this.detail = detail;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = WUtils.inflate(parent.getContext(), R.layout.task_list_item_progress, null);
		}
		if(detail == null){
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		convertView.setVisibility(View.VISIBLE);
		SimpleViewHolder holder = new SimpleViewHolder(convertView);
		holder.setText(R.id.tvno, WUtils.getString(R.string.task_xunfang_jq_son) + ": " + detail.code);

		String str;
		// Status 1 shows waiting to be handled and 2 waiting to be checked; any other value shows
		// finished.
		if(detail.status == 1){
			str = WUtils.getString(R.string.xunfang_task_statuswaitehandle);
		}else if(detail.status == 2){
			str = WUtils.getString(R.string.xunfang_task_statuswaitecheck);
		}else{
			str = WUtils.getString(R.string.xunfang_task_statusover);
		}
		holder.setText(R.id.tvstatus, WUtils.getString(R.string.xunfang_task_statue) + ": " + str);

		//进度
		if(detail.progress.size()>0){
			holder.setVisible(R.id.flprogress, View.VISIBLE);
			LinearLayout layoutTime = (LinearLayout) holder.findView(R.id.layoutTime);
			
			//如果list缩短，移出多余的view
			if(detail.progress.size() < layoutTime.getChildCount()){
				// Extra rows are removed from the end. With 5 rows and 3 entries, 2 rows are
				// removed starting at index 3.
				layoutTime.removeViews(detail.progress.size(), (layoutTime.getChildCount()-detail.progress.size()));
			}
			
			for(int i=0;i<detail.progress.size(); i++){
				View child = getItemView(layoutTime, layoutTime.getChildAt(i), detail.progress.get(i));
				// Only a newly inflated row has no parent and is added; reused rows already sit in
				// layoutTime.
				if(child.getParent() == null)
					layoutTime.addView(child);
				
				ImageView im = (ImageView) SimpleViewHolder.get(child).findView(R.id.imtag);
				View top = (View) SimpleViewHolder.get(child).findView(R.id.topline);
				View bottom = (View) SimpleViewHolder.get(child).findView(R.id.bottomline);
				// The last entry gets a different marker. The first row hides the line above it
				// and the last hides the line below; a single entry hides both. Both lines are
				// reset to visible first because rows are reused.
				int last = detail.progress.size()-1;
				im.setImageResource(i==last?R.drawable.gen_progress1:R.drawable.gen_progress2);
				top.setVisibility(View.VISIBLE);
				bottom.setVisibility(View.VISIBLE);
				if(i==0)
					top.setVisibility(View.INVISIBLE);
				if(i==last)
					bottom.setVisibility(View.INVISIBLE);
			}
		}else
			holder.setVisible(R.id.flprogress, View.GONE);
		return convertView;
	}

	public View getItemView(ViewGroup parent,View convertView,Object item){
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_list_item_progress_sub);
		}
		// An item that is not a Progress leaves the row's text unchanged.
		if(item instanceof Progress){
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			Progress progress = (Progress)item;
			holder.setText(R.id.tvText, progress.info);
			holder.setText(R.id.tvTime, DateFormatUtils.formatBarsYMdHm(progress.time));
		}
		return convertView;
	}
	
}
