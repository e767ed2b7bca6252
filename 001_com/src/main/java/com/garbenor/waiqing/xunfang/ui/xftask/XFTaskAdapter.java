/*
 * Lists tasks. getView binds each row through a Holder that fills the image, title, assignment
 * line, creation time and status badge from a TaskEx, and the adapter itself handles row clicks.
 * onClick reads the Holder back from the clicked row's tag and opens either the report-fill screen
 * or the task detail tabs, passing the task id. formatCharacterYMdHm turns a timestamp in seconds
 * into a short or full date-time string.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.ui.task.TaskEx;
import com.garbenor.waiqing.ui.task.TaskReportFillActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

public class XFTaskAdapter extends SetBaseAdapter<TaskEx> implements View.OnClickListener {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {       
        // The row's tag is cast to Holder here and again in onClick, so every row must come from
        // buildConvertView with Holder.class.
        convertView = buildConvertView(Holder.class, convertView, parent.getContext(), R.layout.task_list_item);
        Holder holder = (Holder) convertView.getTag();
        holder.update((TaskEx) getItem(position));
        convertView.setOnClickListener(this);
        return convertView;
    }

	@Override
	public void onClick(View v) {
		Holder holder = (Holder) v.getTag();
		Bundle bundle = new Bundle();
        bundle.putString("task_id", holder.tag.getId());
    	// The report-fill screen, with "detail" set to true, opens only when check_status is 3,
    	// status is 1, the creator exists and is not the local user, and the handler exists and is
    	// the local user. Every other task goes to the detail tabs, including tasks missing a
    	// creator or handler.
    	if(holder.tag.check_status == 3 && holder.tag.status == 1 && holder.tag.create_user != null
    			&& !holder.tag.create_user.getId().equals(IMKernel.getLocalUser())
    			&& holder.tag.deal_user != null && holder.tag.deal_user.getId().equals(IMKernel.getLocalUser())){
            bundle.putBoolean("detail", true);
            SystemUtils.launchActivity((Activity) v.getContext(), TaskReportFillActivity.class, bundle);
    	}else{
    		SystemUtils.launchActivity((Activity) v.getContext(), XFTaskDetailTabActivity.class, bundle);
    	}
	}
    
    public static class Holder {

        @ViewInject(idString = "img")
        ImageView img;
        @ViewInject(idString = "time")
        TextView time;
        @ViewInject(idString = "statue")
        TextView statue;
        @ViewInject(idString = "title")
        TextView title;
        @ViewInject(idString = "appoint")
        TextView appoint;
        
        private TaskEx tag;
        
        public void update(TaskEx task){
        	tag = task;
        	WQApplication.setThumbBitmap(img, task.pic, R.drawable.default_pic);
        	// The title is location followed by [type_name] when a type exists. Only while that is
        	// still empty does it fall back, in turn, to content, a voice label, then the
        	// photo-count text. For example, an empty location and type with empty content, no
        	// voice and pic_num 3 gives the photo-count string for 3.
        	StringBuilder str = new StringBuilder(task.location);
        	if(!TextUtils.isEmpty(task.type_name)){
        		str.append("[" + task.type_name + "]");
        	}
        	// Reset on every bind so a recycled row does not keep the two-line cap set for content
        	// titles.
        	title.setMaxLines(Integer.MAX_VALUE);
        	if(str.length() <= 0 && !TextUtils.isEmpty(task.content)){
        		str.append(task.content);
        		title.setMaxLines(2);
        	}
        	if(str.length() <= 0 && task.voice != null){
        		str.append(WUtils.getString(R.string.xunfang_jq_voice));
        	}
        	if(str.length() <= 0 && task.pic_num > 0){
        		str.append(WUtils.getString(R.string.xunfang_jq_hasphotonumber, task.pic_num));
        	}
        	title.setText(str);
            // A missing creator or handler is shown as an empty name rather than failing.
            appoint.setText(WUtils.getString(R.string.xunfang_task_appointto,
            		task.create_user == null ? "" : task.create_user.name,
            		task.deal_user == null ? "" : task.deal_user.name));
            time.setText(formatCharacterYMdHm(task.create_time));
            statue.setVisibility(View.VISIBLE);
            // Status 1 gives a blue "waiting to handle" badge, 2 an orange "waiting for check"
            // badge, and 3 or 4 a grey "finished" badge.
            if(task.status == 1){
                statue.setBackgroundResource(R.drawable.gen_tag_blue);
                statue.setText(R.string.xunfang_task_statuswaitehandle);
                statue.setTextColor(0xff45a0e6);
            }else if(task.status == 2){
                statue.setBackgroundResource(R.drawable.gen_tag_org);
                statue.setText(R.string.xunfang_task_statuswaitecheck);
                statue.setTextColor(0xfffe861b);
            }else if(task.status == 3 || task.status == 4){
                statue.setBackgroundResource(R.drawable.gen_tag_grey);
                statue.setText(R.string.xunfang_task_statusover);
                statue.setTextColor(0xffaaaaaa);
            }else{
                // Any other status hides the badge with INVISIBLE, which keeps its space in the
                // row layout.
                statue.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Takes seconds and multiplies by 1000 to get milliseconds. A time in the current year prints
     * as "MM-dd HH:mm"; any other year adds "yyyy-". Any Throwable during formatting is printed,
     * and the empty string is returned.
     */
    public static String formatCharacterYMdHm(long timestamp){
		timestamp *= 1000;
		String timestring = "";
		try {
			if(DateUtils.isInCurrentYear(timestamp)){
				timestring = DateFormatUtils.getDateFormat("MM-dd HH:mm").format(new Date(timestamp));
			}else{
				timestring = DateFormatUtils.getDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return timestring;
	}
}
