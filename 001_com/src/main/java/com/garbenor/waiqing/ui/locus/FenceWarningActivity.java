/*
 * Shows the list of records of users who left a fence, with pull-to-refresh paging. One record can
 * be deleted by swiping it, and the title button clears the whole list. Both actions go through
 * the LocusOffDutyClear event. Tapping a record opens FenceWarningDetailActivity. When that
 * screen's detail load succeeds, the matching record here is marked read. The list refreshes when
 * a recent-chat message arrives from LocusManager.RecentChatId, and after each refresh the unread
 * state is cleared on a background thread.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.im.XMessage;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.adapter.wrapper.SwipAdapterWrapper;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class FenceWarningActivity extends PullToRefreshActivity{
	
	private FenceWarningAdapter mAdapter;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.fence_warning;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.clear_list);
		
		// The list runner parses each item into an OffDutyRecord. The clear runner sends its id
		// under the "uid" HTTP key.
		mEventManager.registerEventRunner(URLUtils.LocusOffDutyList, new SimpleGetListRunner(
				URLUtils.LocusOffDutyList, OffDutyRecord.class));
		mEventManager.registerEventRunner(URLUtils.LocusOffDutyClear, 
				new SimpleIdRunner(URLUtils.LocusOffDutyClear).setIdHttpKey("uid"));
		
		setNoResultText(WUtils.buildNoResultTextByTitle(mTextViewTitle));
		
		addAndManageEventListener(EventCode.HandleRecentChat);
		addAndManageEventListener(URLUtils.LocusUserOffDutyDetail);

		// mAdapter is assigned only in onCreateAdapter, so that method must already have run when
		// these plugins are built. Otherwise they would receive null.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter).setLoadEventCode(
				URLUtils.LocusOffDutyList));
		// The title-button clear pushes LocusOffDutyClear with no id. With this flag, that empty
		// id makes the handler delete every item instead of a single one.
		registerActivityEventHandlerEx(URLUtils.LocusOffDutyClear, new DeleteItemActivityEventHandler(mAdapter)
			.setDeleteAllWhenIdEmpty(true));
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SwipAdapterWrapper swipAdapter = new SwipAdapterWrapper(mAdapter = new FenceWarningAdapter());
		swipAdapter.setSwipLayoutId(R.layout.swip_delete)
			.setSwipeLayoutUpdater(new SwipAdapterWrapper.DeleteSwipeLayoutCallback(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The swipe delete button carries its row's OffDutyRecord as its tag. Any
					// other tag is ignored.
					Object obj = v.getTag();
					if(obj != null && obj instanceof OffDutyRecord){
						final OffDutyRecord od = (OffDutyRecord) obj;
						showYesNoDialog(R.string.dialog_delete_msg, new PositveButtonDialogClickListener() {
							
							@Override
							public void onPositiveButtonClicked(DialogInterface dialog) {
								// The record id is pushed as the single event parameter, so only
								// that row is cleared.
								pushEvent(URLUtils.LocusOffDutyClear, new Object[]{
										od.getId()
								});
							}
						});
					}
				}
			}));
		return swipAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object view, View v) {
		super.onItemClick(parent, view, v);
		if(view instanceof OffDutyRecord){
			OffDutyRecord fw = (OffDutyRecord)view;
			// The record's id and uname become the detail screen's id and name, and the detail
			// screen builds its title from that name.
			SystemUtils.launchIDAndNameActivity(this, FenceWarningDetailActivity.class,
					fw.getId(),fw.uname);
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// clearUnread runs off the UI thread once each refresh finishes.
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				LocusManager.getInstance().clearUnread();
			}
		});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.HandleRecentChat){
			XMessage xm = event.findParam(XMessage.class);
			// Only messages from the locus recent-chat user trigger a reload.
			if(xm != null && xm.getUserId().equals(LocusManager.RecentChatId)){
				startRefresh();
			}
		}else if(event.isEventCode(URLUtils.LocusUserOffDutyDetail) && event.isSuccess()){
			// The detail screen sends the user id under "uid" in its HTTP parameter map. That map
			// is read back here to find the row to mark as read.
			String uid = (String) event.findParam(HashMap.class).get("uid");
			OffDutyRecord fw = (OffDutyRecord) mAdapter.getItemById(uid);
			if(fw != null){
				fw.read_status = true;
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showYesNoDialog(R.string.clear_list_dialog_msg, new PositveButtonDialogClickListener() {
			
			@Override
			public void onPositiveButtonClicked(DialogInterface dialog) {
				// No id is passed, which takes the delete-all path set up in onCreate.
				pushEvent(URLUtils.LocusOffDutyClear);
			}
		});
	}
	
	private class FenceWarningAdapter extends SetBaseAdapter<OffDutyRecord>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_fence_warning_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			OffDutyRecord item = (OffDutyRecord) getItem(position);
			holder.setImage(R.id.ivAvatar, item.avatar, R.drawable.avatar_user);
			// String.valueOf turns a null uname into the text "null" rather than throwing.
			holder.setText(R.id.tvName, new StringBuilder(String.valueOf(item.uname)).append("(")
					.append(item.dept_name).append(")").toString());
			holder.setText(R.id.tvInfo, new StringBuilder(String.valueOf(getTimeShow(item.leave_ts))).append(",")
					.append(getString(R.string.locus_leave_fence)).append(": ")
					.append(item.fence_name).toString());
			// An unread record shows the ivUnread marker. Because views are reused, both branches
			// must set its visibility.
			if(item.read_status){
				holder.setVisible(R.id.ivUnread, View.GONE);
			}else{
				holder.setVisible(R.id.ivUnread, View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * leave_ts is in seconds. It is multiplied by 1000 only for the DateUtils today and
		 * yesterday checks, while DateFormatUtils is given the raw seconds. Today and yesterday
		 * get a word prefix plus hour and minute, and older records get a full date and time.
		 */
		private String getTimeShow(long time){
			final long ts = time * 1000l;
			if(DateUtils.isToday(ts)){
				return new StringBuilder(String.valueOf(WUtils.getString(R.string.today)))
					.append(DateFormatUtils.format(time, DateFormatUtils.getHm())).toString();
			}else if(DateUtils.isYestoday(ts)){
				return new StringBuilder(String.valueOf(WUtils.getString(R.string.yesterday)))
				.append(DateFormatUtils.format(time, DateFormatUtils.getHm())).toString();
			}else{
				return DateFormatUtils.format(time, DateFormatUtils.getBarsYMdHm());
			}
		}
		
	}
	
	/**
	 * The record id is read from the JSON "uid" key, so getId and getItemById work with user ids.
	 */
	@JsonImplementation(idJsonKey="uid")
	protected static class OffDutyRecord extends IDObject{

		public OffDutyRecord(String id) {
			super(id);
		}
		
		private static final long serialVersionUID = 1L;
		
		public String fence_id;
		public String fence_name;
		public String uname;
		public String avatar;
		public long leave_ts;
		public String dept_name;
		
		/**
		 * Set to true locally once the detail screen loads successfully, without a new fetch.
		 */
		public boolean read_status;
		
	}

}
