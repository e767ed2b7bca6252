/*
 * Sets the title of a list screen to "new" plus the function name. It installs a time-range menu
 * whose presets depend on the function id and marks every list request with is_finish=1. Choosing
 * a time restarts the list refresh, and drafts are turned off for this screen.
 */
package com.garbenor.waiqing.ui.workreport;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndMonthFindActivity;
import com.garbenor.waiqing.activity.choose.ChooseStartAndEndWeekFindActivity;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class NewAddWorkReportDetailActivityPlugin extends ActivityPlugin<ListItemActivity<?>> implements TimeMenuActivityPlugin.OnChooseTimeListener
							,ListItemActivity.OnDraftPerspectiveActivityPlugin,HttpParamActivityPlugin{

	@Override
	public void onAttachActivity(final ListItemActivity<?> activity) {
		super.onAttachActivity(activity);
		
		TabButtonAdapter tba = activity.getTabButtonAdapter();
		activity.getBaseScreen().getTextViewTitle().setText(WUtils.getString(R.string.new_add) + FunUtils.getFunName(activity));
		
		// Without a tab button adapter, no time menu is built and only the title changes.
		if(tba!=null){
			final String funid = WUtils.getFunId(activity);
			tba.addChooseTimeItem();
			TimeMenuActivityPlugin ap = new TimeMenuActivityPlugin(this);
			// Both bounds default to 0 when the intent does not carry them, and setDefaultItem
			// receives them as they are.
			long startTime = activity.getIntent().getLongExtra("start_time", 0l);
			long endTime = activity.getIntent().getLongExtra("end_time", 0l);
			// Function "35" gets day-level presets with no custom date activity. "36" gets week
			// presets with a week-range chooser. Every other id gets month and quarter presets
			// with a month-range chooser.
			if("35".equals(funid)){
				ap.addChooseTime(R.string.today)
				.addChooseTime(R.string.yesterday)
				.addChooseTime(R.string.this_week)
				.addChooseTime(R.string.this_month);
			}else if("36".equals(funid)){
				ap.addChooseTime(R.string.last_week)
				.addChooseTime(R.string.this_week)
				.addChooseTime(R.string.this_month)
				.setCustomChooseDateActivityClass(ChooseStartAndEndWeekFindActivity.class);
			}else{
				ap.addChooseTime(R.string.last_month)
				.addChooseTime(R.string.this_month)
				.addChooseTime(R.string.this_quarter)
				.setCustomChooseDateActivityClass(ChooseStartAndEndMonthFindActivity.class);
			}
			// The custom date entry is added after the presets in every branch, so it is always
			// the last choice.
			ap.addChooseTime(R.string.custom_date);
			ap.setDefaultItem(startTime, endTime);
			// The time menu is registered as a separate plugin on the same activity, and this
			// plugin is passed to it as the listener.
			activity.registerPlugin(ap);
		}
	}
	
	@Override
	public void onTimeChoosed(long startTime, long endTime) {
		((ListItemActivity<?>)mActivity).startRefresh();
	}

	@Override
	public boolean onCheckUseDraft() {
		// Returning false turns off draft handling for this screen.
		return false;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> values) {
		// Every request built for this list gets is_finish=1, which overwrites any existing value.
		values.put("is_finish", "1");
	}
}
