/*
 * Abstract fill form for a work report, with the concrete date item and data loading supplied by
 * subclasses. onCreate resolves the report date from the "time" extra or the start of today, lets
 * the subclass set mDataCode in initData, and registers a runner under that code. onAddFieldsItem
 * builds the page top to bottom: a prompt, a spacer, a statistics grid, a read-only previous-plan
 * box, the subclass date item, a summary with photos, and a next-plan editor. pushDataEvent fires
 * the mDataCode event, and a successful result fills the grid and shows or hides both plan items;
 * submitting first asks for confirmation.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.LinearListViewPullToRefreshPlugin;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleMultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

public abstract class WorkReportFillActivity extends FillActivity{

	/**
	 * Held in milliseconds, although the "time" extra and the day-start helper both give seconds.
	 */
	protected long mTodayDate;//日期
	protected String mDataCode;
	
	private SimpleTextViewAdapter mTitleAdapter;
	private BlankAdapter mTitleBlankAdapter;
	private DataGroupAdapter mDataGroupAdapter;
	private DataAdapter mDataAdapter;
	protected SimpleEditFillAdapter mCurPlanAdapter;
	protected FieldsItem mNextPlanFields;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the form opens and resizes the layout when the
		// keyboard does appear.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		mReadDraft = false;
		// The extra is read as seconds and scaled to milliseconds, so 1700000000 becomes
		// 1700000000000.
		mTodayDate = getInputDate() * 1000;
		// Zero means no "time" extra was passed, so the date falls back to midnight of the app's
		// corrected current time.
		if(mTodayDate == 0)
			mTodayDate = WUtils.getDayZeroClockSecond(XApplication.getFixSystemTime()) * 1000;
		
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
		
		// initData must set mDataCode here, because the next line registers the runner under that
		// code.
		initData();
		
		mEventManager.registerEventRunner(mDataCode, new GetReportDataRunner(mDataCode));
		
		mIsEditTextClickOutSideHideWhenClick = true;
	}
	
	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new LinearListViewPullToRefreshPlugin();
	}

	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleText = getString(R.string.write) + FunUtils.getFunName(this);
	}

	protected abstract void initData();
	
	@Override
	public void onAddFieldsItem() {
		addWifiTipAdapter(mSectionAdapter);
		
		setUseCustomFields();
		
		//顶部说明
		mSectionAdapter.addSection(mTitleAdapter = new SimpleTextViewAdapter(this)
				.setColorResId(R.color.gray).setTextSize(13)
				.setPadding(5, 0, 0, 0)
				.setText(getString(R.string.daily_fill_prompt)));
		mSectionAdapter.addSection(mTitleBlankAdapter = new BlankAdapter(SystemUtils.dipToPixel(this, 12)));
		//数据统计
		GridAdapterWrapper gridAdapter = new GridAdapterWrapper(mDataAdapter = new DataAdapter(), 3);
		mSectionAdapter.addSection(mDataGroupAdapter = new DataGroupAdapter(this,gridAdapter));
		// The prompt, spacer and grid start hidden, and setDataValue shows them only when a
		// non-empty statistics list arrives.
		hideData();
		
		//昨日计划
		mCurPlanAdapter = new CurPlanAdapter(this);
		// Hidden until setUpDetailAdapter sees is_next_data in a report result.
		mCurPlanAdapter.setIsShow(false);
		onAddDateFieldsItem();//添加日期item，由具体fill子类实现
		// Relates the date field's key to "cur_plan", so the previous plan item is tied to the
		// chosen date.
		getCustomFieldsHandler().addRelationIds(getDateHttpKey(), "cur_plan");//有时间关联到计划
		// Its onBuildFillItem only inserts mCurPlanAdapter at this position, so the adapter has to
		// be created above first.
		new CurPlanFieldsItem().addToBuild(this);//昨日计划
		
		//今日总结
		FieldsItem photoFieldsItem = new PhotoFieldsItem("pic").setOnlyCamera(false)//照片
				.setSimplePhotoValuesDataContextCreator()
				.setUIParam(new UIParam().setAddPhotoText(false).setPaddingBottom(0))
				.addToBuild(this);
		// The photo item is attached as this summary item's child, so both are built as one group.
		new SimpleMultiLineEditFieldsItem(getSummaryHttpKey(),getSummaryName())//总结
		.setSimpleValuesDataContextCreator()
		.setChildFieldsItem(photoFieldsItem)
		.addToBuild(this);
		
		mNextPlanFields = new SimpleMultiLineEditFieldsItem(getNextPlanHttpKey(), getNextPlanName())//下一日计划
		.setSimpleValuesDataContextCreator()
		.setInfoItemDisplayer(onCreateNextPlanInfoItemDisplayer())
		.setCanEmpty(true)
		.addToBuild(this);
		// Stays hidden until a report result with is_next_data turns it on.
		mNextPlanFields.setIsShow(false);
	}
	
	/**
	 * Subclasses may return a displayer for the next-plan item; null keeps the default display.
	 */
	public InfoItemAdapter.InfoItemDisplayer onCreateNextPlanInfoItemDisplayer(){
		return null;
	}

	public abstract void onAddDateFieldsItem();
	
	/**
	 * True only when a positive "time" extra was supplied.
	 */
	public boolean hasInputDate(){
		return getInputDate() > 0;
	}
	
	public long getInputDate(){
		return getIntent().getLongExtra("time", 0);
	}
	
	public String getDateHttpKey(){
		return "today_date";
	}
	
	protected String getSummaryName(){
		return getString(R.string.daily_today_summary);
	}
	
	protected String getSummaryHttpKey() {
		return "today_summary";
	}

	protected String getNextPlanName(){
		return getString(R.string.daily_nextplan);
	}
	
	protected String getNextPlanHttpKey() {
		return "tomorrow_content";
	}
	
	protected void showData(){
		mTitleAdapter.setIsShow(true);
		mTitleBlankAdapter.setIsShow(true);
		mDataGroupAdapter.setIsShow(true);
	}
	
	protected void hideData(){
		mTitleAdapter.setIsShow(false);
		mTitleBlankAdapter.setIsShow(false);
		mDataGroupAdapter.setIsShow(false);
	}
	@Override
	public void requestSubmit() {
	    // The parent's submit runs only on the positive button, so any other choice leaves the
	    // form unsent.
	    showYesNoDialog(R.string.workreport_continue_submit, R.string.workreport_not_submit, R.string.daily_dialog_submit, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
					WorkReportFillActivity.super.requestSubmit();
			}
		});
	}
	
	/**
	 * datas must not be null, and an empty list hides the whole statistics section again.
	 */
	protected void setDataValue(List<ReportData.SummaData> datas){
		mDataAdapter.replaceAll(datas);
		
		if(datas.size() > 0)
			showData();
		else 
			hideData();
	}
	
	/**
	 * Returns an empty map, so the data request carries no parameters unless a subclass overrides
	 * this.
	 */
	protected HashMap<String, String> buildDataValues() {
		HashMap<String, String>map = new HashMap<String,String>();

    	return map;
	}
	
	protected void pushDataEvent(){
		pushEvent(mDataCode, buildDataValues());
	}
	
	/**
	 * When is_next_data is true, setText can still hide the previous-plan box if cur_plan is
	 * empty, while the next-plan editor stays shown.
	 */
	protected void setUpDetailAdapter(ReportData data){
		if(data.is_next_data){
			mCurPlanAdapter.setIsShow(true);
			mNextPlanFields.setIsShow(true);
			mCurPlanAdapter.setText(data.cur_plan);
		}else{
			mCurPlanAdapter.setIsShow(false);
			mNextPlanFields.setIsShow(false);
		}
	}
	
	@Override
	protected boolean onCheckDraftEnable() {
		// Only the presence of a "draft" extra counts here, not its value.
		if(getIntent().hasExtra("draft"))
			return true;
		return super.onCheckDraftEnable();
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		values.put("uname", VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser()));
		values.put("avatar", VCardProvider.getInstance().getCache(IMKernel.getLocalUser()).getPicUrl());
	}

	/**
	 * Ignores the found result and simply requests the statistics again for the newly chosen date.
	 */
	public class DateChangeHandler implements SetFindResultHandler{
		@Override
		public void onHandleFindResult(String id, DataContext result) {
			pushDataEvent();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful run of this form's own data event is handled; a failure leaves the
		// current display unchanged.
		if(event.isEventCode(mDataCode))
			if(event.isSuccess()){
				ReportData data = event.findReturnParam(ReportData.class);
				setDataValue(data.datas);
				setUpDetailAdapter(data);
			}
	}
	
	private class CurPlanFieldsItem extends FieldsItem{

		public CurPlanFieldsItem() {
			super("cur_plan");
		}

		@Override
		public void onBuildFillItem(FillActivity activity,InfoItemAdapter adapter) {
			activity.addAdapterToSection(mCurPlanAdapter);
		}
	}
	
	/**
	 * A disabled, unfocusable grey box that only displays the previous plan text.
	 */
	protected class CurPlanAdapter extends SimpleEditFillAdapter{

		public CurPlanAdapter(Context context) {
			super(context);
			mEditText.setTextColor(mEditText.getContext().getResources().getColor(R.color.gray));
			mEditText.setBackgroundResource(R.drawable.gen_table_single);
			mEditText.setEnabled(false);
			mEditText.setFocusable(false);
			int padding = SystemUtils.dipToPixel(mEditText.getContext(), 5);
			mEditText.setPadding(padding, padding, padding, padding);
			setWrapContent();
		}

		@Override
		public SimpleEditFillAdapter setText(CharSequence text) {
			// An empty or null plan hides the box before the text is stored.
			setIsShow(!TextUtils.isEmpty(text));
			return super.setText(text);
		}
	}
	
	public static class DataAdapter extends SetBaseAdapter<ReportData.SummaData>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.workreport_adapter_data_det);
			}
			TextView mTextViewNum = convertView.findViewById(R.id.tvNum);
			TextView mTextViewName = convertView.findViewById(R.id.tvName);
			
			// Each cell shows one statistic as a count above its name.
			ReportData.SummaData data = (ReportData.SummaData) getItem(position);
			String num = data.num;
			// A missing count is shown as "0".
			if(TextUtils.isEmpty(num)){
				num = "0";
			}
			mTextViewNum.setText(num);
			mTextViewName.setText(data.name);
			return convertView;
		}
	}
	
	
}
