/*
 * Shows one day's attendance records for the current user or for the user whose id was passed in,
 * as a list of info rows. A pull-down refresh sends the day and the optional uid to the day-detail
 * request, and a successful result rebuilds the adapter with one block of rows per record. Rows
 * are laid out by record type: leave, vacation, or check-in and check-out. Clicking the
 * explanation row opens the explanation editor, but only when viewing oneself. When that editor's
 * explain event succeeds, the matching row and its record are updated in place.
 */
package com.garbenor.waiqing.ui.daka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public class CheckInRecordDetailActivity extends DetailActivity{

	/**
	 * Created in onCreateAdapter and filled by updateUI; the explain handler also looks up rows in
	 * it by id.
	 */
	private InfoItemAdapter mAdapter;
	/**
	 * True when no uid extra was given or the uid is the local user; it gates editing of
	 * explanations.
	 */
	private boolean bSelf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner("/attendance/attendance/dayuserdetail", 
				new SimpleGetListRunner("/attendance/attendance/dayuserdetail",CheckInRecord.class));
		// Listens for the explain event sent by CheckInRecordExplainActivity, so onEventRunEnd can
		// update the edited row without refreshing.
		addAndManageEventListener("/attendance/attendance/explain");
		
		mTextViewTitle.setText(DateFormatUtils.format(getTime(), DateFormatUtils.getYMd())+getString(R.string.check_work_record));
		setNoResultText(getString(R.string.no_result_prefix)+getString(R.string.check_work_record));
		
		bSelf = TextUtils.isEmpty(getUserId_2()) || IMKernel.isLocalUser(getUserId_2());
	}
	
	public static void launch(Activity activity, long time){
		Intent intent = new Intent(activity, CheckInRecordDetailActivity.class);
		intent.putExtra("time", time);
		activity.startActivity(intent);
	}
	
	public static void launch(Activity activity, long time,String uid){
		Intent intent = new Intent(activity, CheckInRecordDetailActivity.class);
		intent.putExtra("time", time);
		intent.putExtra("uid", uid);
		activity.startActivity(intent);
	}
	
	public long getTime(){
		// With no "time" extra, falls back to the fixed system time divided by 1000, e.g. 5000
		// becomes 5; the same value titles the page and is sent as day_time.
		return getIntent().getLongExtra("time", XApplication.getFixSystemTime() / 1000L);
	}
	
	@Override
	public void onPullDownToRefresh() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("day_time", String.valueOf(getTime()));
		// uid is sent only when present, so the request without it covers the caller's own
		// records.
		if(!TextUtils.isEmpty(getUserId_2())){
			hm.put("uid", getUserId_2());
		}
		pushEventRefresh("/attendance/attendance/dayuserdetail", hm);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new InfoItemAdapter();
		return mAdapter;
	}

	public String getUserId_2(){
		return getIntent().getStringExtra("uid");
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			// A failed refresh leaves the current rows untouched.
			updateUI(event.findReturnParam(List.class));
		}
	}

	protected void updateUI(List<CheckInRecord> list){
		// A null list keeps the old rows, while an empty list clears them all.
		if(list != null){
			mAdapter.clear();
			for(CheckInRecord r : list){
				buildDetailItem(r);
				// Every record's block is followed by a 20dp blank row to separate it from the
				// next.
				new BlankFieldsItem(WUtils.dipToPixel(20)).buildDetailItems(this, mAdapter);
			}
		}
	}

	@Override
	protected void onInfoItemClicked(InfoItem item, View view) {
		super.onInfoItemClicked(item, view);
		// Explanation rows are named with the plain explain string; the leave explanation row gets
		// a longer name, so it never opens the editor.
		if(getString(R.string.explain).equals(item.mName) && bSelf){
			CheckInRecord r = (CheckInRecord) item.mExtra;
			CheckInRecordExplainActivity.launch(this, r);
		}else if(FunUtils.getFunName("2", null).equals(item.mName)){
			Bundle bundle = new Bundle();
			bundle.putString("id", item.getId());
			FunUtils.launchDetailActivity(this, "2", bundle);
		}else if(FunUtils.getFunName("3", null).equals(item.mName)){
			Bundle bundle = new Bundle();
			bundle.putString("id", item.getId());
			FunUtils.launchDetailActivity(this, "3", bundle);
		}
	}
	
	protected String getDakaTypeDesc(int type){
		// Maps 1, 2 and 3 to their labels; any other type gives an empty string.
		return 1 == type ? WUtils.getString(R.string.daka_work_4):
		2 == type ? WUtils.getString(R.string.daka_off_work_4):
		3 == type ? WUtils.getString(R.string.fun_travel):"";
	}
	private void buildDetailItem(CheckInRecord record){
		// Types outside 1 to 4 add no rows, but updateUI still appends a spacer for them.
		if(record.type == 4){
			//请假
			builQingjiaItem(record);
		}else if(record.type == 3){
			//休假
			builXiuJiaItem(record);
		}else if(record.type == 1 || record.type == 2){
			buildWorkDetailItem(record);
		}
	}
	
	private void builQingjiaItem(CheckInRecord r){
		// Only this row shows an arrow; it carries the record id and the leave type.
		mAdapter.addItem(InfoItem.build(r.getId(),getString(R.string.fun_askleave)).info(r.leave_type).showArrow(true));
		mAdapter.addItem(InfoItem.build(R.string.start_time).info(r.start_time));
		mAdapter.addItem(InfoItem.build(R.string.end_time).info(r.end_time));
		mAdapter.addItem(InfoItem.build(r.getId(), getString(R.string.fun_askleave) + getString(R.string.explain)).info(r.explain));
		new PhotoFieldsItem("pics")
		.setName(R.string.photo)
		.setDataContext(PhotoFieldsItem.buildFindResult(r.pics))
		.buildDetailItems(this, mAdapter);
	}
	
	private void builXiuJiaItem(CheckInRecord r){
		mAdapter.addItem(InfoItem.build(R.string.daka_classess).info(r.classes_name));
		// The row's id and name are both the vacation string, and its info formats the day count
		// into a resource string.
		mAdapter.addItem(InfoItem.build(getString(R.string.daka_xiujia), getString(R.string.daka_xiujia))
				.info(getString(R.string.daka_xiujiaday, r.day)));
		new PhotoFieldsItem("pics")
		.setName(R.string.photo)
		.setDataContext(PhotoFieldsItem.buildFindResult(r.pics))
		.buildDetailItems(this, mAdapter);
	}
	
	private void buildWorkDetailItem(CheckInRecord record){
		String dakaType = getDakaTypeDesc(record.type);
		// buildDetailItem passes only types 1 and 2 here, so the description is not empty.
		if(!TextUtils.isEmpty(dakaType)){
			StringBuffer owerStatus = new StringBuffer();
			boolean bHasTime = false;
			// When status is set and has no "3", the check-in time is shown with the status in
			// brackets, e.g. "<time>(<status text>)"; otherwise only the status text appears.
			if(record.status != null && !record.status.contains("3")){
				owerStatus.append(DateFormatUtils.format(record.checkin_time, DateFormatUtils.getMdHm())).append("(");
				bHasTime = true;
			}
			owerStatus.append(DakaUtils.statusToShowString(record.status));
			if(bHasTime){
				owerStatus.append(")");
			}
			mAdapter.addItem(InfoItem.build(R.string.daka_classess).info(record.classes_name));
			mAdapter.addItem(InfoItem.build(dakaType,dakaType).info(owerStatus.toString()));
			mAdapter.addItem(InfoItem.build(R.string.daka_location).info(record.location));
			// The "-explain" suffix is the key onEventRunEnd rebuilds from the event's id, and the
			// record is kept as extra so the editor can be launched with it.
			mAdapter.addItem(InfoItem.build(record.getId()+"-explain", getString(R.string.explain)).extra(record)
					.info(record.explain).showArrow(bSelf));
			new PhotoFieldsItem("pics")
			.setName(R.string.photo)
			.setDataContext(PhotoFieldsItem.buildFindResult(record.pics))
			.buildDetailItems(this, mAdapter);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/attendance/attendance/explain")){
			if(event.isSuccess()){
				String id = (String) event.getParamAtIndex(0);
				String explain = (String) event.getParamAtIndex(1);
				// Param 0 is the record id pushed by the editor, so adding "-explain" finds the
				// row built in buildWorkDetailItem; leave rows use a different id and are not
				// matched.
				InfoItem ii = mAdapter.findInfoItemById(id+"-explain");
				if(ii != null){
					CheckInRecord r = (CheckInRecord) ii.mExtra;
					// The record held on the row is updated too, so reopening the editor starts
					// from the new text.
					r.explain = explain;
					ii.info(explain);
					mAdapter.notifyItemChanged(ii);
				}
			}
		}
	}
}
