/*
 * A pull-to-refresh list of tasks waiting to be handled, with the task model, user model and row
 * holder it and WaiteCheckActivity share. Refresh and load-more push "/mission/index/unlist" with
 * type "1", and the SimpleGetListRunner builds an XFTask from each JSON item. WaiteTaskAdapter
 * binds each XFTask to a recycled row through Holder. A finished fill report triggers
 * startRefresh. A click opens either the report fill screen or the detail tabs, depending on
 * check_status.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.voice.Voice;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.ui.task.TaskReportFillActivity;
import com.garbenor.waiqing.ui.task.TaskURL;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class WaiteHandleActivity extends SimplePullToRefreshActivity<WaiteHandleActivity.XFTask>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/mission/index/unlist", 
				new SimpleGetListRunner("/mission/index/unlist",XFTask.class));
		setNoResultTextId(R.string.tutorial_no_result);
		
		addAndManageEventListener(TaskURL.Task_FillReport);
		registerActivityEventHandler(TaskURL.Task_FillReport, new BaseActivity.ActivityEventHandler() {
			
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				startRefresh();
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.pulltorefresh;
    	ba.mHasTitle = false;
	}
	
	@Override
	protected SetBaseAdapter<XFTask> onCreateSetAdapter() {
		return new WaiteTaskAdapter();
	}

	public HashMap<String,String> buildEventParam(){
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("type", "1");
		return p;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		pushEventRefresh("/mission/index/unlist", buildEventParam());
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		super.onStartLoadMore(adapter);
		pushEventLoad("/mission/index/unlist", buildEventParam());
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, Object object, View view) {
		super.onItemClick(adapterView, object, view);
		if(object instanceof XFTask){
			XFTask task = (XFTask) object;
			// A check_status of 3 opens the report fill screen with "detail" set; the same value
			// shows the status mark in the row. Any other value opens the detail tabs.
			if(task.check_status == 3){
				Bundle bundle = new Bundle();
				bundle.putString("task_id", task.getId());
				bundle.putBoolean("detail", true);
				SystemUtils.launchActivity(this, TaskReportFillActivity.class, bundle);
			}else{
				Bundle bundle = new Bundle();
				bundle.putString("task_id", task.getId());
				SystemUtils.launchActivity(this, XFTaskDetailTabActivity.class, bundle);
			}
		}
	}
	
	public static class WaiteTaskAdapter extends SetBaseAdapter<XFTask>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// buildConvertView reuses convertView when possible and keeps a Holder in the view
			// tag; update rebinds every field, so no state from a recycled row remains.
			View view = buildConvertView(Holder.class, convertView, parent.getContext(), R.layout.task_list_item);
			Holder holder = (Holder) view.getTag();
			holder.update((XFTask) getItem(position));
			return view;
		}
	}
	
	public static class Holder{
		
		@ViewInject(idString="img")
		ImageView img;
		@ViewInject(idString="title")
		TextView title;
		@ViewInject(idString="appoint")
		TextView appoint;
		@ViewInject(idString="time")
		TextView time;
		@ViewInject(idString="statue")
		TextView statue;
		
		public void update(XFTask task){
		    WQApplication.setThumbBitmap(img, task.pic, R.drawable.default_pic);
		    // The title uses the first of these sources that gives text, in this order: location
		    // plus "[type_name]", then content, then the voice label, then the photo-count text.
		    // For example, with an empty location and type_name "A" the title is "[A]", and the
		    // content is not used.
		    StringBuilder locationText = new StringBuilder(task.location);
		    if(!TextUtils.isEmpty(task.type_name)){
    			locationText.append("[" + task.type_name + "]");
    	    }
		    // Reset on every bind because rows are recycled; only the content case limits the
		    // title to 2 lines.
		    title.setMaxLines(Integer.MAX_VALUE);
		    if(locationText.length() <= 0 && !TextUtils.isEmpty(task.content)){
		    	locationText.append(task.content);
		    	title.setMaxLines(2);
		    }
		    if(locationText.length() <= 0 && task.voice != null){
		    	locationText.append(WUtils.getString(R.string.xunfang_jq_voice));
		    }
		    if(locationText.length() <= 0 && task.pic_num > 0){
		    	locationText.append(WUtils.getString(R.string.xunfang_jq_hasphotonumber, task.pic_num));
		    }
			title.setText(locationText);
		    
			// A missing creator or handler is shown as an empty name, not as null.
			appoint.setText(WUtils.getString(R.string.xunfang_task_appointto,
					task.create_user == null ? "" : task.create_user.name,
					task.deal_user == null ? "" : task.deal_user.name));
		    
			time.setText(DateFormatUtils.format(task.create_time, DateFormatUtils.getDateFormat("MM-dd HH:mm")));
			
			if(task.check_status == 3){
				statue.setVisibility(View.VISIBLE);
			}else{
				statue.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A list item built from JSON. Fields whose names match the JSON keys are filled by
	 * JsonParseUtils.parse; the two users and the voice are built apart.
	 */
	public static class XFTask extends IDObject{
		
		public String location="";
		public String type_name;
		public CreateUser create_user;
		public CreateUser deal_user;
		public int status;
		public long create_time;
		public String pic;
		public int pic_num;
		public Voice voice;
		public String content;
		public int check_status;
		
		/**
		 * The id comes from "id" through optString, so a missing key gives an empty id, not an
		 * exception.
		 */
		public XFTask(JSONObject json) {
			super(json.optString("id"));
			JsonParseUtils.parse(json, this);
			
			try {
				JSONObject createJson = json.optJSONObject("create_user");
				if(createJson != null){
					create_user = JsonParseUtils.buildObject(CreateUser.class,createJson);
				}
				JSONObject dealJson = json.optJSONObject("deal_user");
				if(dealJson != null){
					deal_user = JsonParseUtils.buildObject(CreateUser.class,dealJson);
				}
				// getJSONObject throws when "voice" is absent, and the catch leaves voice null.
				// The users are parsed before this, so they are kept either way.
				voice = JsonParseUtils.buildObject(Voice.class,json.getJSONObject("voice"));
			} catch (JSONException e) { 
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	public static class CreateUser extends IdAndName{

		/**
		 * A user read from "uid" and "name". When the uid equals the local IM user, the name
		 * becomes the localized self label.
		 */
		public CreateUser(JSONObject json) {
			super(json.optString("uid"), json.optString("name"));
			if(id.equals(IMKernel.getLocalUser())){
				name = WUtils.getString(R.string.wo);
			}
		}
		
	}
	
	public static class XFVoice extends Voice{
		
		/**
		 * Reads only url and time, through opt methods, so missing keys give defaults and not
		 * exceptions.
		 */
		public XFVoice(JSONObject json) {
			url = json.optString("url");
			time = json.optInt("time");
		}
		
	}
}
