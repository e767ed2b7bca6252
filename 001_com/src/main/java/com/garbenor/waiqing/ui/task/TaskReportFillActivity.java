/*
 * Shows the task report form and posts it to Task_FillReport. onCreate sets up the fill event and
 * adds two fixed HTTP params: send_im=1, and task_id taken from the launching intent.
 * onAddFieldsItem builds the fields, using a longer layout (a tip, a "my result" header and the
 * task detail) when the intent's "detail" extra is true. The add and modify paths send the same
 * values built from the fill provider and finish on success; only their toast text differs.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.BaseCustomFieldsListener;
import com.garbenor.waiqing.ui.a.customfields.FillCustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.EditAndVoiceFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.GraySeperatorFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.GraySeperatorViewProviderWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.view.InfoItemAdapterCreator2;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ScrollViewEx;
import com.garbenor.waiqing.xunfang.ui.xftask.EditAndVoiceFieldsItemWithAutoLocation;
import com.garbenor.waiqing.xunfang.ui.xftask.LocationRemoveProvincesFieldsItem;
import com.garbenor.waiqing.xunfang.ui.xftask.TaskPhotoViewProviderVersion2;
import com.garbenor.waiqing.xunfang.ui.xftask.XFInfoTipFieldsItem;
import com.garbenor.waiqing.xunfang.ui.xftask.XFTaskDetailFieldsItem;
import com.garbenor.waiqing.xunfang.ui.xftask.XFTextSeperatorFieldsItem;

public class TaskReportFillActivity extends FillActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner must be registered before pushAddEvent or pushModifyEvent pushes
		// Task_FillReport; a modify sends the report's id.
		setFillEventCode(TaskURL.Task_FillReport, TaskReport.class, "id");
		
		registerPlugin(new SimpleHttpParamActivityPlugin("send_im", "1"));
		// The extra is read once, when the screen is created;
		// TaskUtils.launchTaskReportFillActivity always puts it, but a launch without it would
		// pass a null value.
		registerPlugin(new SimpleHttpParamActivityPlugin("task_id", getIntent().getStringExtra("task_id")));
	}

	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		// Custom fields use FillCustomFieldsListener with InfoItemAdapterCreator2 and are bound to
		// this screen's section adapter.
		BaseCustomFieldsListener l = new FillCustomFieldsListener(this, mSectionAdapter);
		l.setInfoItemAdapterCreator(new InfoItemAdapterCreator2());
		setDefaultCustomFieldsListener(l);
		
		// The extra defaults to false, so TaskUtils launches get the plain layout unless a
		// LaunchTaskFillPlugin puts "detail" into the bundle.
		boolean reportwithdetail = getIntent().getBooleanExtra("detail", false);
		
		// Every field in both layouts is marked can-empty, so the only emptiness rule is the one
		// in onInitCheckInfoItemEmpty; photos are capped at 9 in both.
		if(reportwithdetail){
			new XFInfoTipFieldsItem(WUtils.getString(R.string.xunfang_task_nopass)).addToBuild(this);
			new XFTextSeperatorFieldsItem(WUtils.getString(R.string.xunfang_task_myreportresult)).setPaddingTop(WUtils.dipToPixel(10)).
				setCanEmpty(true).addToBuild(this);
			new PhotoFieldsItem("pics").setMaxCount(9).setSimplePhotoValuesDataContextCreator().
				setInfoItemViewProvider(new TaskPhotoViewProviderVersion2()).setName("").setCanEmpty(true).addToBuild(this);
			new LocationRemoveProvincesFieldsItem("location").setIsRemoveProvinces(true).setSimpleValuesDataContextCreator().setCanEmpty(true).addToBuild(this);
			new EditAndVoiceFieldsItemWithAutoLocation("content").setSimpleValuesDataContextCreator().setCanEmpty(true).addToBuild(this);
			
			new XFTextSeperatorFieldsItem(WUtils.getString(R.string.xunfang_task_detail)).setPaddingTop(WUtils.dipToPixel(2)).
			    setCanEmpty(true).addToBuild(this);
			// The view with id sv is cast to ScrollViewEx, so if it has another type this throws
			// ClassCastException.
			new XFTaskDetailFieldsItem(this,(ScrollViewEx)findViewById(R.id.sv)).setCanEmpty(true).addToBuild(this);
		}else{
			// This layout uses gray separators between photos, location and content, and wraps the
			// photo view in a gray separator provider; content here has no auto location.
			new PhotoFieldsItem("pics").setMaxCount(9).setSimplePhotoValuesDataContextCreator().
				setInfoItemViewProvider(new GraySeperatorViewProviderWrapper(new TaskPhotoViewProviderVersion2())).setName("").setCanEmpty(true).addToBuild(this);
			new GraySeperatorFieldsItem().addToBuild(this);
			new LocationRemoveProvincesFieldsItem("location").setIsRemoveProvinces(true).setSimpleValuesDataContextCreator().setCanEmpty(true).addToBuild(this);
			new GraySeperatorFieldsItem().addToBuild(this);
			new EditAndVoiceFieldsItem("content").setSimpleValuesDataContextCreator().setCanEmpty(true).addToBuild(this);
		}
		
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.task_handle;
	}

	@Override
	protected boolean onInitCheckInfoItemEmpty() {
		// When checkEmpty holds for both pics and content, this returns false and the parent's
		// check is skipped; otherwise the parent decides.
		if(checkEmpty("pics") && checkEmpty("content")){
			return false;
		}
		return super.onInitCheckInfoItemEmpty();
	}

	@Override
	protected void pushAddEvent() {
		// 添加报告
		pushEventSuccessFinish(TaskURL.Task_FillReport, R.string.toast_add_success, new Object[]{buildHttpValuesByFillProvider()});
	}
	
	@Override
	protected void pushModifyEvent() {
		// Same endpoint and values as pushAddEvent; only the success toast differs.
		pushEventSuccessFinish(TaskURL.Task_FillReport, R.string.toast_modify_success, new Object[]{buildHttpValuesByFillProvider()});
	}
}
