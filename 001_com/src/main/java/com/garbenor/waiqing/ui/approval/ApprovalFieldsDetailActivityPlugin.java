/*
 * Adds approval behaviour to a DetailActivity screen. onUpdateUI stores the process detail in
 * mDetail and builds or toggles the bottom tab buttons (agree, disagree, modify, delete, chat)
 * from the item status and from whether the local user is the owner or the current approver. Tab
 * clicks lead to confirmation dialogs or a next-approver dialog, and each of these pushes the
 * approve event with values from buildApprovalHttpValues. AgreeRunner posts those values and
 * mirrors the decision onto the local item; its returned item reaches onHandleEventEnd, which
 * calls onUpdateUI again. Suggestion settings from the custom fields decide whether the remark box
 * is shown and required, and each edit re-runs the agree/disagree enablement check. Tab clicks,
 * event results and chat do nothing until onUpdateUI has stored a non-null mDetail.
 */
package com.garbenor.waiqing.ui.approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ApprovalFieldsDetailActivityPlugin extends ActivityPlugin<DetailActivity> implements TextWatcher, 
	DetailActivity.SetCustomFieldsPlugin,TabButtonClickActivityPlugin,View.OnClickListener,
	BaseActivity.ActivityEventHandler,DetailActivity.UpdateUIActivityPlugin<ApprovalItemBase>{
	
	/**
	 * Supplies the event codes used for delete and approve, and the item passed as an event param
	 * so AgreeRunner can update it in place.
	 */
	public interface ApprovalInterface{
		public String getDeleteEventCode();
		public String getApproveEventCode();
		public ApprovalItemBase getApprovalItem();
	}
	
	private ApprovalInterface mApprovalInterface;
	
	/**
	 * Next approver picked in OrgActivity or restored from the stored DefaultNextApprover; its
	 * getId() becomes approval_id and its showString becomes approval_name.
	 */
	private DataContext mNextApproverFindResult;
	
	/**
	 * Chat tip overlay; null when it was never added or after closeChatTip.
	 */
	private View mViewChatTip;
	
	private ApprovalProcessDetail mDetail;
	
	/**
	 * Set from the approve_remark custom field; mIsSuggestionMustFit can only be true while
	 * mIsSuggestionUse is true.
	 */
	private boolean mIsSuggestionUse;
	private boolean mIsSuggestionMustFit;
	
	/**
	 * Created on the first showApprovalDialog and reused; the injected views below are bound to
	 * its decor view, so they stay null until then.
	 */
	private Dialog mApprovalDialog;
	@ViewInject(idString="btnOK")
	private View mBtnOK;
	@ViewInject(idString="tvName")
	private TextView mTextViewNextUserName;
	@ViewInject(idString="viewChooseNext")
	private View mViewChooseNext;
	@ViewInject(idString="viewEnd")
	private View mViewEnd;
	
	private ApprovalSuggestionAdapter mSuggestionAdapter;
	private ApprovalStatusAdapter mStatusAdapter;
	
	/**
	 * Makes the tab buttons get added only on the first onUpdateUI; later calls only show, hide or
	 * insert.
	 */
	private boolean mIsTabButtonAdded;
	/**
	 * Alias of the approval_id/approve_id system field; getApprovalName falls back to a string
	 * resource when empty.
	 */
	private String mApprovalName;
	
	private int RequestCode_ChooseNextApprover = 20000;
	
	/**
	 * The suggestion box starts hidden until the custom fields and detail decide otherwise; this
	 * plugin listens to its text to keep agree/disagree enablement current.
	 */
	public ApprovalFieldsDetailActivityPlugin(ApprovalInterface ai,ApprovalStatusAdapter statusAdapter,ApprovalSuggestionAdapter suggestionAdapter){
		mStatusAdapter = statusAdapter;
		mSuggestionAdapter = suggestionAdapter;
		mSuggestionAdapter.setIsShow(false);
		mSuggestionAdapter.mEditText.addTextChangedListener(this);
		mApprovalInterface = ai;
	}
	
	public void hideSuggestionAdapter(){
		mSuggestionAdapter.setIsShow(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit re-checks whether a required remark is filled.
		checkSuggestionEmpty();
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void onUpdateUI(ApprovalItemBase t) {
		// The detail is kept for all later handlers; a null detail leaves the UI untouched.
		mDetail = t.getProcessDetail();
		if(mDetail != null){
			mStatusAdapter.updateUI(mDetail);
			TabButtonAdapter tba = mActivity.getTabButtonAdapter();
			if(!mIsTabButtonAdded){
				mIsTabButtonAdded = true;
				// The generic edit button is removed, then put back only for the owner; the
				// current approver gets disagree/agree, and any other user gets modify only if
				// allowed to change the next approver.
				mActivity.removeEditTabButton();
				if(mDetail.needSelfApproval()){
					tba.addItem(R.string.approval_disagree, R.drawable.tab_btn_disagree);
					tba.addItem(R.string.approval_agree, R.drawable.tab_btn_gree);
				}else{
					if(IMKernel.isLocalUser(mDetail.uid)){
						mActivity.addEditTabButton();
					}else{
						if(mDetail.canModifyNextApprover()){
							tba.addItem(R.string.modify, R.drawable.tab_btn_edit);
						}
					}
				}
				if(mStatusAdapter.isShow()){
					tba.addItem(R.string.approval_chat, R.drawable.tab_btn_chat);
				}
				
				// The tip is added once per plugin, only while the chat button exists and until
				// the user dismisses it, which clears the preference.
				if(mViewChatTip == null && mStatusAdapter.isShow() && WQUserSharedPreferenceDefine.getBoolValue("directchattip", true)){
					View v = SystemUtils.inflate(mActivity, R.layout.tip_chat);
					v.findViewById(R.id.ivClose).setOnClickListener(this);
					mViewChatTip = v;
					FrameLayout.LayoutParams lp;
					// The tip is 212 dp wide in the China environment and 169 dp otherwise, and
					// sits 48 dp above the bottom edge.
					if(WQApplication.isChinaEnvironment()){
						lp = new FrameLayout.LayoutParams(SystemUtils.dipToPixel(mActivity, 212), FrameLayout.LayoutParams.WRAP_CONTENT);
					}else{
						lp = new FrameLayout.LayoutParams(SystemUtils.dipToPixel(mActivity, 169), FrameLayout.LayoutParams.WRAP_CONTENT);
					}						
					lp.gravity = Gravity.BOTTOM;
					lp.bottomMargin = SystemUtils.dipToPixel(mActivity, 48);
					mActivity.addContentView(v, lp);
				}
			}
			final String status = mDetail.status;
			// Status "1" is the value AgreeRunner sets when the flow ends in agreement, so every
			// action button and the remark box are hidden.
			if("1".equals(status)){
				tba.hideItem(R.string.delete);
				tba.hideItem(R.string.modify);
				tba.hideItem(R.string.approval_agree);
				tba.hideItem(R.string.approval_disagree);
				hideSuggestionAdapter();
			}else if(IMKernel.isLocalUser(mDetail.uid)){
				if(mDetail.needSelfApproval()){
					tba.showItem(R.string.approval_agree);
					tba.showItem(R.string.approval_disagree);
					mSuggestionAdapter.setIsShow(mIsSuggestionUse);
				}else{
					tba.hideItem(R.string.approval_agree);
					tba.hideItem(R.string.approval_disagree);
					// The owner may delete or modify only after a rejection (status "3", set by
					// AgreeRunner on disagree) or when editmode is 1.
					if("3".equals(status) || mDetail.editmode == 1){
						tba.showItem(R.string.delete);
						tba.showItem(R.string.modify);
					}else{
						tba.hideItem(R.string.delete);
						tba.hideItem(R.string.modify);
					}
					hideSuggestionAdapter();
				}
			}else{
				if(mDetail.needSelfApproval()){
					tba.showItem(R.string.approval_agree);
					tba.showItem(R.string.approval_disagree);
					mSuggestionAdapter.setIsShow(mIsSuggestionUse);
				}else{
					if(mDetail.canModifyNextApprover()){
						// A user who was the current approver first got agree/disagree instead of
						// modify; once their turn has passed, those are swapped for a modify
						// button at index 1.
						if(tba.findTabButtonInfo(R.string.modify) == null){
							tba.removeItemById(WUtils.getString(R.string.approval_agree));
							tba.removeItemById(WUtils.getString(R.string.approval_disagree));
							tba.insertItem(1, R.string.modify, R.drawable.tab_btn_edit);
						}
						tba.showItem(R.string.modify);
					}
					tba.hideItem(R.string.approval_agree);
					tba.hideItem(R.string.approval_disagree);
					hideSuggestionAdapter();
				}
			}
			if(mViewChatTip != null){
				// Without a chat button the tip is hidden; otherwise left margin = button x − tip
				// width + 45 dp, e.g. x=600 px, tip 400 px, 45 dp=90 px gives 290 px.
				Point p = tba.getItemViewPoint(R.string.approval_chat);
				if(p == null){
					mViewChatTip.setVisibility(View.GONE);
				}else{
					WUtils.setViewMarginLeft(mViewChatTip, p.x - WUtils.measureView(mViewChatTip) + WUtils.dipToPixel(45));
				}
				
			}
		}
	}
	
	/**
	 * Saving false to "directchattip" stops the tip from being added again by onUpdateUI.
	 */
	public void closeChatTip(){
		if(mViewChatTip != null){
			mViewChatTip.setVisibility(View.GONE);
			mViewChatTip = null;
			WQUserSharedPreferenceDefine.setBoolValue("directchattip", false);
		}
	}
	
	@Override
	public void onHandleSetCustomFields(List<CustomFields> mListCustomFields, SectionAdapter mSectionAdapter) {
		// Only system fields matter: approve_remark configures the suggestion box and either
		// approver-id field supplies the approver alias.
		for(CustomFields cf : mListCustomFields){
			if(cf.is_system){
				if("approve_remark".equals(cf.name)){
					handleSuggestionCustomFields(cf);
				}else if("approval_id".equals(cf.name) || "approve_id".equals(cf.name)){
					mApprovalName = cf.getAlias();
				}
			}
		}
	}
	
	/**
	 * The label always takes the alias; colour and the required flag are set only when the field
	 * is in use, and an unused field is never required.
	 */
	public void handleSuggestionCustomFields(CustomFields cf){
		final boolean bUse = cf.is_use;
		final boolean bMust = cf.is_must;
		mSuggestionAdapter.mTextView.setText(cf.getAlias());
		if(bUse){
			mIsSuggestionMustFit = bMust;
			if(mIsSuggestionMustFit){
				SystemUtils.setTextColorResId(mSuggestionAdapter.mTextView, R.color.must_fit_light);
			}else{
				SystemUtils.setTextColorResId(mSuggestionAdapter.mTextView, R.color.gray);
			}
		}else{
			mIsSuggestionMustFit = false;
		}
		mIsSuggestionUse = bUse;
		// Re-evaluated right away so a newly required, still empty remark disables agree/disagree.
		checkSuggestionEmpty();
		// If the detail is already loaded, the box shows only while the local user must approve;
		// otherwise onUpdateUI applies mIsSuggestionUse later.
		if(mDetail != null){
			if(mDetail.needSelfApproval()){
				mSuggestionAdapter.setIsShow(bUse);
			}else{
				mSuggestionAdapter.setIsShow(false);
			}
		}
	}
	
	/**
	 * Agree and disagree are disabled only when a remark is required and its trimmed text is
	 * empty; in every other case both are enabled.
	 */
	protected void checkSuggestionEmpty(){
		final TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
		if(adapter != null){
			if(mIsSuggestionMustFit){
				if(TextUtils.isEmpty(getSuggestion())){
					adapter.setEnableItem(R.string.approval_agree, false);
					adapter.setEnableItem(R.string.approval_disagree, false);
				}else{
					adapter.setEnableItem(R.string.approval_agree, true);
					adapter.setEnableItem(R.string.approval_disagree, true);
				}
			}else{
				adapter.setEnableItem(R.string.approval_agree, true);
				adapter.setEnableItem(R.string.approval_disagree, true);
			}
		}
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter tba, TabButtonAdapter.TabButtonInfo bi) {
		if(mDetail == null){
			return false;
		}
		if(bi.getId().equals(WUtils.getString(R.string.modify))){
			// For the owner, modify is not handled here; the plugin returns false without acting.
			if(IMKernel.isLocalUser(mDetail.uid)){
				return false;
			}else if(mDetail.canModifyNextApprover()){
				showApprovalDialog();
				return true;
			}
		}else if(bi.getId().equals(WUtils.getString(R.string.approval_chat))){
			handleChatBtnClicked();
			closeChatTip();
		}else if(bi.getId().equals(WUtils.getString(R.string.delete))){
			mActivity.showYesNoDialog(R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						((DetailActivity)mActivity).pushEventSuccessFinish(mApprovalInterface.getDeleteEventCode(), R.string.toast_delete_success, mDetail.id);
					}
				}
			});
		}else if(bi.getId().equals(WUtils.getString(R.string.approval_agree))){
			// The last approver goes through showApprovalDialog, where they can name a further
			// approver or end the flow; anyone else only confirms.
			if(mDetail.isSelfLastApproval()){
				showApprovalDialog();
			}else{
				requestApproval();
			}
		}else if(bi.getId().equals(WUtils.getString(R.string.approval_disagree))){
			// Confirming sends a disagree request (type "2") with no next approver.
			mActivity.showYesNoDialog(R.string.approval_dialog_disagree, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						((DetailActivity)mActivity).pushEvent(mApprovalInterface.getApproveEventCode(),buildApprovalHttpValues(false, null),mApprovalInterface.getApprovalItem());
					}
				}
			});
		}
		return false;
	}
	
	/**
	 * Falls back to the plain agree confirmation when the process does not offer a next-approver
	 * choice.
	 */
	private void showApprovalDialog(){
		if(mDetail.is_show_next_approve){
			if(mApprovalDialog == null){
				// Restores the last next approver saved under this activity's key so it can be
				// preselected.
				DefaultNextApprover dna = XDB.getInstance().readById(ApprovalUtils.getDefaultNextApproverId(mActivity), DefaultNextApprover.class, true);
				if(dna != null){
					mNextApproverFindResult = dna.mFindResult;
				}
				mApprovalDialog = new Dialog(mActivity.getDialogContext(),R.style.dialog);
				mApprovalDialog.setContentView(R.layout.approval_dialog_next_step);
				// Binds the @ViewInject fields to the dialog's views; the listeners below rely on
				// that binding.
				FinalActivity.initInjectedView(this, mApprovalDialog.getWindow().getDecorView());
				mBtnOK.setOnClickListener(this);
				mViewEnd.setOnClickListener(this);
				mApprovalDialog.findViewById(R.id.viewChooseClick).setOnClickListener(this);
				mApprovalDialog.findViewById(R.id.ivChooseArrow).setOnClickListener(this);
				mApprovalDialog.findViewById(R.id.ivChooseCheck).setOnClickListener(this);
				final TextView tvChooseNext = (TextView)mApprovalDialog.findViewById(R.id.tvChooseNext);
				tvChooseNext.setText(mActivity.getString(R.string.approval_choose_next_people, getApprovalName()));
				mTextViewNextUserName.setOnClickListener(this);
				// OK stays disabled until either "choose next" or "end" is selected.
				setOKBtnEnabled(false);
				
				// A remembered approver is shown and preselected, which also enables OK.
				if(mNextApproverFindResult != null){
					mTextViewNextUserName.setText(mNextApproverFindResult.showString);
					selectChooseNext();
				}
			}
			mApprovalDialog.show();
		}else{
			requestApproval();
		}
	}
	
	/**
	 * Sends an agree with no next approver, so the type is "1" or "3" depending on
	 * canModifyNextApprover.
	 */
	private void requestApproval(){
		mActivity.showYesNoDialog(R.string.approval_dialog_agree, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					((DetailActivity)mActivity).pushEvent(mApprovalInterface.getApproveEventCode(),buildApprovalHttpValues(true, null),mApprovalInterface.getApprovalItem());
				}
			}
		});
	}
	
	private String getApprovalName(){
		if(TextUtils.isEmpty(mApprovalName)){
			mApprovalName = mActivity.getString(R.string.approval_approver);
		}
		return mApprovalName;
	}
	
	private void setOKBtnEnabled(boolean bEnabled){
		WUtils.setViewEnable(mBtnOK, bEnabled);
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(mDetail != null && event.isSuccess()){
			ApprovalItemBase ai = event.findReturnParam(ApprovalItemBase.class);
			// The returned ApprovalItemBase is not necessarily an IDObject, so the cast is
			// guarded.
			if(ai != null && ai instanceof IDObject){
				String id = ((IDObject)ai).getId();
				if(TextUtils.equals(id, mDetail.id)){
					onUpdateUI(ai);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v){
		final int id = v.getId();
		if(id == R.id.btnOK){
			// With "choose next" selected, the request is sent only if an approver exists, and
			// that approver is saved as the default for the next time.
			if(mViewChooseNext.isSelected()){
				if(mNextApproverFindResult != null){
					mActivity.pushEvent(mApprovalInterface.getApproveEventCode(), 
							buildApprovalHttpValues(true, mNextApproverFindResult.getId()),mApprovalInterface.getApprovalItem());
					DefaultNextApprover dna = new DefaultNextApprover(ApprovalUtils.getDefaultNextApproverId(mActivity));
					dna.mFindResult = mNextApproverFindResult;
					XDB.getInstance().updateOrInsert(dna, true);
				}
			}else if(mViewEnd.isSelected()){
				mActivity.showYesNoDialog(R.string.ok, R.string.back, R.string.approval_end_dialog_msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							((DetailActivity)mActivity).pushEvent(mApprovalInterface.getApproveEventCode(), buildApprovalHttpValues(true, null),mApprovalInterface.getApprovalItem());
						}
					}
				});
			}
			// The dialog closes on OK in every case, even when nothing was sent.
			mApprovalDialog.dismiss();
		}else if(id == R.id.viewChooseClick || id == R.id.ivChooseCheck){
			// The first tap opens the picker when no approver is known; later taps only select the
			// option.
			if(mNextApproverFindResult == null){
				launchChooseNext();
			}else{
				selectChooseNext();
			}
		}else if(id == R.id.ivChooseArrow || id == R.id.tvName){
			launchChooseNext();
		}else if(id == R.id.viewEnd){
			mViewChooseNext.setSelected(false);
			mViewEnd.setSelected(true);
			setOKBtnEnabled(true);
		}else if(id == R.id.ivClose){
			closeChatTip();
		}
	}
	
	/**
	 * Passes the user filter, the current selection (if any) and a title naming the approver alias
	 * to OrgActivity.
	 */
	protected void launchChooseNext(){
		Bundle b = new Bundle();
		ApprovalFieldsFillActivityPlugin.buildLaunchChooseBundle(b);
		b.putSerializable("choose_user_filter", new ApprovalChooseUserFilter());
		if(mNextApproverFindResult != null){
			b.putSerializable("data", mNextApproverFindResult);
		}
		b.putString("id", WUtils.getString(R.string.approval_choose_next_people,getApprovalName()));
		SystemUtils.launchActivityForResult(mActivity, OrgActivity.class, WUtils.buildChooseBundle(b,false),RequestCode_ChooseNextApprover);
	}
	
	/**
	 * Type is "2" for disagree, "3" for agree by someone allowed to change the next approver, else
	 * "1". Example: agree with next_id "u7" and no modify rights gives type=1, id, approve_remark,
	 * approval_id=u7, approval_name.
	 */
	protected HashMap<String, String> buildApprovalHttpValues(boolean agree,String next_id){
		HashMap<String, String> values = new HashMap<String, String>();
		if(agree){
			if(mDetail.canModifyNextApprover()){
				values.put("type", "3");
			}else{
				values.put("type", "1");
			}
		}else{
			values.put("type", "2");
		}
		values.put("id", mDetail.id);
		values.put("approve_remark", getSuggestion());
		// Next approver fields are sent only for an agree with a non-empty id.
		if(agree && !TextUtils.isEmpty(next_id)){
			values.put("approval_id", next_id);
			if(mNextApproverFindResult != null){
				values.put("approval_name", mNextApproverFindResult.showString);
			}
		}
		return values;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == RequestCode_ChooseNextApprover && resultCode == Activity.RESULT_OK){
			final DataContext result = WUtils.getReturnFindResult(data);
			mNextApproverFindResult = result;
			// The dialog label is null if the dialog was never built; the result is still kept for
			// the next showApprovalDialog.
			if(mTextViewNextUserName != null){
				mTextViewNextUserName.setText(result.showString);
				selectChooseNext();
			}
		}
		
	}
	
	/**
	 * Selecting "choose next" clears "end" and enables OK, so exactly one option is active.
	 */
	protected void selectChooseNext(){
		mViewChooseNext.setSelected(true);
		mViewEnd.setSelected(false);
		setOKBtnEnabled(true);
	}
	
	/**
	 * The owner chats with the last user of the process_list entry at position 1; anyone else
	 * chats with the last user of the approval before them, or the owner when there is none.
	 */
	protected void handleChatBtnClicked(){
		if(mDetail != null){
			final String uid = mDetail.uid;
			final String uname = mDetail.uname;
			BaseActivity activity = mActivity;
			if(IMKernel.isLocalUser(uid)){
				final ApprovalInfo ai = WUtils.getItem(1, mDetail.process_list);
				if(ai != null){
					final IdAndName idn = WUtils.getLastItem(ai.user);
					if(idn != null){
						ActivityType.launchChatActivity(activity, 1, 
								idn.id, idn.name);
					}
				}
			}else{
				final ApprovalInfo ai = mDetail.getPrevApprovalInfo(IMKernel.getLocalUser());
				if(ai == null){
					ActivityType.launchChatActivity(activity, 1, 
							uid, uname);
				}else{
					final IdAndName idn = WUtils.getLastItem(ai.user);
					if(idn != null){
						ActivityType.launchChatActivity(activity, 1, 
								idn.id, idn.name);
					}
				}
			}
		}
	}
	
	/**
	 * Trimmed remark text; this is what both the required check and the request use.
	 */
	public String getSuggestion(){
		return SystemUtils.getTrimText(mSuggestionAdapter.mEditText);
	}
	
	/**
	 * Posts the event's value map plus send_im=1 to the given URL, then applies the same decision
	 * to the item from the event params and returns it so the screen can refresh.
	 */
	public static class AgreeRunner extends XHttpRunner{

		private final String mUrl;
		
		public AgreeRunner(String url){
			mUrl = url;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.add("send_im", "1");
			doPost(event, mUrl, params);
			
			// Apply the submitted decision to the local item so the UI can refresh without reloading
			ApprovalItemBase item = event.findParam(ApprovalItemBase.class);
			ApprovalProcessDetail apd = item.getProcessDetail();
			if(apd != null){
				// The decision is written onto the first entry still waiting for approval.
				ApprovalInfo ai = apd.getFirstWaitApproval();
				ai.remark = params.getUrlParams("approve_remark");
				final String type = params.getUrlParams("type");
				final String approval_id = params.getUrlParams("approval_id");
				// Type "1" approves the entry; with no next approver the item ends only when this
				// entry is the last one (reference comparison), otherwise editmode becomes 2 and a
				// new entry is appended.
				if("1".equals(type)){
					ai.status = "1";
					if(TextUtils.isEmpty(approval_id)){
						if(ai == apd.getLastApprovalInfo()){
							item.setStatus("1");
						}
					}else{
						apd.editmode = 2;
						apd.process_list.add(buildApprovalInfo(approval_id,params.getUrlParams("approval_name")));
					}
				}else if("2".equals(type)){
					ai.status = "3";
					item.setStatus("3");
				}else if("3".equals(type)){
					apd.removeLastApprovalInfo();
					if(TextUtils.isEmpty(approval_id)){
						item.setStatus("1");
					}else{
						apd.process_list.add(buildApprovalInfo(approval_id,params.getUrlParams("approval_name")));
					}
				}
				// Stored in seconds, derived from the app's corrected clock in milliseconds.
				ai.time = XApplication.getFixSystemTime() / 1000;
			}
			
			// Returning the item is what lets onHandleEventEnd match its id and rerun onUpdateUI.
			event.addReturnParam(item);
			event.setSuccess(true);
		}
		
		/**
		 * Builds an entry holding one user (id and name) with status "2", in the JSON shape
		 * ApprovalInfo parses.
		 */
		private ApprovalInfo buildApprovalInfo(String id,String name) throws Exception{
			JSONObject jo = new JSONObject();
			JSONArray ja = new JSONArray();
			final JSONObject joItem = new JSONObject();
			joItem.put("id", id);
			joItem.put("name", name);
			ja.put(joItem);
			jo.put("user", ja);
			jo.put("status", "2");
			return new ApprovalInfo(jo);
		}
	};
	
}
