/*
 * Adds a yes-or-no related-alarm choice and a block of related-event fields to a fill form, and
 * keeps that block hidden until the choice comes back true. The alarm id read from the launching
 * intent on attach is sent as pid in the request parameters. When an item being edited or drafted
 * holds an alarm object, the choice, level, type and joined users are filled in from it.
 * onInitValue relies on onAddFieldsItem having already added the type_id field.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.ChooseFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.GraySeperatorFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.IdNamesValuesDataContextCreator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_xunfang.R;

import java.util.HashMap;

import org.json.JSONObject;

public class JQTaskReportFillActivityPlugin extends ActivityPlugin<FillActivity>
implements FieldsBaseActivity.AddFieldsItemActivityPlugin,FillActivity.InitValuePlugin
,FillActivity.SetModifyOrDraftDataPlugin,FillActivity.SetFindResultHandler
,HttpParamActivityPlugin{

	private InfoItemAdapter mRelatedFieldsAdapter;
	
	private String mAlarmId;
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		
		// Null when the intent has no alarm_id extra, and that null is then what onAddHttpParam
		// puts under pid.
		mAlarmId = activity.getIntent().getStringExtra("alarm_id");
	}



	@Override
	public void onAddFieldsItem() {
		new ChooseFieldsItem("related", R.string.xunfang_jq_related_resolved)
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder().idPlugin(this))
		.addToBuild(mActivity);
		new GraySeperatorFieldsItem().addToBuild(mActivity);
		{//starts a new section for the fields that follow
			FieldsItem fi = new FieldsItem("jq_info") {
				
				@Override
				public void onBuildFillItem(FillActivity activity,InfoItemAdapter iia) {
					activity.addAdapterToSection(null);
				}
			};
			fi.addToBuild(mActivity);
		}
		// Added last, so the related-event fields fall into the new section opened just above.
		JingQingFillActivity.buildRelatedEventFieldsItems(mActivity, true);
	}

	
	@Override
	public void onInitValue() {
		mRelatedFieldsAdapter = mActivity.getFieldsItem("type_id").getInfoItemAdapter();
		// Hidden from the start. Only a related result whose id converts to true shows it again.
		mRelatedFieldsAdapter.setIsShow(false);
		changeRelatedFieldsEmpty();
	}

	@Override
	public void onHandleFindResult(String code, DataContext dc) {
		if(code.equals("related")){
			mRelatedFieldsAdapter.setIsShow(WUtils.httpValueToBoolean(dc.getId()));
			changeRelatedFieldsEmpty();
		}
	}
	
	public void changeRelatedFieldsEmpty(){
	}
	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		params.put("pid", mAlarmId);
	}

	@Override
	public void onSetModifyOrDraftData(BaseItem bi) {
		JSONObject jo = bi.mPropertys.getJSONObject("alarm");
		if (jo != null) {
			// An alarm object means the item was related, so the choice is set to true before the
			// alarm's own fields are filled in.
			mActivity.setDataContextUpdateUI("related", new DataContext(WUtils.booleanToHttpValue(true)));
			mActivity.setDataContextUpdateUI("level_id", new DataContext(
					WUtils.safeGetString(jo, "level_id"),
					WUtils.safeGetString(jo, "level_name")));
			mActivity.setDataContextUpdateUI("type_id", new DataContext(
					WUtils.safeGetString(jo, "type_id"),
					WUtils.safeGetString(jo, "type_name")));
			
			// Joined users come from join_user_arr at the top level of the properties, not from
			// the alarm object, yet they are set only when that object exists.
			mActivity.setDataContextUpdateUI("join_uid_str", new IdNamesValuesDataContextCreator(
					"join_user_arr").createDataContext(bi.mPropertys));
		}
	}

	

}
