/*
 * Hosts two tabs of OffDutyStatisticActivity, a daily one and a monthly one, which differ only in
 * the type value each intent carries.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing_core.R;

public class OffDutyStatisticTabActivity extends TitleTabViewPagerActivityGroup {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTab(R.string.locus_offduty_statistic_day,   OffDutyStatisticActivity.TYPE_DAY);
		addTab(R.string.locus_offduty_statistic_month, OffDutyStatisticActivity.TYPE_MONTH);
		 
		initViewPager();
	}
	
	public void addTab(int titleResId,int type){
		Intent i = createIntent(type);
		i.putExtra("title", getString(titleResId));
		addTab(titleResId, i);
	}
	
	public Intent createIntent(int type){
		Intent i = new Intent(this,OffDutyStatisticActivity.class);
		// Setting the action to the type makes the two intents for the same class differ under
		// Intent.filterEquals.
		i.setAction(String.valueOf(type));
		ActivityValueTransfer.addContinueTransValue(i, "type", type);
		return i;
	}

	@Override
	public boolean isDirectLoad() {
		return false;
	}
}
