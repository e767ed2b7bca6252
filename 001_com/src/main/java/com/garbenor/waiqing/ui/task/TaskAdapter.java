/*
 * Renders each task as a vertical stack of view updaters: a separator, a title, a content group
 * (head with avatar and status, text/picture/voice body and, in list mode only, an end time) and a
 * trailing operation bar. getView hands all work to a ViewUpdaterManager, whose updaters read the
 * current Task through manager.getItem(). mIsDetail is fixed at construction and decides which
 * parts show, which rows take clicks and whether the operator plugin exists. Edit, delete and the
 * three counter rows all report to this adapter's onClick, which reads the Task that onUpdateView
 * stored in the clicked view's tag.
 */
package com.garbenor.waiqing.ui.task;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.viewbuilder.SeperatorViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.SimpleViewUpdaterGroup;
import com.garbenor.waiqing.ui.a.viewbuilder.TextPicVoiceViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.ViewUpdaterManager;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * A single adapter instance is the click listener for every row, so onClick tells the buttons
 * apart by view id and finds the task through the view tag.
 */
public class TaskAdapter extends SetBaseAdapter<Task> implements View.OnClickListener{
	
	private BaseActivity mActivity;
	private ViewUpdaterManager mViewUpdaterManager;
	private boolean mIsDetail;
	
	/**
	 * ARGB colours for the finished, waiting and not-viewed counts; mGrayColor replaces any of
	 * them when its count is zero.
	 */
	private int mFinishColor	= 0xff518d1c;
	private int mWaitColor 		= 0xff4b72ab;
	private int mNoViewColor	= 0xffec6000;
	private int mGrayColor		= 0xff959595;
	
	/**
	 * Created only when mIsDetail is false and stays null in detail mode; OperateViewUpdater uses
	 * it only in list mode.
	 */
	private TaskOperatorActivityPlugin mTaskOperatorPlugin;
	
	public TaskAdapter(BaseActivity activity,boolean bDetail){
		mActivity = activity;
		mIsDetail = bDetail;
		
		List<ViewUpdater> vps = new ArrayList<ViewUpdater>();
		vps.add(new SeperatorViewUpdater());
		vps.add(new TitleViewUpdater());
		
		List<ViewUpdater> vpsContent = new ArrayList<ViewUpdater>();
		vpsContent.add(new TaskHeadViewUpdater());
		vpsContent.add(new TextPicVoiceViewUpdater());
		if(!mIsDetail){
			vpsContent.add(new EndTimeViewUpdater());
		}
		// The content group's background is a plain white drawable in detail mode and a pressable
		// selector in list mode.
		vps.add(new SimpleViewUpdaterGroup(vpsContent)
				.setBackgroundResId(mIsDetail?R.drawable.gen_list_withe:R.drawable.selector_list_item_bg));
		String funId = WUtils.getFunId(activity);
		// The function-id plugins are called on the list before OperateViewUpdater is appended, so
		// the operation bar comes after whatever the list holds at that point.
		ViewUpdaterManager.callViewUpdaterPlugin(vps, funId);
		
		vps.add(new OperateViewUpdater());
		mViewUpdaterManager = new ViewUpdaterManager(vps);
		
		if(!mIsDetail){
			mTaskOperatorPlugin = new TaskOperatorActivityPlugin();
			activity.registerPlugin(mTaskOperatorPlugin);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return mViewUpdaterManager.getView(this, position, convertView, parent);
	}
	
	/**
	 * Shows the three-count block instead of the single status line, and tags each count row with
	 * the task so onClick can open the matching detail tab.
	 */
	private void updateStatisticStatus(ViewHolder holder,Task t){
		holder.mTextViewStatus.setVisibility(View.GONE);
		holder.mViewStatistic.setVisibility(View.VISIBLE);
		holder.mViewFinish.setTag(t);
		holder.mViewWait.setTag(t);
		holder.mViewNoView.setTag(t);
		
		setNum(holder.mTextViewFinishNum,holder.mTextViewFinish,t.finish_num,mFinishColor);
		setNum(holder.mTextViewWaitNum,holder.mTextViewWait,t.will_num,mWaitColor);
		setNum(holder.mTextViewNoViewNum,holder.mTextViewNoView,t.no_view_num,mNoViewColor);
	}
	
	/**
	 * Colours label and number alike: a count above zero uses the given colour, zero or less uses
	 * gray, e.g. will_num 0 shows a gray "0".
	 */
	private void setNum(TextView tvNum,TextView tv,int num,int color){
		if(num > 0){
			tv.setTextColor(color);
			tvNum.setTextColor(color);
		}else{
			tv.setTextColor(mGrayColor);
			tvNum.setTextColor(mGrayColor);
		}
		tvNum.setText(String.valueOf(num));
	}
	
	/**
	 * Only status 2 (waiting, blue) and 3 (finished, green) have their own look; every other
	 * value, including 0 and 1, falls to the orange not-viewed style.
	 */
	private void updateSignToMeStatus(ViewHolder holder,Task t){
		holder.mViewStatistic.setVisibility(View.GONE);
		holder.mTextViewStatus.setVisibility(View.VISIBLE);
		if(t.status == 2){
			holder.mTextViewStatus.setTextColor(mWaitColor);
			holder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_time_blue, 0, 0, 0);
			holder.mTextViewStatus.setText(R.string.task_will);
		}else if(t.status == 3){
			holder.mTextViewStatus.setTextColor(mFinishColor);
			holder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_time_green, 0, 0, 0);
			holder.mTextViewStatus.setText(R.string.task_finish);
		}else{
			holder.mTextViewStatus.setTextColor(mNoViewColor);
			holder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_time_orange, 0, 0, 0);
			holder.mTextViewStatus.setText(R.string.task_no_view);
		}
	}
	
	public static void setTaskContent(TextView tv,String content){
		// The "#" is only a one-character placeholder; the ImageSpan over index 0 to 1 draws the
		// icon in its place, then a space and the content follow.
		SpannableStringBuilder ssb = new SpannableStringBuilder("#");
		ssb.setSpan(new ImageSpan(tv.getContext(), R.drawable.case_icon_order,ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(" ").append(content);
		tv.setText(ssb);
	}

	/**
	 * Fields are filled by FinalActivity.initInjectedView, which matches each idString to a view
	 * id in the inflated head layout.
	 */
	private static class ViewHolder{
		@ViewInject(idString="ivAvatar")
		ImageView 	ivAvatar;
		@ViewInject(idString="tvName")
		TextView	tvName;
		@ViewInject(idString="tvTime")
		TextView 	tvTime;
		@ViewInject(idString="viewStatistic")
		View		mViewStatistic;
		@ViewInject(idString="tvStatus")
		TextView	mTextViewStatus;
		@ViewInject(idString="tvFinish")
		TextView	mTextViewFinish;
		@ViewInject(idString="tvFinishNum")
		TextView	mTextViewFinishNum;
		@ViewInject(idString="tvWait")
		TextView	mTextViewWait;
		@ViewInject(idString="tvWaitNum")
		TextView	mTextViewWaitNum;
		@ViewInject(idString="tvNoView")
		TextView	mTextViewNoView;
		@ViewInject(idString="tvNoViewNum")
		TextView	mTextViewNoViewNum;
		@ViewInject(idString="viewFinish")
		View		mViewFinish;
		@ViewInject(idString="viewWait")
		View		mViewWait;
		@ViewInject(idString="viewNoView")
		View		mViewNoView;
		
		@ViewInject(idString="tvDelete")
		TextView	mTextViewDelete;
		@ViewInject(idString="tvEdit")
		TextView	mTextViewEdit;
	}
	
	private class TitleViewUpdater implements ViewUpdater{

		@Override
		public View onCreateView(ViewUpdaterManager manager) {
			return manager.inflate(R.layout.task_list_item_title);
		}

		@Override
		public void onUpdateView(ViewUpdaterManager manager, View convertView) {
			TextView tv = (TextView) convertView;
			Task t = (Task) manager.getItem();
			// An empty or null flag_title hides the whole title view.
			if(TextUtils.isEmpty(t.flag_title)){
				tv.setVisibility(View.GONE);
			}else{
				tv.setVisibility(View.VISIBLE);
				tv.setText(t.flag_title);
				// include_me == 1 gives orange-red text; either way, a task with is_receive other
				// than 1 uses the same case_order_blue_out icon.
				if(t.include_me == 1){
					SystemUtils.setTextColorResId(tv, R.color.orange_red);
					
					tv.setCompoundDrawablesWithIntrinsicBounds(t.is_receive == 1?
							R.drawable.case_order_org:R.drawable.case_order_blue_out, 0, 0, 0);
				}else{
					SystemUtils.setTextColorResId(tv, R.color.blue_dark);
					
					tv.setCompoundDrawablesWithIntrinsicBounds(t.is_receive == 1?
							R.drawable.case_order_blue:R.drawable.case_order_blue_out, 0, 0, 0);
				}
			}
		}
	}
	
	private class TaskHeadViewUpdater implements ViewUpdater{

		@Override
		public View onCreateView(ViewUpdaterManager manager) {
			View v = SystemUtils.inflate(manager.getViewParent().getContext(),
					R.layout.task_list_item_head_statistic);
			// The holder is built once per inflated view and kept in its tag, so onUpdateView only
			// rebinds data on recycled views.
			ViewHolder temp = new ViewHolder();
			FinalActivity.initInjectedView(temp, v);
			TaskAdapter adapter = (TaskAdapter) manager.getAdapter();
			temp.mTextViewEdit.setOnClickListener(adapter);
			temp.mTextViewDelete.setOnClickListener(adapter);
			// In detail mode the count block is hidden and its rows get no listener, so the
			// counters never open a detail tab there.
			if(mIsDetail){
				temp.mViewStatistic.setVisibility(View.GONE);
			}else{
				temp.mViewFinish.setOnClickListener(adapter);
				temp.mViewWait.setOnClickListener(adapter);
				temp.mViewNoView.setOnClickListener(adapter);
			}
			v.setTag(temp);
			return v;
		}

		@Override
		public void onUpdateView(ViewUpdaterManager manager, View convertView) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Task t = (Task) manager.getItem();
			
			XApplication.setBitmap(holder.ivAvatar, t.avatar, R.drawable.avatar_user);
			holder.ivAvatar.setTag(t);
			
			holder.tvName.setText(t.uname);
			holder.tvTime.setText(TimeUtils.formatTime(t.create_time));
			
			// Edit and delete appear only in detail mode, and only when canEdit() or is_del allows
			// them; each shown button carries the task in its tag for onClick.
			if(mIsDetail){
				if(t.canEdit()){
					holder.mTextViewEdit.setVisibility(View.VISIBLE);
					holder.mTextViewEdit.setTag(t);
				}else{
					holder.mTextViewEdit.setVisibility(View.GONE);
				}
				if(t.is_del){
					holder.mTextViewDelete.setVisibility(View.VISIBLE);
					holder.mTextViewDelete.setTag(t);
				}else{
					holder.mTextViewDelete.setVisibility(View.GONE);
				}
			}else{
				holder.mTextViewDelete.setVisibility(View.GONE);
				holder.mTextViewEdit.setVisibility(View.GONE);
			}
			
			// Detail mode shows only the single status (type 1 with one person) or nothing. List
			// mode shows the single status for that same case and the count block for every other
			// task, including any type other than 1.
			if(mIsDetail){
				if(t.type == 1 && t.person_num == 1){
					updateSignToMeStatus(holder,t);
				}else{
					holder.mViewStatistic.setVisibility(View.GONE);
					holder.mTextViewStatus.setVisibility(View.GONE);
				}
			}else{
				if(t.type == 1){
					if(t.person_num == 1){
						updateSignToMeStatus(holder,t);
					}else{
						updateStatisticStatus(holder,t);
					}
				}else{
					updateStatisticStatus(holder,t);
				}
			}
		}
	}
	
	private class EndTimeViewUpdater implements ViewUpdater{

		@Override
		public View onCreateView(ViewUpdaterManager manager) {
			return manager.inflate(R.layout.task_list_item_endtime);
		}

		@Override
		public void onUpdateView(ViewUpdaterManager manager, View convertView) {
			TextView tv = (TextView) convertView;
			Task t = (Task) manager.getItem();
			// An end_time of 0 hides the line; any other value is formatted with the bar-separated
			// year-to-minute pattern.
			if(t.end_time == 0){
				tv.setVisibility(View.GONE);
			}else{
				tv.setVisibility(View.VISIBLE);
				tv.setText(WUtils.getString(R.string.task_end_time,
						DateFormatUtils.format(t.end_time, DateFormatUtils.getBarsYMdHm())));
			}
		}
	}
	
	private class OperateViewUpdater implements ViewUpdater{

		@Override
		public View onCreateView(ViewUpdaterManager manager) {
			View v = SystemUtils.inflate(manager.getViewParent().getContext(), R.layout.task_operation);
			// Sets a minimum height of 40 dp, converted to pixels for the current screen.
			v.setMinimumHeight(WUtils.dipToPixel(40));
			return v;
		}

		@Override
		public void onUpdateView(ViewUpdaterManager manager, View convertView) {
			Task t = (Task) manager.getItem();
			// Only list-mode tasks of type 1 show the operation bar, which is also the only case
			// where mTaskOperatorPlugin is non-null.
			if(mIsDetail){
				convertView.setVisibility(View.GONE);
			}else{
				if(t.type == 1){
					convertView.setVisibility(View.VISIBLE);
					mTaskOperatorPlugin.updateUI(t, convertView);
				}else{
					convertView.setVisibility(View.GONE);
				}	
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvDelete){
			// Kept final so the dialog callback can send the delete event for this task after the
			// user confirms.
			final Task t = (Task) v.getTag();
			mActivity.showYesNoDialog(R.string.task_delete_dialog, new PositveButtonDialogClickListener(){

				@Override
				public void onPositiveButtonClicked(DialogInterface dialog) {
					mActivity.pushEvent("/hold/task/del", t.getId());
				}
			});
		}else if(v.getId() == R.id.tvEdit){
			Task t = (Task) v.getTag();
			Bundle b = WUtils.buildDetailBundle(t);
			String funId = WUtils.getFunId(mActivity);
			// Every LaunchTaskFillPlugin registered for the activity's function id may change the
			// bundle before the edit screen starts.
			for(LaunchTaskFillPlugin p : FunctionManager.getFunIdPlugins(funId, LaunchTaskFillPlugin.class)){
				p.onInitLaunchTaskFill(mActivity, funId, t, b, TaskFillActivity.class);
			}
			SystemUtils.launchActivity(mActivity, TaskFillActivity.class, b);
		}else if(v.getId() == R.id.viewFinish){
			launchDetail((Task) v.getTag(), TaskDetailActivity.TabIdFinish);
		}else if(v.getId() == R.id.viewWait){
			launchDetail((Task) v.getTag(), TaskDetailActivity.TabIdWill);
		}else if(v.getId() == R.id.viewNoView){
			launchDetail((Task) v.getTag(), TaskDetailActivity.TabIdNoView);
		}
		
	}
	
	/**
	 * TaskDetailActivity receives the tab to select under "tabId" and the task id under "id".
	 */
	private void launchDetail(Task t,String tabId){
		Bundle b = new Bundle();
		b.putString("tabId", tabId);
		b.putString("id", t.getId());
		SystemUtils.launchActivity(mActivity, TaskDetailActivity.class, b);
	}

}
