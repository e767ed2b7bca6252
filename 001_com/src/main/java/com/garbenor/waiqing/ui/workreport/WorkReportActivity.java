/*
 * An abstract list screen for work reports. It loads either a user's list of reports or a single
 * report, draws finished and unfinished entries with two different row layouts, and attaches
 * comments and a statistics dialog. onCreate first asks the subclass to fill mGetEventCode and
 * mDataCode through onInitEventCodeAndUrl, registers runners for those codes, and then picks
 * request parameters from the intent extras. onGetLoadEventCode chooses which code drives loading.
 * In single-report mode, onRefreshEventEnd replaces the adapter contents with the one item from
 * ReportData that matches the item class. Pushing mDataCode arms a flag, so the next successful
 * result for that code opens the data dialog.
 */
package com.garbenor.waiqing.ui.workreport;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.comment.ListCommentPlugin;
import com.garbenor.waiqing.ui.a.comment.ListCommentSimpleHandlePlugin;
import com.garbenor.waiqing.ui.a.comment.SimpleCommentAdapterCallback;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.view.ListFieldsExpandHelper;
import com.garbenor.waiqing.ui.offline.OfflineListItemActivityPlugin.OfflineStatusTextViewProvider;
import com.garbenor.waiqing.ui.workreport.daily.Daily;
import com.garbenor.waiqing.ui.workreport.weekly.Weekly;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ExpandableTextView;

import it.sephiroth.android.library.widget.HListView;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public abstract class WorkReportActivity<E extends ListItem> extends ListItemActivity<E> 
	implements ListCommentPlugin.CommentCallback,OfflineStatusTextViewProvider{

	/**
	 * Holds the views of one full report row, bound from layout ids by
	 * FinalActivity.initInjectedView. One holder is made per inflated row and stored as that
	 * view's tag.
	 */
	public static class WorkReportViewHolder{
		
		@ViewInject(idString = "tvModify")
		public TextView mTextViewModify;
		@ViewInject(idString = "ivAvatar")
		public ImageView mImageViewAvatar;
		@ViewInject(idString = "ivHasNew")
		public ImageView mImageViewHasNew;
		@ViewInject(idString = "tvPerformance")
		public TextView mTextViewPerformance;
		@ViewInject(idString = "tvName")
		public TextView mTextViewName;
		@ViewInject(idString = "tvTime")
		public TextView mTextViewTime;
		@ViewInject(idString = "tvCurSumm")
		public ExpandableTextView mTextViewCurSumm;
		@ViewInject(idString = "tvCurSummTit")
		public TextView mTextViewCurSummTit;
		@ViewInject(idString = "tvNextPlan")
		public ExpandableTextView mTextViewNextPlan;
		@ViewInject(idString = "tvNext")
		public TextView mTextViewNext;
		@ViewInject(idString = "tvCurPlan")
		public ExpandableTextView mTextViewCurPlan;
		@ViewInject(idString = "tvCur")
		public TextView mTextViewCur;
		@ViewInject(idString = "viewNextPlan")
		public View mViewNextPlan;
		@ViewInject(idString = "viewCurPlan")
		public View mViewCurPlan;
		@ViewInject(idString = "viewCurSumm")
		public View mViewCurSumm;
		@ViewInject(idString = "sumPhotos")
		public HListView mHListViewSumPhotos;
		@ViewInject(idString = "viewCustomFields")
		public LinearListView mViewCustomFields;
		@ViewInject(idString = "tvExpand")
		public TextView mTextViewExpand;
	}
	
	/**
	 * Event code for loading the list. When it is empty, no list runner is registered.
	 */
	protected String mGetEventCode;
	/**
	 * Event code for report data. It serves both the single-report load and the statistics dialog.
	 */
	protected String mDataCode;
	protected WorkReportNotifyPlugin mNotifyPlugin;
	
	/**
	 * Created on the first showDataDialog call and reused after that.
	 */
	private Dialog mDialog;
	private WorkReportFillActivity.DataAdapter mDataAdapter;
	/**
	 * Set in pushEvent for mDataCode and cleared only when a successful result is shown, so a
	 * failed request leaves it set.
	 */
	private boolean mShowDataDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the registrations below, because they read the two codes this hook sets.
		onInitEventCodeAndUrl();
		if(!TextUtils.isEmpty(mGetEventCode)){
			mEventManager.registerEventRunner(mGetEventCode, 
					new SimpleGetListRunner(mGetEventCode, getItemClass()));
		}
		mEventManager.registerEventRunner(mDataCode, new GetReportDataRunner(mDataCode));
		
		// Three cases follow. With no reports_id and new-add mode, uid is sent as -1 and the
		// new-add plugin is added. With no reports_id otherwise, uid comes from the "id" extra.
		// When reports_id is present, the request sends date, data_id and only_cur_plan=0.
		String reports_id = getIntent().getStringExtra("reports_id");
		if(TextUtils.isEmpty(reports_id)){
			if (WorkReportUtils.isNewAdd(this)) {
				registerPlugin(new SimpleHttpParamActivityPlugin("uid", "-1"));
				registerPlugin(new NewAddWorkReportDetailActivityPlugin());
			} else {
				String uid = getIntent().getStringExtra("id");
				registerPlugin(new SimpleHttpParamActivityPlugin("uid", uid));
			}
		}else{
			mEventManager.registerEventRunner(mDataCode, new GetReportDataRunner(mDataCode));
			registerPlugin(new SimpleHttpParamActivityPlugin("date", getIntent().getStringExtra("reports_date"))
				.addKeyValue("data_id", getIntent().getStringExtra("reports_id"))
				.addKeyValue("only_cur_plan", "0"));
		}
		// The field keeps the plugin so that onNotifyClicked can reach it.
		registerPlugin(mNotifyPlugin = new WorkReportNotifyPlugin());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// When hosted inside a parent activity, this screen shows no title bar of its own.
		if(getParent() != null){
			ba.mHasTitle = false;
		}
		ba.mActivityLayoutId = R.layout.activity_detail_list_with_comment;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The add, get and delete comment endpoints are set here. The intercept callbacks further
		// down add "type" to each of those requests.
		ListCommentPlugin<E> lcp = new ListCommentPlugin<E>();
		registerPlugin(lcp);
		lcp.buildAddCommEvent("/workreport/addcomm")
			.buildGetCommEvent("/workreport/commlist")
			.buildDelCommEvent("/workreport/delcomm");
		// comments are only shown for finished reports
		registerPluginAtHead(new ListCommentSimpleHandlePlugin<E>(lcp, new SimpleCommentAdapterCallback<E>(this){
			@Override
			public boolean isShowComment(E item) {
				// The parent's decision is combined with is_finish, so unfinished reports never
				// show comments.
				return super.isShowComment(item) && item.is_finish;
			}
		}));
		return super.onCreateAdapter();
	}
	
	/**
	 * Draws two view types: type 0 is the full report layout, used for drafts and finished items,
	 * and type 1 is the reminder layout for unfinished items. getItemViewType and getView test the
	 * same condition, so a recycled view always matches its layout.
	 */
	public class WorkReportDetailAdapter extends SimpleItemAdapter<E>{

		private ListFieldsExpandHelper mExpandHelper = new ListFieldsExpandHelper(this);
		
		@Override
		public int getItemViewType(int position) {
			E item = (E)getItem(position);
			// In draft mode every item uses the full layout, whatever its finish state.
			return isDraft() || item.is_finish ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final E item = (E)getItem(position);
			if(isDraft() || item.is_finish){
				WorkReportViewHolder vh = null;
				// Listeners, copy support and the holder are set up only when the row is inflated.
				// Data that changes per item reaches the shared listeners through tags on each
				// bind.
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), 
							R.layout.workreport_adapter_detail);
					
					vh = new WorkReportViewHolder();
					FinalActivity.initInjectedView(vh, convertView);
					WorkReportActivity.this.setEditClickListener(vh.mTextViewModify);
					// Clicks on the performance view go to the activity's onClick, which reads the
					// item from the tag.
					if(WorkReportFunctionConfiguration.ShowBusinessSummary){
						vh.mTextViewPerformance.setOnClickListener(WorkReportActivity.this);
					}else{
						convertView.findViewById(R.id.viewPerformance).setVisibility(View.GONE);
					}
					vh.mImageViewHasNew.setVisibility(View.GONE);
					
					CopyHelper.setCopyable(vh.mTextViewCurSumm.getTextView());
					CopyHelper.setCopyable(vh.mTextViewNextPlan.getTextView());
					
					onInitViewHolderWR(vh);
					convertView.setTag(vh);
				}else{
					vh = (WorkReportViewHolder)convertView.getTag();
				}
				
				// Tags are reset on every bind so the shared listeners see the current item, not
				// the one from a recycled row.
				vh.mTextViewModify.setTag(item);
				vh.mTextViewPerformance.setTag(item);
				
				onUpdateViewWR(item, vh, convertView);
			}else{
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(),
							R.layout.workreport_adapter_detailnofinish);
				}
				
				TextView tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				TextView tvRemand = (TextView)convertView.findViewById(R.id.tvRemind);
				
				tvRemand.setOnClickListener(WorkReportActivity.this);
				tvRemand.setTag(item);
				// The local user sees "write" plus the function name, and others see the remind
				// text. Both cases go through onClick to onNotifyClicked.
				if(IMKernel.isLocalUser(item.uid)){
					tvRemand.setText(new StringBuilder(String.valueOf(WUtils.getString(R.string.write)))
							.append(FunUtils.getFunName(WorkReportActivity.this))
							.toString());
				}else{
					tvRemand.setText(R.string.workreport_remind);
				}
				onUpdateViewNoFinish(item, tvTime,convertView);
			}
			return convertView;
		}
		
		/**
		 * Hook for subclasses. By default it limits the three expandable texts to six collapsed
		 * lines.
		 */
		protected void onInitViewHolderWR(WorkReportViewHolder vh){
			vh.mTextViewCurPlan.setMaxCollapsedLines(6);
			vh.mTextViewCurSumm.setMaxCollapsedLines(6);
			vh.mTextViewNextPlan.setMaxCollapsedLines(6);
		}
		
		/**
		 * Binds one finished or draft item: avatar, edit button, submit time, section titles,
		 * summary, photos and custom fields.
		 */
		protected void onUpdateViewWR(E item,WorkReportViewHolder vh,View convertView){
			if(isDraft()){
				vh.mImageViewHasNew.setVisibility(View.GONE);
			}
			WQApplication.setThumbBitmap(vh.mImageViewAvatar, item.avatar, R.drawable.avatar_user);
			
			// Drafts always show the edit button. Other items show it only when the item can be
			// edited and belongs to the local user.
			if(isDraft() || (item.canEdit() && IMKernel.isLocalUser(item.uid))){
				vh.mTextViewModify.setVisibility(View.VISIBLE);
			}else{
				vh.mTextViewModify.setVisibility(View.GONE);
			}
			
			vh.mTextViewTime.setText(new StringBuilder(String.valueOf(item.getSubmitTimeShow()))
					.append(convertView.getContext().getString(R.string.submit)).toString());
			
			String szSummaryName = null;	
			String szPlanName = null;
			
			// Section titles come from system custom fields whose name matches the HTTP key, and a
			// field's alias replaces the default. For example, a system field named
			// "today_summary" with alias X gives the title "X:". If several fields match, the last
			// one wins; if none do, the string resource is used.
			List<CustomFields> list = WorkReportActivity.this.getCustomFields(item);
			if(list != null){
				for(CustomFields cf : list){
					if(cf.is_system){
						if(getSummaryHttpKey().equals(cf.name)){
							szSummaryName = cf.getAlias();
						}else if(getNextPlanHttpKey().equals(cf.name)){
							szPlanName = cf.getAlias();
						}
					}
				}
			}
			if(TextUtils.isEmpty(szSummaryName)){
				szSummaryName = getSummaryName();
			}
			vh.mTextViewCurSummTit.setText(new StringBuilder(String.valueOf(szSummaryName)).append(":").toString());
			if(TextUtils.isEmpty(szPlanName)){
				szPlanName = getNextPlanName();
			}
			onSetNextPlanTitle(vh.mTextViewNext,item,szPlanName);
			
			String summ = item.getCurSummary();
			List<String> pics = item.getPics();
			
			// The summary block is hidden only when the text is empty and there are no photos.
			// With photos but no text, the block stays visible and only the text is hidden. pics
			// must not be null, since size() is called on it.
			if(TextUtils.isEmpty(summ) && pics.size() <= 0){
				vh.mViewCurSumm.setVisibility(View.GONE);
			}else{
				vh.mViewCurSumm.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(summ)){
					vh.mTextViewCurSumm.setVisibility(View.GONE);
				}else{
					vh.mTextViewCurSumm.setVisibility(View.VISIBLE);
					vh.mTextViewCurSumm.setText(summ);
				}
			}
			
			// The photo strip is updated even when the block is hidden.
			WUtils.updatePhotosHListView(vh.mHListViewSumPhotos, pics);
			
			mExpandHelper.updateUI(item, vh.mViewCustomFields, vh.mTextViewExpand);
		}
		
		/**
		 * Subclasses override these key and name pairs to match their own report fields.
		 */
		protected String getSummaryHttpKey(){
			return "today_summary";
		}
		
		protected String getSummaryName(){
			return WorkReportActivity.this.getString(R.string.daily_today_summary);
		}
		
		protected String getNextPlanHttpKey(){
			return "tomorrow_content";
		}
		
		protected String getNextPlanName(){
			return WorkReportActivity.this.getString(R.string.daily_nextplan);
		}
		
		/**
		 * Receives the title already resolved from an alias or the default. The default only
		 * appends a colon.
		 */
		protected void onSetNextPlanTitle(TextView tvNextPlan,E item,String szPlanName){
			tvNextPlan.setText(new StringBuilder(String.valueOf(szPlanName)).append(":").toString());
		}
		
		protected void onUpdateViewNoFinish(E item,TextView tvTime,View convertView){
			
		}
	}
	
	@Override
	public int getOfflineStatusTextViewId() {
		// The submit time is set on every bind, so the offline status icon is put before it once.
		return R.id.tvTime;
	}
	
	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		if(isSelf()){
			return onCreateSetAdapter();
		}
		return null;
	}
	
	/**
	 * Always false in single-report mode. Otherwise true when the "id" extra is missing or empty,
	 * or names the local user.
	 */
	public boolean isSelf(){
		if(isSingleReports()){
			return false;
		}else{
			String uid = getIntent().getStringExtra("id");
			if(TextUtils.isEmpty(uid) || IMKernel.isLocalUser(uid)){
				return true;
			}
			return false;
		}
	}

	@Override
	public String onGetLoadEventCode() {
		if(isSingleReports())
		 return mDataCode;
		return mGetEventCode;
	}
	
	public boolean isSingleReports(){
		// The mode depends on whether the extra is present, not on its value.
		return getIntent().hasExtra("reports_id");
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// The list is cleared and then refilled with the single item.
		// isAssignableFrom(Daily.class) holds when the item class is Daily or one of its
		// supertypes. Any class that matches neither Daily nor Weekly falls back to the monthly
		// item.
		if(event.isSuccess() && isSingleReports()){
			mSetAdapter.clear();
			ReportData rd = event.findReturnParam(ReportData.class);
			Class<?> clazz = getItemClass();
			if(clazz.isAssignableFrom(Daily.class)){
				((SetBaseAdapter)mSetAdapter).addItemWithoutAnim(rd.mDailyItem);
			}else if(clazz.isAssignableFrom(Weekly.class)){
				((SetBaseAdapter)mSetAdapter).addItemWithoutAnim(rd.mWeeklyItem);
			}else{
				((SetBaseAdapter)mSetAdapter).addItemWithoutAnim(rd.mMonthlyItem);
			}
		}
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// After a successful refresh, the unread count for this function is cleared.
		if(event.isSuccess()){
			WQApplication.clearFunctionSubUnread(WUtils.getFunId(this));
		}
	}
	
	/**
	 * Left empty, so tapping a row does nothing. Interaction goes through the edit, performance
	 * and remind views instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Handled after super, so the base class processes the click first.
		if(v.getId() == R.id.tvRemind){
			E item = (E)v.getTag();
			onNotifyClicked(item);
		}
	}
	
	@Override
	public void OnInterceptAddComm(HashMap<String, String> params) {
		// The report type is derived from the current function id. The same mapping is used for
		// all three comment requests.
		params.put("type", getType());
	}

	@Override
	public void onInterceptGetCommList(HashMap<String, String> params) {
		params.put("type", getType());
	}
	
	@Override
	public void OnInterceptDelComm(HashMap<String, String> params,
			Comment comment) {
		params.put("type", getType());
		// Delete also sends the comment's report id as data_id.
		params.put("data_id", comment.reports_id);
	}

	protected void onNotifyClicked(E item){
		// Does nothing if the notify plugin is missing.
		if(mNotifyPlugin != null){
			mNotifyPlugin.handleClick(item.uid, item.uname, item.getWorkreportTime());
		}
	}

	public String getType() {
		return WorkReportUtils.funIdToHttpType(WUtils.getFunId(this));
	}
	
	@Override
	protected String getAddAdapterText() {
		return null;
	}
	
	@Override
	protected String onBuildNoResultText() {
		return new StringBuilder(String.valueOf(getString(R.string.no_result_prefix))).append(getFunctionName()).toString();
	}
	
	/**
	 * Builds parameters for a data request. For example, a non-draft item with id 5 gives
	 * {date=szDate, data_id=5, only_cur_plan=0}. A draft gives the same map without data_id.
	 */
	protected HashMap<String, String> buildDataValues(String szDate,ListItem item){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("date", szDate);
		if(!item.isDraft()){//草稿是没有id的
			param.put("data_id", item.getId());
		}
		param.put("only_cur_plan", "0");
		
		return param;
	}
	
	@Override
	public Event pushEvent(String eventCode, Object... param) {
		// Any push of mDataCode through this method arms the dialog flag before the event is sent.
		if(eventCode.equals(mDataCode)){
			mShowDataDialog = true;
		}
		return super.pushEvent(eventCode, param);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(mDataCode)){
			// The flag is cleared before the dialog is shown, so one push opens the dialog at most
			// once.
			if(event.isSuccess() && mShowDataDialog){
				mShowDataDialog = false;
				ReportData data = event.findReturnParam(ReportData.class);
				showDataDialog(data.datas);
			}
		}
	}
	
	/**
	 * Subclasses fill mGetEventCode and mDataCode here. With the default empty body, both stay
	 * null.
	 */
	protected void onInitEventCodeAndUrl(){
		
	}
	
	/**
	 * The dialog, list and adapters are built once, with a three-column grid wrapper inside
	 * DataGroupAdapter. Later calls only replace the data and show the dialog again.
	 */
	protected void showDataDialog(List<ReportData.SummaData> list){
		if(mDialog == null){
			mDialog = new Dialog(this,R.style.dialog);
			mDialog.setContentView(R.layout.workereportdata_dialog);
			ListView lv = (ListView) mDialog.findViewById(R.id.lvWorker);
			lv.setDivider(getResources().getDrawable(R.drawable.report_data_line));
			lv.setAdapter(new DataGroupAdapter(this,
					new GridAdapterWrapper(mDataAdapter = new WorkReportFillActivity.DataAdapter(), 3)));
			lv.setFocusable(false);
		}

		mDataAdapter.replaceAll(list);

		mDialog.show();
	}
}
