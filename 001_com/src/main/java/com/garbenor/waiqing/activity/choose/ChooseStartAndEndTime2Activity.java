/*
 * A form screen with one start/end time field under the key "time". It restores a previous result
 * into that field and returns the chosen range as a DataContext under "result". The field's bounds
 * come from the first registered provider plugins, or else from the "min_time"/"max_time" extras.
 * Registered completer plugins let one side be left empty and filled in on submit.
 */
package com.garbenor.waiqing.activity.choose;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.SubmitButtonActivityPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.StartAndEndTimeFieldsItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;

public class ChooseStartAndEndTime2Activity extends FillActivity implements DraftManager.DraftFillInterface{
	
	public static final String Extra_HasTime = "has_time";
	
	public interface StartTimeCompleter extends ActivityBasePlugin{

		/**
		 * 
		 * @param end_time 毫秒级
		 * @return 毫秒级
		 */
		public long onCompleteStartTime(long end_time);
	}
	
	public interface EndTimeCompleter extends ActivityBasePlugin{
		
		/**
		 * 
		 * @param start_time 毫秒级
		 * @return 毫秒级
		 */
		public long onCompleteEndTime(long start_time);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SubmitButtonActivityPlugin.modifyButtonText(this, R.string.finish);
		
		DataContext dc = WUtils.getInputFindResult(this);
		if(dc != null){
			setDataContextUpdateUI("time", dc);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getIntent().getStringExtra("id");
	}
	
	@Override
	protected void onAddFieldsItem() {
		new BlankFieldsItem().addToBuild(this);
		Collection<StartAndEndTimeFieldsItem.MinTimeProvider> minTimeProviders = getPlugins(StartAndEndTimeFieldsItem.MinTimeProvider.class);
		// Only the first registered MinTimeProvider is used. Without a plugin and without a
		// "min_time" extra, min stays null.
		StartAndEndTimeFieldsItem.MinTimeProvider min = minTimeProviders.isEmpty() ? 
				null : minTimeProviders.iterator().next();
		if(min == null){
			if(getIntent().hasExtra("min_time")){
				min = new StartAndEndTimeFieldsItem.SimpleMinTimeProvider(getIntent().getLongExtra("min_time", 0));
			}
		}
		StartAndEndTimeFieldsItem.MaxTimeProvider max = null;
		Collection<StartAndEndTimeFieldsItem.MaxTimeProvider> maxTimeProviders = getPlugins(StartAndEndTimeFieldsItem.MaxTimeProvider.class);
		max = maxTimeProviders.isEmpty() ? 
				null : maxTimeProviders.iterator().next();
		if(max == null){
			// Without a plugin, the maximum falls back to "max_time", which defaults to the
			// current fixed time.
			max = new StartAndEndTimeFieldsItem.SimpleMaxTimeProvider(getIntent().getLongExtra("max_time", XApplication.getFixSystemTime()));
		}
		new StartAndEndTimeFieldsItem("time")
			.setHttpKey("start_time","end_time")
			.setHasTime(getIntent().getBooleanExtra(Extra_HasTime, false))
			.setMinTimeProvider(min)
			.setMaxTimeProvider(max)
			.setCanEmptyOne(getPlugins(StartTimeCompleter.class).size() > 0 
				|| getPlugins(EndTimeCompleter.class).size() > 0)
			.setFillInfoBuilder(new FillInfoBuilder()
				.changeColorByCanEmpty(false)
				.canDefaultDraft(false))
			.addToBuild(this);
	}
	
	@Override
	protected boolean onCheckShowSureCancelFillDialog() {
		return false;
	}
	
	@Override
	protected void submit() {
		Propertys p = new Propertys();
		buildHttpValues("time", p);
		DataContext dc = new DataContext("time");
		
		// The field values are in seconds, while completers work in milliseconds. Each call
		// therefore multiplies by 1000 and divides the result back, so a start of 1,000,000 s is
		// passed as 1,000,000,000 ms.
		long start_time = p.getLongValue("start_time");
		long end_time = p.getLongValue("end_time");
		// Only the first completer of the matching type is used, because of the break. If both
		// bounds are 0, only the start branch runs, and it is given an end of 0.
		if(start_time == 0){
			for(StartTimeCompleter c : getPlugins(StartTimeCompleter.class)){
				start_time = c.onCompleteStartTime(end_time * 1000) / 1000;
				break;
			}
		}else if(end_time == 0){
			for(EndTimeCompleter c : getPlugins(EndTimeCompleter.class)){
				end_time = c.onCompleteEndTime(start_time * 1000) / 1000;
				break;
			}
		}
		dc.start_time = start_time;
		dc.end_time = end_time;

		Intent data = new Intent();
		data.putExtra("result", dc);
		setResult(RESULT_OK,data);
		finish();
	}

	@Override
	public boolean hasDraft() {
		return false;
	}

}
