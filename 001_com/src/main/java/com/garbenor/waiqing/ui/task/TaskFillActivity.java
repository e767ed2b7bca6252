/*
 * Builds the task-publishing form by adding field items in a fixed order: photos, location, a
 * plugin hook, a gray separator, content text/voice, the worker picker and the deadline. The
 * boolean intent extra "eventquote" switches the form into quote mode, where location is read-only
 * from the "location" extra and content is prefilled from the "content" extra. Plugins of type
 * TaskFillInterruptAddFieldsItemPlugin are asked twice: first with "pics", where any true
 * suppresses the built-in photo item, and then with an empty id, right after location. onCreate
 * sets the background, adds the send_im parameter and sets the fill event code.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.TimeDataContextCreator;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.customfields.BaseCustomFieldsListener;
import com.garbenor.waiqing.ui.a.customfields.FillCustomFieldsListener;
import com.garbenor.waiqing.ui.a.fieldsitem.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.GraySeperatorFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.IdNamesValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.GraySeperatorViewProviderWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.view.InfoItemAdapterCreator2;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.ui.xftask.EditAndVoiceFieldsItemWithAutoLocation;
import com.garbenor.waiqing.xunfang.ui.xftask.LocationRemoveProvincesFieldsItem;
import com.garbenor.waiqing.xunfang.ui.xftask.UserFillFindResultToHttpProvider;
import com.garbenor.waiqing.xunfang.ui.xftask.XFPhotoViewProvider;

import java.util.ArrayList;
import java.util.Collection;

public class TaskFillActivity extends FillActivity{

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mTitleTextStringId = R.string.task_give;
    }
    
    @Override
    protected void onAddFieldsItem() {
        super.onAddFieldsItem();
        
        BaseCustomFieldsListener l = new FillCustomFieldsListener(this, mSectionAdapter);
        l.setInfoItemAdapterCreator(new InfoItemAdapterCreator2());
        setDefaultCustomFieldsListener(l);
        // Defaults to false, so without the extra the editable location item is used and content
        // starts empty.
        boolean EventQuote = getIntent().getBooleanExtra("eventquote", false);
        Collection<TaskFillInterruptAddFieldsItemPlugin> plugins = 
                WQApplication.getManagers(TaskFillInterruptAddFieldsItemPlugin.class);
        // Plugins are asked in collection order; the first one returning true stops the loop, so
        // later plugins are never asked about "pics".
        boolean interrupte = false;
        for(TaskFillInterruptAddFieldsItemPlugin plugin : plugins){
            if(plugin.interruptAddFieldsItem(this, "pics")){
                interrupte = true;
                break;
            }
        }
        if(!interrupte){
            // Holds up to 9 photos, prefilled from the "pics" extra; a missing extra casts to
            // null, but any other non-ArrayList value throws ClassCastException.
            new PhotoFieldsItem("pics")
                .setMaxCount(9)
                .setSimplePhotoValuesDataContextCreator()
                .setInfoItemViewProvider(new GraySeperatorViewProviderWrapper(new XFPhotoViewProvider()))
                .setDataContext(
                        new DataContext(
                                "", 
                                "", 
                                (ArrayList<?>)(getIntent().getSerializableExtra("pics"))))
                .setCanEmpty(true)
                .setCanFill(false)
                .addToBuild(this);
        }


        // Null when no "location" extra was passed; both the display text and the HTTP provider
        // below handle that case.
        SerializableLatLng latlng = (SerializableLatLng) getIntent().getSerializableExtra("location");
        // In quote mode location is fixed (setCanFill(false)) and shows the passed location text
        // or the "no location" string.
        if(EventQuote){
            //外勤巡访事件引用
            new SimpleFieldsItem("location",R.string.task_xunfang_jq_location)
            .setSimpleValuesDataContextCreator()
            .setCanFill(false)
            .setDataContext(new DataContext(
                    "location", 
                    latlng==null?getString(R.string.task_xunfang_task_nolocation):latlng.location, 
                            latlng))            
            .setInfoItemUpdater(new InfoItemAdapter.InfoItemUpdater(){
                @Override
                public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem ii,
                        DataContext fr) {
                    ii.mInfo = fr.showString;
                    return true;
                }
            })
            .setHttpProvider(new FillDataContextHttpValueProvider(){

                @Override
                public void onBuildFillHttpValue(String itemId, DataContext result,
                        Propertys p) {
                    // When no location was passed, nothing is put, so the request carries no lng,
                    // lat or location keys.
                    SerializableLatLng latlng = (SerializableLatLng)result.object;
                    if(latlng != null){
                        p.put("lng", latlng.lng);
                        p.put("lat", latlng.lat);
                        p.put("location", latlng.location);
                    }
                }})
            .setCanEmpty(true)
            .addToBuild(this);
            addIgoneDraftId("location");
        }else{
            // Outside quote mode the location item is built with setIsRemoveProvinces(true) and
            // may stay empty.
            new LocationRemoveProvincesFieldsItem("location",R.string.task_xunfang_jq_location)
            .setIsRemoveProvinces(true)
            .setSimpleValuesDataContextCreator()
            .setCanEmpty(true)
            .addToBuild(this);
        }
        // Here the empty itemId names no built-in item, and a true return only ends the loop;
        // nothing is skipped.
        for(TaskFillInterruptAddFieldsItemPlugin plugin : plugins){
            if(plugin.interruptAddFieldsItem(this, "")){
                break;
            }
        }
        new GraySeperatorFieldsItem().addToBuild(this);
        
        // Kept in a variable because in quote mode its data context is set after addToBuild.
        EditAndVoiceFieldsItemWithAutoLocation editvoice = new EditAndVoiceFieldsItemWithAutoLocation("content");
        editvoice
            .setSimpleValuesDataContextCreator()
            .setCanEmpty(true)
            .addToBuild(this);
        if(EventQuote){
            // Null if the extra is absent, which is then passed to setDataContext as is.
            DataContext dc = (DataContext)getIntent().getSerializableExtra("content");
            editvoice.setDataContext(dc);
        }
        
        Bundle b = new Bundle();
        // The empty Bundle is only a seed: buildChooseBundle fills it with the false flag, then
        // hide_self is added and the built bundle replaces b.
        b = new BundleBuilder(WUtils.buildChooseBundle(b, false))
            .putBoolean("hide_self", true)
            .build();
        // OrgActivity receives InputHttpValueActivityPlugin as a plugin class and auth_type 2 as
        // an HTTP map value.
        ActivityValueTransfer.addPluginClassName(b, InputHttpValueActivityPlugin.class);
        ActivityValueTransfer.addHttpMapValue(b, "auth_type", 2);
        
        // The selection from OrgActivity is turned into a data context by
        // IdNamesValuesDataContextCreator with "task_user", "uid" and "name", and sent through
        // UserFillFindResultToHttpProvider.
        new SimpleFieldsItem("uid",R.string.task_worker)
        .setHttpProvider(new UserFillFindResultToHttpProvider())
        .setValuesDataContextCreator(new IdNamesValuesDataContextCreator(
                "task_user", "uid", "name"))
        .setLaunchProvider(new LaunchActivityInfoItemLaunchProvider(OrgActivity.class).setBundle(b))
        .addToBuild(this);
        
        
        // The earliest pickable deadline is XApplication.getFixSystemTime() read once while the
        // form is built, not when the picker opens.
        new SimpleFieldsItem("end_time",R.string.task_last_date)
            .setValuesDataContextCreator(new TimeValuesDataContextCreator("end_time"))
            .setFillInfoBuilder(new FillInfoBuilder()
                .launchProvider(new ChooseTimeInfoItemLaunchProvider(new TaskTimeDataContextCreator(),true)
                	.setMinTime(XApplication.getFixSystemTime()))
                .httpProvider(new SimpleFillDataContextHttpValueProvider("end_time"))
                )
            .setCanEmpty(true)
            .addToBuild(this);
    }

    @Override
    protected boolean onInitCheckInfoItemEmpty() {
        boolean EventQuote = getIntent().getBooleanExtra("eventquote", false);
        // The ternary binds looser than ||, so outside quote mode this reads !checkEmpty("pics")
        // || !checkEmpty("content"); e.g. pics true and content false reaches super, while both
        // true returns false.
        if (EventQuote ? !checkEmpty("content") : !checkEmpty("pics")
                || !checkEmpty("content")) {
            return super.onInitCheckInfoItemEmpty();
        } else {
        	return false;
        }
    }

    public static class TaskTimeDataContextCreator extends TimeDataContextCreator{

        public TaskTimeDataContextCreator() {
            // Passes null to TimeDataContextCreator; only the display format is changed.
            super(null);
        }

        @Override
        public String getTimeShow(long time) {
            // Formats the picked time with DateFormatUtils.formatCharacterYMdHm for display.
            return DateFormatUtils.formatCharacterYMdHm(time);
        }
        
    } 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that viewActivityBg already exists in the layout.
        findViewById(R.id.viewActivityBg).setBackgroundColor(getResources().getColor(R.color.bg_gray));
        // Adds the parameter send_im=1 through SimpleHttpParamActivityPlugin.
        registerPlugin(new SimpleHttpParamActivityPlugin("send_im", "1"));
        // Ties submission to TaskURL.Task_Fill with Task.class and the key "id".
        setFillEventCode(TaskURL.Task_Fill, Task.class,"id");
    }
    
    
}
