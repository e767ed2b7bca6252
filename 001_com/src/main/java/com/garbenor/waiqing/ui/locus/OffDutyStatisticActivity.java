/*
 * Shows a table of people with two counts each: off-duty events and abnormal clock-ins. Rows come
 * from "/Locus/OffdutySummary" for either a day or a month, chosen by the "type" intent extra,
 * which onBuildHttpValues also adds to the request. onCreateTableConfiguration builds the date
 * bar, the columns and a row updater. The row updater stores each OffDuty on its cell view.
 * onClick reads that OffDuty back and opens OffDutyDetailActivity with the person's uid, the type
 * and the chosen time.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.ui.a.table.Column;
import com.garbenor.waiqing.ui.a.table.SimpleTableActivity;
import com.garbenor.waiqing.ui.a.table.TableConfiguration;
import com.garbenor.waiqing.ui.a.table.TableRowUpdater;
import com.garbenor.waiqing.utils.ChooseYMDDateBar;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Comparator;
import java.util.HashMap;

public class OffDutyStatisticActivity extends SimpleTableActivity implements View.OnClickListener{

    @Override
    protected TableConfiguration onCreateTableConfiguration() {
    	ChooseYMDateBar dateBar;
    	// Day mode gets a day picker; month mode gets a month picker whose selection is sent under
    	// the "time" key.
    	if(getType() == TYPE_DAY){
    		dateBar = new ChooseYMDDateBar();
    	}else{
    		dateBar = new ChooseYMDateBar()
    			.setHttpKey("time")
    			.setIsMonthHttpValue(false);
    	}
    	// The latest selectable date is today only when LocusManager reports that today's
    	// statistic exists; otherwise it is capped at the previous day.
    	long time = XApplication.getFixSystemTime();
    	if(!LocusManager.getInstance().isOffDutyStatisticHasToday()){
    		time = DateUtils.getTimePrevDay(time);
    	}
    	dateBar.setMaxTime(time);
    	
        return new TableConfiguration<OffDuty>("/Locus/OffdutySummary", OffDuty.class)
        	.setChooseDateBar(dateBar)
        	.setDateFormat(getType() == TYPE_DAY ? DateFormatUtils.getMd() : DateFormatUtils.getYM())
        	.setNoResultText(getString(R.string.no_result_prefix) + getString(R.string.locus_offduty_statistic) + getString(R.string.no_result_suffix))
        	.addColumn(new Column<OffDuty>(getString(R.string.locus_realtimereview_offwork))
        		.setComparator(new Comparator<OffDuty>() {
					@Override
					public int compare(OffDuty lhs, OffDuty rhs) {
						// This column sorts by the number of off-duty events, not by their total
						// duration.
						return lhs.offduty_num - rhs.offduty_num;
					}
				}))
        	.addColumn(new Column<OffDuty>(getString(R.string.daka_error))
        		.setComparator(new Comparator<OffDuty>() {
					@Override
					public int compare(OffDuty lhs, OffDuty rhs) {
						// Unlike the first column, this column sorts by total abnormal duration
						// rather than by count.
						return (int) (lhs.abnormal_duration - rhs.abnormal_duration);
					}
				}))
        	.setTableRowUpdater(new TableRowUpdater<OffDuty>() {
				@Override
				public void onUpdateTableRow(int column, int row,
						View convertView, TextView tv, OffDuty od) {
					// onClick later reads this tag back to find the row's person.
					convertView.setTag(R.id.viewBg, od);
					// Column -1 is the name cell; it always gets the click listener, while the
					// data cells get one only when their count is above zero.
					if(column == -1){
						convertView.setOnClickListener(OffDutyStatisticActivity.this);
						SystemUtils.setTextColorResId(tv, R.color.normal_black);
						tv.setText(od.name);
					}else if(column == 0){
						if(od.offduty_num > 0){
							convertView.setOnClickListener(OffDutyStatisticActivity.this);
							tv.setText(buildDesc(od.offduty_num, od.offduty_duration));
							SystemUtils.setTextColorResId(tv, R.color.orange);
							
							convertView.setBackgroundColor(0xFFFFEFE5);
						}else{
							// Zero counts show a plain "0" with no highlight or click handling.
							tv.setText("0");
						}
					}else{
						if(od.abnormal_num > 0){
							convertView.setOnClickListener(OffDutyStatisticActivity.this);
							tv.setText(buildDesc(od.abnormal_num, od.abnormal_duration));
							SystemUtils.setTextColorResId(tv, R.color.daka_late);
							
							convertView.setBackgroundColor(0xFFF8EBF5);
						}else{
							tv.setText("0");
						}
					}
				}
			});
    }
    
    /**
     * Builds the two-line cell text: for example, num 3 gives "3", then the R.string.ci text, a
     * newline, and the duration as formatted by WUtils.getDisTimeShow.
     */
    public SpannableStringBuilder buildDesc(int num ,long duration){
    	SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(num))
			.append(getString(R.string.ci))
			.append("\n")
			.append(WUtils.getDisTimeShow(duration, false, true));
    	return ssb;
    }
    
    @Override
    public void onBuildHttpValues(HashMap<String, String> values) {
    	super.onBuildHttpValues(values);
    	
    	values.put("type", String.valueOf(getType()));
    }
    
    public int getType(){
    	// Falls back to TYPE_DAY when the launching intent carries no "type" extra.
    	return getIntent().getIntExtra("type", TYPE_DAY);
    }
    
    /**
     * Holds one person's row; the two num/duration pairs feed the two columns.
     */
    private static class OffDuty{
    	
    	String name;
    	String uid;
    	int offduty_num;
    	long offduty_duration;
    	int abnormal_num;
    	long abnormal_duration;
    	
    }
    
    /**
     * These values are sent as the "type" request parameter and used by
     * OffDutyStatisticTabActivity to build its two tabs.
     */
    static int TYPE_DAY = 1;
    static int TYPE_MONTH = 2;

	@Override
	public void onClick(View v) {
		OffDuty item = (OffDuty) v.getTag(R.id.viewBg);
		if(item != null){
			Bundle b = new Bundle();
			b.putString("name", item.name);
			// The display extra is the chosen time in seconds, while the "time" request value is
			// the start of the chosen day in seconds.
			b.putLong("time", mChooseDateBar.getChooseTime() / 1000);
			ActivityValueTransfer.addHttpMapValue(b, "uid", item.uid);
			ActivityValueTransfer.addHttpMapValue(b, "type", String.valueOf(getType()));
			ActivityValueTransfer.addHttpMapValue(b, "time", String.valueOf(WUtils.getDayZeroClockSecond(mChooseDateBar.getChooseTime())));
			SystemUtils.launchActivity(this, OffDutyDetailActivity.class, b);
		}
	}

}
