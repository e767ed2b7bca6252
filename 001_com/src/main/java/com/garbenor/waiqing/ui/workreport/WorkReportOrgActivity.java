/*
 * Shows the work-report organisation tree, with each department or member row carrying its report
 * status and unread marks. The "/workreport/branch" runner parses each response into a WorkReport
 * and also hands it to the superclass runner. The WorkReport then reaches onHandleSetUpInfo, which
 * keeps it in mWorkReport and copies its totals into the header row built by CountAdapter.
 * WorkReportAdapter draws the rows, and onClick reads the WorkReportUser that getView stored in a
 * row's tag. Requests and read-state ids both carry the type derived from the current function id,
 * so each report kind is loaded and tracked separately.
 */
package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.BaseUserLookActivity;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.BaseUserSetupActivity;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class WorkReportOrgActivity extends BaseUserLookActivity{

	/**
	 * Summary of one collection period, parsed as a whole from the branch response: header texts
	 * for the count row, the period bounds used by the statistic click, and the set-up users.
	 */
	static class WorkReport extends BaseUserSetupActivity.SetupInfo{
		
		public String collect_name;
		public String collect_time;
		public long time_start;
		public long time_end;
		public String collect_finished;
		public String collect_unfinished;
		
		/**
		 * Tells the JSON parser to build each set_user element as a WorkReportUser.
		 */
		@JsonAnnotation(listItem=WorkReportUser.class)
		public List<WorkReportUser> set_user = new ArrayList<WorkReportUser>();
		
		@Override
		public Collection<BaseUserLook> getSetupUsers() {
			// Returns a new list typed as BaseUserLook, so callers changing it do not touch
			// set_user.
			return new ArrayList<BaseUserLook>(set_user);
		}
	}
	
	/**
	 * One row of the tree. set_num and finish_num feed the progress circle on first-level
	 * department rows, and is_finish picks the finished or unfinished look for member rows.
	 */
	static class WorkReportUser extends BaseUserLook{
		private static final long serialVersionUID = 1L;
		
		public int set_num;
		public boolean is_finish;
		public int finish_num;
		
		public WorkReportUser(String id) {
			super(id);
		}

		@Override
		public String getInfo() {
			return duty_name;
		}
	}
	
	/**
	 * Receives the remind or write click from unfinished member rows.
	 */
	private WorkReportNotifyPlugin mNotifyPlugin;
	
	/**
	 * Null until the first set-up info arrives, and until then a tap on the statistic row does
	 * nothing.
	 */
	private WorkReport mWorkReport;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One handler serves all three list codes, and each finished event is passed to
		// handleListEvent.
		ListActivityEventHandler handler = new ListActivityEventHandler();
		registerActivityEventHandlerEx("/workreport/dailylist", handler);
		registerActivityEventHandlerEx("/workreport/weeklylist", handler);
		registerActivityEventHandlerEx("/workreport/monthlylist", handler);
		
		// Registered under the same code that onGetExcuteEventCode returns, so the activity's own
		// loads go through GetRunner.
		mEventManager.registerEventRunner("/workreport/branch", new GetRunner());
		
		registerPlugin(mNotifyPlugin = new WorkReportNotifyPlugin());
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return "/workreport/branch";
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Every branch request carries the report type, e.g. the function id run through
		// funIdToHttpType.
		values.put("type", getType());
	}

	@Override
	public Class<?> getItemClass() {
		return WorkReportUser.class;
	}
	
	public String getType(){
		return WorkReportUtils.funIdToHttpType(WUtils.getFunId(this));
	}
	
	@Override
	protected void onInitBaseUserAdapter(String departId, BaseUserAdapter adapter) {
		super.onInitBaseUserAdapter(departId, adapter);
		// Only the root level's adapter draws department rows with a progress circle. The cast
		// relies on onCreateUserAdapter always returning a WorkReportAdapter.
		if(isRootLevel(departId)){
			((WorkReportAdapter)adapter).mIsFirstLevel = true;
		}
	}
	
	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new WorkReportAdapter();
	}

	@Override
	protected HideableAdapter onCreateCountAdapter() {
		return new CountAdapter(this);
	}

	@Override
	protected SetupAdapter onCreateSetupAdapter() {
		return new SetupAdapter(this, R.string.workreport_setup);
	}

	@Override
	protected void onInitSetupTipView(View viewSetupTip) {
		super.onInitSetupTipView(viewSetupTip);
		TextView tv = (TextView) mViewSetupTip.findViewById(R.id.tvTip);
		tv.setText(R.string.workreport_setup_tip);
		tv = (TextView) mViewSetupTip.findViewById(R.id.tvTip2);
		// The second tip line is formatted with the current function's display name.
		tv.setText(getString(R.string.workreport_setup_tip2, FunUtils.getFunName(this)));
		ImageView iv = (ImageView) mViewSetupTip.findViewById(R.id.ivIndex);
		String funId = WUtils.getFunId(this);
		// Function ids "36" and "37" each get their own preview image, and any other id leaves the
		// image view as the layout defines it.
		if("36".equals(funId)){
			iv.setImageResource(R.drawable.report_index_preview_w);
		}else if("37".equals(funId)){
			iv.setImageResource(R.drawable.report_index_preview_m);
		}
	}

	@Override
	protected void onHandleSetUpInfo(BaseUserSetupActivity.SetupInfo setupInfo) {
		super.onHandleSetUpInfo(setupInfo);
		WorkReport reportItem = (WorkReport)setupInfo;
		mWorkReport = reportItem;
		// The header adapter may not exist yet, but the report is stored regardless so the
		// statistic click can still use it.
		if(mCountAdapter != null){
			((CountAdapter)mCountAdapter).setValue(reportItem);
		}
	}

	@Override
	public String getReadInfoDataBaseId(BaseUser baseUser) {
		// Combines the user id with the report type, so a user's read state is kept apart for each
		// report kind.
		return WorkReportUtils.buildReadInfoId(baseUser.getId(), getType());
	}

	@Override
	public Class<? extends Activity> getSetupActivity() {
		return SetupWorkReportPeopleActivity.class;
	}
	
	protected class WorkReportAdapter extends BaseUserAdapter{

		/**
		 * Set for root-level adapters, and only then can getItemViewType return 1.
		 */
		boolean mIsFirstLevel;
		
		public WorkReportAdapter(){
			this(false);
		}
		
		public WorkReportAdapter(boolean isFirstLevel){
			mIsFirstLevel = isFirstLevel;
		}
		
		@Override
		public int getViewTypeCount() {
			// Both types use the same layout, but type 0 hides viewFinishInfo once at creation.
			// Separate types keep that view from being recycled into a type 1 row that needs it
			// visible.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			BaseUser baseUser = (BaseUser)getItem(position);
			// Type 1 requires all three: first level, a department row, and users being shown. Any
			// other combination gets the member-style type 0.
			return mIsFirstLevel && baseUser.isDept() && isShowUser() ? 1 : 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(getItemViewType(position) == 1){
				if(convertView == null){
					// The OrgViewHolder is expected as the view's tag and is read back from it
					// just below.
					convertView = buildConvertView(OrgViewHolder.class, convertView, parent.getContext(), R.layout.workreport_adapter_userlook);
				}
				OrgViewHolder holder = (OrgViewHolder)convertView.getTag();
				holder.mViewInfo.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the avatar's space, so names stay aligned with
				// member rows.
				holder.mViewAvatar.setVisibility(View.INVISIBLE);
				
				WorkReportUser b = (WorkReportUser)getItem(position);
				
				holder.mTextViewName.setText(b.getName());
				// Draws finish_num out of set_num with a 3dp stroke, e.g. 4 of 10 shows a partly
				// filled circle with the finish count in the text view.
				WUtils.setCircleProgress(holder.mImageViewInfo, holder.mTextViewFinishNum, WUtils.dipToPixel(3), b.finish_num, b.set_num);
				mMaxIdLoader.bindView(holder, b);
			}else{
				if(convertView == null){
					convertView = buildConvertView(OrgViewHolder.class, convertView, parent.getContext(), R.layout.workreport_adapter_userlook);
					// Done only on creation. It lasts because type 0 views are only reused for
					// type 0 rows.
					convertView.findViewById(R.id.viewFinishInfo).setVisibility(View.GONE);
				}
				OrgViewHolder holder = (OrgViewHolder)convertView.getTag();
				
				WorkReportUser b = (WorkReportUser)getItem(position);
				holder.mTextViewName.setText(b.getName());
				// Clears any listener left by an unfinished row this view showed before. Only the
				// unfinished branch below installs one again.
				holder.mViewInfo.setClickable(false);
				holder.mViewInfo.setOnClickListener(null);
				updateSelectStatus(b, holder.mTextViewName,convertView);
				// Department rows drop avatar and info. Their new-content mark is bound only while
				// users are shown, otherwise the marks are hidden and the loader unbinds the
				// holder.
				if(b.isDept()){
					holder.mViewAvatar.setVisibility(View.GONE);
					holder.mViewInfo.setVisibility(View.GONE);
					if(isShowUser()){
						mMaxIdLoader.bindView(holder, b);
					}else{
						holder.mImageViewHasNew.setVisibility(View.GONE);
						holder.mImageViewHasNewAvatar.setVisibility(View.GONE);
						mMaxIdLoader.removeBindView(holder);
					}
				}else{
					// The local user's own row never shows a new-content mark.
					if(IMKernel.isLocalUser(b.getId())){
						holder.mImageViewHasNew.setVisibility(View.GONE);
						holder.mImageViewHasNewAvatar.setVisibility(View.GONE);
						mMaxIdLoader.removeBindView(holder);
					}else{
						mMaxIdLoader.bindView(holder, b);
					}
					holder.mViewAvatar.setVisibility(View.VISIBLE);
					holder.mViewInfo.setVisibility(View.VISIBLE);
					WQApplication.setThumbBitmap(holder.mImageViewAvatar, b.avatar, R.drawable.avatar_user);
					if(b.is_finish){
						holder.mTextViewRemind.setVisibility(View.GONE);
						holder.mTextViewStatus.setTextColor(parent.getContext().getResources().getColor(R.color.green));
						holder.mTextViewStatus.setText(R.string.workreport_finished);
						holder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tour_icon_finish, 0, 0, 0);
					}else{
						holder.mTextViewRemind.setVisibility(View.VISIBLE);
						holder.mTextViewRemind.setTag(b);
						// For the local user the button reads "write" plus the function name, and
						// for everyone else it is the remind label.
						if(IMKernel.isLocalUser(b.getId())){
							holder.mTextViewRemind.setText(WUtils.getString(R.string.write) + FunUtils.getFunName(WorkReportOrgActivity.this));
						}else{
							holder.mTextViewRemind.setText(R.string.workreport_remind);
						}
						holder.mTextViewStatus.setTextColor(parent.getContext().getResources().getColor(R.color.gray));
						holder.mTextViewStatus.setText(R.string.workreport_unfinished);
						holder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tour_icon_gray, 0, 0, 0);
						// The listener and the tag are set together, so onClick always finds the
						// WorkReportUser of the row that was tapped.
						holder.mViewInfo.setOnClickListener(WorkReportOrgActivity.this);
						holder.mViewInfo.setTag(b);
					}
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Single header row: its view is inflated once in the constructor, and getView returns that
	 * same view whatever position is asked.
	 */
	private class CountAdapter extends HideableAdapter{

		View mConvertView;
		
		public CountAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.workreport_adapter_statistic);
			// The statistic area's click goes to the activity's onClick, which opens the list for
			// the report period.
			mConvertView.findViewById(R.id.viewStatistic).setOnClickListener(WorkReportOrgActivity.this);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
		/**
		 * Refreshes the header texts in place on the one inflated view, and is called on every new
		 * set-up info.
		 */
		public void setValue(WorkReport item){
			((TextView)mConvertView.findViewById(R.id.tvCollectName)).setText(item.collect_name);
			((TextView)mConvertView.findViewById(R.id.tvTime)).setText(item.collect_time);
			((TextView)mConvertView.findViewById(R.id.tvFinished)).setText(item.collect_finished);
			((TextView)mConvertView.findViewById(R.id.tvUnFinished)).setText(item.collect_unfinished);
		}
		
	}
	
	/**
	 * Each field is bound by the ViewInject id string to the matching view in the row layout.
	 */
	protected static class OrgViewHolder extends BaseViewHolder{
		@ViewInject(idString="ivAvatar")
		public ImageView mImageViewAvatar;
		@ViewInject(idString="viewAvatar")
		public View mViewAvatar;
		@ViewInject(idString="viewInfo")
		public View mViewInfo;
		@ViewInject(idString="ivHasNew")
		public ImageView mImageViewHasNew;
		@ViewInject(idString="ivHasNewAvatar")
		public ImageView mImageViewHasNewAvatar;
		@ViewInject(idString="ivInfo")
		public ImageView mImageViewInfo;
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvFinishNum")
		public TextView mTextViewFinishNum;
		@ViewInject(idString="tvStatus")
		public TextView mTextViewStatus;
		@ViewInject(idString="tvRemind")
		public TextView mTextViewRemind;

		@Override
		public void setHasNew(BaseUserLook baseUser, UserReadInfo readInfo) {
			// Department rows mark new content beside the name, and member rows mark it on the
			// avatar. Exactly one of the two is shown.
			if(baseUser.isDept()){
				mImageViewHasNew.setVisibility(View.VISIBLE);
				mImageViewHasNewAvatar.setVisibility(View.GONE);
			}else{
				mImageViewHasNewAvatar.setVisibility(View.VISIBLE);
				mImageViewHasNew.setVisibility(View.GONE);
			}
		}

		@Override
		public void setHasNewEmpty() {
			mImageViewHasNew.setVisibility(View.GONE);
			mImageViewHasNewAvatar.setVisibility(View.GONE);
		}
		
	}
	
	private class ListActivityEventHandler implements BaseActivity.ActivityEventHandler{

		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			// Every list event, whichever of the three codes it came from, is handled the same
			// way.
			handleListEvent(event);
		}
		
	}
	
	static class GetRunner extends BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner{

		public GetRunner() {
			// Fetches branch levels, parsing each list entry as a WorkReportUser.
			super("/workreport/branch", WorkReportUser.class);
		}

		@Override
		protected boolean onHandleReturnParam(Event event, JSONObject jo)
				throws Exception {
			// The WorkReport is added before the superclass call, so it comes ahead of any return
			// param that call adds.
			event.addReturnParam(JsonParseUtils.parseAll(jo, new WorkReport()));
			return super.onHandleReturnParam(event, jo);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewInfo){
			Object obj = v.getTag();
			if(obj != null && obj instanceof WorkReportUser){
				WorkReportUser b = (WorkReportUser)obj;
				// Passes the id and name to the notify plugin, which handles the remind or write
				// action.
				mNotifyPlugin.handleClick(b.getId(), b.getName());
			}
		}else if(v.getId() == R.id.viewStatistic){
			if(mWorkReport != null){
				// Opens the function's list activity, filtered to this report's period through
				// start_time and end_time.
				Class<?> cls = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getListActivityClass();
				Bundle b = WorkReportUtils.buildNewAddBundle();
				b.putLong("start_time",mWorkReport.time_start);
				b.putLong("end_time", mWorkReport.time_end);
				SystemUtils.launchActivity(this, cls, b);
			}
		}else{
			// Any other view's click goes to the superclass.
			super.onClick(v);
		}
	}
	
}
