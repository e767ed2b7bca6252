/*
 * Helpers for the task screens: launching the report fill screen, rendering the participant line,
 * and role checks read from the application and shared preferences.
 */
package com.garbenor.waiqing.ui.task;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class TaskUtils {

	/**
	 * Puts task_id, and an existing report under "data" when tr is non-null. Each
	 * LaunchTaskFillPlugin registered for the caller's function id may then edit the bundle before
	 * launch.
	 */
	public static void launchTaskReportFillActivity(Activity activity,Task task,TaskReport tr){
		Bundle b = new Bundle();
		b.putString("task_id", task.getId());
		String funId = WUtils.getFunId(activity);
		if(tr != null){
			b.putSerializable("data", tr);
		}
		for(LaunchTaskFillPlugin p:FunctionManager.getFunIdPlugins(funId,LaunchTaskFillPlugin.class)){
			p.onInitLaunchTaskFill(activity, funId, task, b,TaskReportFillActivity.class);
		}
		SystemUtils.launchActivity(activity, TaskReportFillActivity.class, b);
	}

	/**
	 * Hides viewRen when users is empty. Otherwise it builds a gray label, two spaces and the
	 * names joined by "、"; for users A and B that is the count label, then "A、B".
	 */
	public static void updateParticipant(View viewRen,List<IdAndName> users,boolean bDetail){
    	if(!WUtils.isCollectionEmpty(users)){
    		viewRen.setVisibility(View.VISIBLE);
    		
        	int size = users.size();
        	SpannableStringBuilder sb = new SpannableStringBuilder();
        	String ren;
        	// A plural label with the count is used only for two or more users.
        	if(size>1){
        		ren = WUtils.getString(R.string.task_participants_num, users.size());
        	}else{
        		ren = WUtils.getString(R.string.task_participants);
        	}
        	sb.append(ren+"  ");
        	// The gray span covers the label only, not the two spaces after it.
        	sb.setSpan(WUtils.buildForegroundColorSpan(R.color.gray), 0, ren.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	
        	for(IdAndName in:users){
        		sb.append(in.getName()).append("、");
        	}
        	// Drops the trailing "、"; the list is non-empty here, so there is always one to drop.
        	sb.delete(sb.length()-1, sb.length());
        	
        	TextView tvRen = (TextView)viewRen.findViewById(R.id.tvRen);
        	// Detail screens wrap the names; list rows keep them on one line.
        	if(bDetail){
        		tvRen.setSingleLine(false);
        	}else{
        		tvRen.setSingleLine();
        	}
        	tvRen.setText(sb);
        	
        }else{
        	viewRen.setVisibility(View.GONE);
        }
    }
	
	public static boolean isLeader(){
		return WQApplication.isLeader();
	}
	
	public static boolean isBigLeader(){
		// Needs both leader status and the show_manage preference, which defaults to false.
		return WQApplication.isLeader() && WQSharedPreferenceDefine.getBooleanValue("show_manage", false);
	}
	
	public static boolean isCanFollow(){
		// Read from the is_task_assign preference, which defaults to false.
		return WQSharedPreferenceDefine.getBooleanValue("is_task_assign", false);
	}
	
}
