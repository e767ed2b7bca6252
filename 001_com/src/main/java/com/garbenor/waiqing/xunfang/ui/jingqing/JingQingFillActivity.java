package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.common.UserSharedPreferenceDefine;
import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.common.FillEmptyLocationDialogPlugin;
import com.garbenor.waiqing.function.common.UserAndDepartFillFindResultToHttpProvider;
import com.garbenor.waiqing.function.common.UserAndDepartOfflineHttpValueProvider;
import com.garbenor.waiqing.function.common.UserAndDeptValuesDataContextCreator;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.UserInfoHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.BaseCustomFieldsListener;
import com.garbenor.waiqing.ui.a.customfields.FillCustomFieldsListener;
import com.garbenor.waiqing.ui.a.draft.DraftFillActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.EmptyRemoveFieldsDataLoader;
import com.garbenor.waiqing.ui.a.fieldsitem.GraySeperatorFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.GraySeperatorViewProviderWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.view.InfoItemAdapterCreator2;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.XUtils;
import com.garbenor.waiqing.xunfang.ui.AlertDialogItemChooseInfoItemLaunchProvider;
import com.garbenor.waiqing.xunfang.ui.ChooseAlbumPictureProvider;
import com.garbenor.waiqing.xunfang.ui.XFScreen;
import com.garbenor.waiqing.xunfang.ui.xftask.EditAndVoiceFieldsItemWithAutoLocation;
import com.garbenor.waiqing.xunfang.ui.xftask.LocationRemoveProvincesFieldsItem;
import com.garbenor.waiqing.xunfang.ui.xftask.TaskPhotoViewProviderVersion2;
import com.garbenor.waiqing_xunfang.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class JingQingFillActivity extends FillActivity{
	
	public static final String JingQingFillActivityShowType = "JingQingFillActivityShowType";
	
	private static class ExXFScreen extends XFScreen{

		public ExXFScreen(Activity activity, BaseAttribute ba) {
			super(activity, ba);
		}
		
		@Override
		public View onCreateTitleBackButton() {
			TextView tv = new TextView(mContext);
			tv.setCompoundDrawablesWithIntrinsicBounds(com.garbenor.waiqing.ui.daka.R.drawable.nav_btn_back, 0, 0, 0);
			tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(mContext, 8));
			tv.setPadding(0, WUtils.dipToPixel(7), WUtils.dipToPixel(20), WUtils.dipToPixel(7));
			tv.setTextColor(Color.WHITE);
			return tv;
		}
	}
	
	@Override
	protected ActivityScreen onCreateScreen(BaseAttribute ba) {
		return new ExXFScreen(this, ba);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/alarm/index/getConfig", new GetConfigListRunner());
		mEventManager.registerEventRunner("/alarm/index/alt", new SimpleAddRunner("/alarm/index/alt", JingQing.class).useParamSetValue(true));
		registerPlugin(new UserInfoHttpParamActivityPlugin());
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin("alarm_id"));
		registerPlugin(new FillEmptyLocationDialogPlugin());
		registerPlugin(new DeleteDraft());
		findViewById(com.garbenor.waiqing_core.R.id.viewActivityBg).setBackgroundColor(getResources().getColor(R.color.xunfang_gray_light));
		XUtils.setTitleBackText(getButtonBack(), com.garbenor.waiqing.ui.daka.R.string.cancel);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.xunfang_jq_upload;
	}
	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		BaseCustomFieldsListener l = new FillCustomFieldsListener(this, mSectionAdapter);
		l.setInfoItemAdapterCreator(new InfoItemAdapterCreator2());
		setDefaultCustomFieldsListener(l);
		ArrayList<String> pics = (ArrayList<String>) getIntent().getSerializableExtra("exportpics");
		new PhotoFieldsItem("pics")
			.setMaxCount(9)
			.setSimplePhotoValuesDataContextCreator()
			.setChoosePictureProvider(new ChooseAlbumPictureProvider())
			.setInfoItemViewProvider(new GraySeperatorViewProviderWrapper(new TaskPhotoViewProviderVersion2()))
			.setDataContext(PhotoFieldsItem.buildFindResult(pics))
			.setName("")
			.setCanEmpty(true)
			.addToBuild(this);
		new GraySeperatorFieldsItem().addToBuild(this);
		new LocationRemoveProvincesFieldsItem("location",R.string.xunfang_jq_location).setIsRemoveProvinces(true)
		.setSimpleValuesDataContextCreator()
		.setCanEmpty(true)
		.addToBuild(this);
		new GraySeperatorFieldsItem().addToBuild(this);
		boolean showTypelist = UserSharedPreferenceDefine.getBoolValue(JingQingFillActivityShowType);
		buildRelatedEventFieldsItems(this, showTypelist);
		
	}
	
	@Override
	protected boolean onInitCheckInfoItemEmpty() {
		if(checkEmpty("pics") && checkEmpty("content")){
			return false;
		}
		return super.onInitCheckInfoItemEmpty();
	}
	
	@Override
	public void onSetDataContext(String id, DataContext dc) {
		super.onSetDataContext(id, dc);
		if(id.equals("location") || id.equals("type_id")){
			DataContext editandvoice = getDataContext("content");
			if(editandvoice == null){
				editandvoice = new DataContext("");
			}
			if(editandvoice.object == null){
				editandvoice.object = new EditAndVoiceFieldsItemWithAutoLocation.VoiceInfoWithLocation();
			}
			EditAndVoiceFieldsItemWithAutoLocation.VoiceInfoWithLocation info = (EditAndVoiceFieldsItemWithAutoLocation.VoiceInfoWithLocation) editandvoice.object;
			if(id.equals("location")){
				info.autoContentLocation = dc.showString;
			}else if(id.equals("type_id")){
				if(!TextUtils.isEmpty(dc.showString) && dc.showString.contains("-")){
					info.autoContentType = dc.showString.substring(dc.showString.indexOf("-")+1);
				}else{
					info.autoContentType = dc.showString;
				}
				
			}
			setDataContextUpdateUI("content", editandvoice);
		}
	}
	
	static void buildRelatedEventFieldsItems(FillActivity activity, boolean showType){
		new SimpleFieldsItem("level_id",R.string.xunfang_eventlevel)
		.setTwoParamHttpProviderAndValuesDataCreator("level_id", "level_name")
		.setLaunchProvider(new AlertDialogItemChooseInfoItemLaunchProvider("/alarm/index/getConfig"))
		.setCanEmpty(true)
		.setFieldsDataLoader(new EmptyRemoveFieldsDataLoader("/alarm/index/getConfig", activity))
		.addToBuild(activity);
		if(showType){
			new SimpleFieldsItem("type_id",R.string.xunfang_eventtype)
			.setTwoParamHttpProviderAndValuesDataCreator("type_id", "type_name")
			.setLaunchProvider(new LaunchActivityInfoItemLaunchProvider(JQChooseTypeActivity.class))
			.setCanEmpty(true)
			.addToBuild(activity);
		}
		new GraySeperatorFieldsItem().addToBuild(activity);
		new EditAndVoiceFieldsItemWithAutoLocation("content")
		.setSimpleValuesDataContextCreator()
		.setCanEmpty(true)
		.addToBuild(activity);
		Bundle b = new BundleBuilder()
			.putBoolean("choose", true)
			.putBoolean("multichoose", true)
			.putBoolean("departselect", true)
			.putBoolean("can_choose_empty", true)
			.build();
		ActivityValueTransfer.addPluginClassName(b, InputHttpValueActivityPlugin.class);
		ActivityValueTransfer.addHttpMapValue(b, "auth_type", 2);
		new SimpleFieldsItem("join_uid_str", R.string.xunfang_jq_participants)
			.setHttpProvider(new UserAndDepartFillFindResultToHttpProvider("join_uid_str", "join_dept_str"))
			.setValuesDataContextCreator(new UserAndDeptValuesDataContextCreator("join_user", "join_dept"))
			.setLaunchProvider(new LaunchActivityInfoItemLaunchProvider(OrgActivity.class)
					.setBundle(b))
			.setDataContext(new DataContext(IMKernel.getLocalUser(),WUtils.getSelfName()))
			.setCanEmpty(true)
			.setOfflineHttpValueProvider(new UserAndDepartOfflineHttpValueProvider("join_user", "join_dept"))
			.addToBuild(activity);
	}
	
	@Override
	protected void pushAddEvent() {
		super.pushAddEvent();
		HashMap<String, String> values = buildHttpValuesByFillProvider();
		if(!values.containsKey("type_id")){
			if(XUtils.isForceAlarmtype()){
				showYesNoDialog(com.garbenor.library.R.string.sure, 0, R.string.xunfang_jq_pleaseselecttype, null);
				return;
			}
		}
		pushEventSuccessFinish("/alarm/index/alt", com.garbenor.waiqing.ui.daka.R.string.toast_add_success, values);
	}
	
	@Override
	protected void pushModifyEvent() {
		super.pushModifyEvent();
		HashMap<String, String> values = buildHttpValuesByFillProvider();
		if(!values.containsKey("type_id")){
			if(XUtils.isForceAlarmtype()){
				showYesNoDialog(com.garbenor.library.R.string.sure, 0, R.string.xunfang_jq_pleaseselecttype, null);
				return;
			}
		}
		pushEventSuccessFinish("/alarm/index/alt", com.garbenor.waiqing.ui.daka.R.string.toast_modify_success, values);
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		values.put("time", String.valueOf(XApplication.getFixSystemTime() / 1000L));
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		values.put("alarm_id", values.get("id"));
	}
	
	public class DeleteDraft implements OnActivityEventEndPlugin{
		
		@Override
		public void onActivityEventEnd(Event event) {
			if(!event.isSuccess() 
					&& event.getStringCode().equals("/alarm/index/alt")){
				JSONObject json = event.findReturnParam(JSONObject.class);
				if(json.optString("errorid").equals("10003")){
					for(DraftFillActivityPlugin plugin : getPlugins(DraftFillActivityPlugin.class)){
						plugin.deleteDraft();
					}
					finish();
			    }
		    }
	    }
        
	}
	
}
