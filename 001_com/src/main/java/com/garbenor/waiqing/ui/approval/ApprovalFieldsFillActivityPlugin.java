/*
 * Manages the approver list on a fill form, where an add row in one adapter launches a chooser and
 * each chosen result becomes a numbered, deletable row in a second adapter. After every change
 * from the chooser or a delete, the chosen approvers are saved to the local database, and
 * onAttachActivity later reads them back to rebuild the rows as defaults. When HTTP values are
 * built, the approver ids and display strings are joined with commas into approval_id and
 * approval_name. Outside offline mode the form counts as empty until an approver row exists, and
 * the add row is hidden once ten approver rows exist.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.SetBaseAdapter.ItemObserver;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.choose.LeaderActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity.InfoItemChildViewClickHandler;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.CheckInfoItemEmptyEndPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.FillItemBuilder;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemEmptyCheckPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchInfo;
import com.garbenor.waiqing.activity.fun.FillActivity.LaunchActivityInfoItemIntercepter;
import com.garbenor.waiqing.activity.fun.FillActivity.LaunchActivityInfoItemLaunchProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.SetFindResultHandler;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.IdsChooseUserFilter;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.offline.OfflineFillActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ApprovalFieldsFillActivityPlugin extends ActivityPlugin<FillActivity> 
	implements LaunchActivityInfoItemIntercepter,
			SetFindResultHandler,
			InfoItemChildViewClickHandler,
			FillDataContextHttpValueProvider,
			InfoItemEmptyCheckPlugin,
			CheckInfoItemEmptyEndPlugin,
			ItemObserver{
	
	/**
	 * Holds one row per chosen approver, and its row count drives both the numbering of new rows
	 * and the ten-row limit.
	 */
	private InfoItemAdapter mInfoItemAdapter;
	/**
	 * Holds the single add row, whose id is mId.
	 */
	private InfoItemAdapter mAddApproverAdapter;
	private String mId;
	
	/**
	 * Numeral words read from a resource array and indexed by zero-based row position; only
	 * indexes 0 to 9 are read.
	 */
	private String[] mNumbers;
	/**
	 * Set in onAttachActivity and used by getApproverItemName to choose between numeral-word names
	 * and plain numbered names.
	 */
	private boolean zh_language=true;
	public ApprovalFieldsFillActivityPlugin(String id,InfoItemAdapter infoItemAdapter,InfoItemAdapter addApproverAdapter){
		mId = id;
		mInfoItemAdapter = infoItemAdapter;
		mAddApproverAdapter = addApproverAdapter;
		// Registering here makes onItemCountChanged run when approver rows are added or removed.
		mInfoItemAdapter.registerItemObserver(this);
		
		mNumbers = XApplication.getApplication().getResources().getStringArray(R.array.numbers);
	}
	
	/**
	 * Every approver already chosen goes into the filter and the disable_ids list so it cannot be
	 * picked twice. Launching from the add row drops the "data" extra. Launching from an existing
	 * approver row takes that row's own result out of the filter so it can be picked again.
	 */
	@Override
	public boolean onInterceptLaunchActivityInfoItem(Intent i,InfoItemLaunchInfo li,
			InfoItem ii) {
		i.putExtras(buildLaunchChooseBundle(new Bundle()));
		IdsChooseUserFilter filter = new ApprovalChooseUserFilter();
		
		List<DataContext> frs = getApproverResults();
		for(DataContext fr : frs){
			filter.addFilterId(fr.getId());
		}
		
		if(ii.getId().equals(mId)){
			i.removeExtra("data");
		}else{
			if(li.mFindResult != null){
				filter.removeFilterId(li.mFindResult.getId());
			}
		}
		i.putExtra("id", getApprovalName());
		i.putStringArrayListExtra("disable_ids", filter.getFilterIds());
		i.putExtra("choose_user_filter", filter);
		return false;
	}

	/**
	 * Fills the given bundle with chooser flags, HTTP parameters and the plugin class, then
	 * returns the same bundle so calls can be chained.
	 */
	public static Bundle buildLaunchChooseBundle(Bundle b){
		b.putBoolean("hide_self", true);
		b.putBoolean("add_org", true);
		ActivityValueTransfer.addHttpMapValue(b, "is_all", "1");
		ActivityValueTransfer.addHttpMapValue(b, "is_approval", "1");
		ActivityValueTransfer.addHttpMapValue(b, "auth_type", 6);
		ActivityValueTransfer.addPluginClassName(b, InputHttpValueActivityPlugin.class);
		return b;
	}
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		if(WQApplication.isChinaEnvironment()){
			zh_language = true;
		}else{
			zh_language = false;
		}
		
		// A new form in offline mode gets no saved default approvers.
		if(WUtils.isOfflineMode(mActivity) && !mActivity.isModify()){
			return;
		}
		
		// Restores the last saved list, keyed by the default next-approver id, building one row
		// per entry in stored order.
		DefaultApproverList dna = XDB.getInstance().readById(ApprovalUtils.getDefaultNextApproverId(mActivity),
				DefaultApproverList.class, true);
		if(dna != null && dna.mApprovers != null){
			for(DataContext fr : dna.mApprovers){
				buildApproverItem(fr);
			}
		}
	}
	
	@Override
	public void onBuildFillHttpValue(String itemId, DataContext result,
			Propertys p) {
		// The guard fills approval_id only once, however many items call this. Example: approvers
		// with ids 12 and 34 named A and B give "12,34" and "A,B", because substring drops the
		// trailing comma. With no approvers, neither key is set.
		if(!p.hasValue("approval_id")){
			List<DataContext> frs = getApproverResults();
			StringBuffer sb = new StringBuffer();
			StringBuffer sbName = new StringBuffer();
			for(DataContext fr : frs){
				sb.append(fr.id).append(",");
				sbName.append(fr.showString).append(",");
			}
			if(sb.length() > 0){
				p.put("approval_id", sb.substring(0, sb.length() - 1));
				p.put("approval_name", sbName.substring(0, sbName.length() - 1));
			}
		}
	}
	
	@Override
	public boolean onCheckEmpty(FillActivity activity, DataContext result) {
		// Reports empty only when online and no fill item id starts with the approver prefix.
		return !WUtils.isOfflineMode(activity) && 
				!activity.hasFillItemStartWith(R.string.approval_approver);
	}
	
	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		mAddApproverAdapter.setIsShow(mInfoItemAdapter.getAllItem().size() < 10);
	}

	/**
	 * After a delete, the remaining rows are renamed from position 0, so deleting the second of
	 * three turns the old third into the second. When no rows remain, the add row's must-fit flag
	 * is set from whether the field may be empty. The list is then saved, redrawn and checked for
	 * empty fields.
	 */
	@Override
	public void onHandleChildViewClicked(InfoItem item, int nChildViewId,
			View view) {
		String id = item.getId();
		if(nChildViewId == R.id.viewDel){
			mInfoItemAdapter.removeItemById(id);
			mActivity.removeInfoItemLaunchInfoResult(id);
			if(mInfoItemAdapter.getCount() > 0){
				int index = 0;
				for(InfoItem ii : mInfoItemAdapter.getAllItem()){
					ii.name(getApproverItemName(index++));
				}
			}else{
				mAddApproverAdapter.findInfoItemById(mId).updateMustFit(!mActivity.isInfoItemCanEmpty(mId));
			}
			saveCurrentApprover();
			mInfoItemAdapter.notifyDataSetChanged();
			mActivity.checkInfoItemEmpty();
		}
	}
	
	@Override
	public void onHandleCheckInfoItemEmptyEnd(boolean bEnable) {
		//必填项有空时，取消提交按钮
		if(WUtils.isOfflineMode(mActivity) && mActivity.hasFillItem(mId)){//离线
			TabButtonAdapter tba = mActivity.getTabButtonAdapter();
			String id = OfflineFillActivityPlugin.buildOfflineTabBtnId(R.string.upload);
			if(tba.isItemEnable(id)){	
				if(!mActivity.hasFillItemStartWith(R.string.approval_approver)){
					tba.setEnableItem(id, false);
				}
			}
		}
	}
	
	@Override
	public void onHandleFindResult(String id, DataContext result) {
		// Only results that come from the chooser are handled. A result for the add row appends a
		// new approver row, and a result for any other id just triggers a save.
		if(mActivity.isSetFindResultFromChoose()){
			if(id.equals(mId)){
				buildApproverItem(result);
			}
			saveCurrentApprover();
		}
	}
	
	/**
	 * Overwrites the stored default list with the current approvers, in row order.
	 */
	private void saveCurrentApprover(){
		DefaultApproverList dna = new DefaultApproverList(
				ApprovalUtils.getDefaultNextApproverId(mActivity));
		dna.mApprovers = getApproverResults();
		XDB.getInstance().updateOrInsert(dna, true);
	}
	
	/**
	 * Keeps rows whose id has the approver prefix and collects each row's current find result from
	 * the activity, in adapter order.
	 */
	private List<DataContext> getApproverResults(){
		List<DataContext> frs = new ArrayList<DataContext>();
		for(InfoItem ii : mInfoItemAdapter.getAllItem()){
			if(isApproverItem(ii)){
				frs.add(mActivity.getFindResult(ii.getId()));
			}
		}
		return frs;
	}
	
	private boolean isApproverItem(InfoItem ii){
		// The prefix is the same localized string that buildApproverItem puts at the start of new
		// row ids.
		return ii.getId().startsWith(WUtils.getString(R.string.approval_approver));
	}
	
	/**
	 * The new row id is the approver string, "-" and a random UUID, so rows never share an id. The
	 * name comes from the current row count, so an appended row gets the next number. The row
	 * launches LeaderActivity without the offline check, and this plugin serves as its HTTP and id
	 * plugin. The add row's name colour is reset to normal black first.
	 */
	private void buildApproverItem(DataContext fr){
		mAddApproverAdapter.findInfoItemById(mId).nameColorResId(R.color.normal_black);
		new FillItemBuilder(
				InfoItem.buildFillItem(WUtils.getString(R.string.approval_approver)+"-"+UUID.randomUUID().toString())
				.name(getApproverItemName(mInfoItemAdapter.getCount())).isShowDel(true))
			.changeColorByCanEmpty(false)
			.launchProvider(new AddApproverLaunchProvider(LeaderActivity.class,false))
			.httpProvider(this)
			.defaultFindResult(fr)
			.isSubmitInfoDialogItems(true)
			.idPlugin(this)
			.build(mInfoItemAdapter, mActivity);
	}
	
	private String getApproverItemName(int pos){
		// Example: position 0 in non-Chinese mode gives the approval name plus " 1". Chinese mode
		// formats approval_number_approver with the numeral word and then appends the approval
		// name.
		return zh_language ?
				new StringBuilder(mActivity.getString(R.string.approval_number_approver, numberConvert(pos))).append(getApprovalName()).toString()
				:
				getApprovalName() + " " + (pos+1);
	}
	
	private String numberConvert(int number){
		// Positions outside 0 to 9 yield an empty numeral.
		return (number>=0 && number<10) ? mNumbers[number] : "";
	}
	
	private CharSequence getApprovalName(){
		InfoItem ii = mActivity.findInfoItem(mId);
		// Falls back to the approver string when the activity has no item with mId.
		return ii == null ? WUtils.getString(R.string.approval_approver) : getApprovalName(ii);
	}

	/**
	 * Draws the add row as centred text inside a dashed frame with top padding. A reused view is
	 * found again through tvInfo. A must-fit item switches to the light must-fit colour and the
	 * red add icon.
	 */
	static class AddApproverInfoItemViewProvider implements FillItemViewProvider{
		@Override
		public View getView(int position, InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			TextView tv;
			if(convertView == null){
				Context context = parent.getContext();
				int padding = context.getResources().getDimensionPixelSize(R.dimen.info_item_padding);
				
				FrameLayout layout = new FrameLayout(context);
				layout.setPadding(padding, WUtils.dipToPixel(14), padding, 0);
				
				FrameLayout bg = new FrameLayout(context);
				bg.setBackgroundResource(R.drawable.selector_gen_table_dash);
				layout.addView(bg,new LayoutParams(-1, -2));
				
				tv = new TextView(parent.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setId(R.id.tvInfo);
				tv.setMinHeight(SystemUtils.dipToPixel(parent.getContext(), 40));
				tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(context, 2));
				bg.addView(tv,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER));
				
				convertView = layout;
			}else{
				tv = (TextView)convertView.findViewById(R.id.tvInfo);
			}
			
			tv.setText(WUtils.getString(R.string.add) + getApprovalName(item));
			if(item.isMustFit()){
				SystemUtils.setTextColorResId(tv, R.color.must_fit_light);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_table_icon_add_red, 0, 0, 0);
			}else{
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_table_icon_add, 0, 0, 0);
			}
			
			return convertView;
		}
	}
	
	/**
	 * The add row is built with the offline check on and approver rows with it off. With the check
	 * on, tapping a clickable item on a new form in offline mode shows a dialog instead of
	 * launching.
	 */
	static class AddApproverLaunchProvider extends LaunchActivityInfoItemLaunchProvider{
		
		private boolean mIsCheckOffline;

		public AddApproverLaunchProvider(Class<? extends Activity> clazz, boolean bCheckOffline) {
			super(clazz);
			mIsCheckOffline = bCheckOffline;
		}

		@Override
		public void onLaunch(InfoItemLaunchInfo launchInfo, InfoItem infoItem,View view, FillActivity activity) {
			if(infoItem.canClick() && mIsCheckOffline && 
					WUtils.isOfflineMode(activity) && !activity.isModify()){
				activity.showYesNoDialog(R.string.ok, 0, R.string.approval_offline_dialog_can_not_choose_approver, null);
			}else{
				super.onLaunch(launchInfo, infoItem, view, activity);
			}
		}
	}
	
	private static CharSequence getApprovalName(InfoItem ii){
		// Uses the item's name, or the approver string when that name is empty.
		return TextUtils.isEmpty(ii.mName) ? WUtils.getString(R.string.approval_approver): ii.mName;
	}
}
