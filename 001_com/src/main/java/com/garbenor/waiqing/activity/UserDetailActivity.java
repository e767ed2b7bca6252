/*
 * Pull-to-refresh profile screen for the user named in the "id" extra, or for the local user when
 * the extra is empty. onCreate requests the detail, and onRefreshEventEnd passes a result for the
 * same id to updateUI. updateUI stores the result in mDetail and fills the header, the mobile and
 * phone rows and the contact switch. The list is a SectionAdapter of a header, the number rows, an
 * add-to-contacts switch present only for other users, and a chat button. Taps on the switch push
 * add or delete address-book events, and their success flips is_mycontact and the switch icon.
 */
package com.garbenor.waiqing.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.AddInternalAdbRunner;
import com.garbenor.waiqing.addressbooks.DeleteInternalAdbRunner;
import com.garbenor.waiqing.model.Sex;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserDetailActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener{
	
	/**
	 * Id of the user shown. It falls back to the local user when the extra is empty.
	 */
	private String mId;
	private SectionAdapter mSectionAdapter;
	@ViewInject(idString="tvName")
	TextView mTextViewName;
	@ViewInject(idString="tvCompany")
	TextView mTextViewCompany;
	@ViewInject(idString="ivAvatar")
	ImageView mImageViewAvatar;
	@ViewInject(idString="btn")
	View mViewBtn;
	
	/**
	 * Last loaded detail. It is null until updateUI first receives a result, yet the chat click
	 * and the switch tap both read it.
	 */
	private UserDetail mDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mId is resolved before super.onCreate so that onCreateAdapter, which reads it to decide
		// on the contact switch, sees the final id.
		mId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mId)){
			mId = IMKernel.getLocalUser();
		}
		setIsHideViewFirstLoad(true);
		super.onCreate(savedInstanceState);
		
		// These runners handle the add and delete address-book event codes pushed from the switch.
		mEventManager.registerEventRunner(URLUtils.AddAddressBooks, new AddInternalAdbRunner());
		mEventManager.registerEventRunner(URLUtils.DeleteAddressBooks, new DeleteInternalAdbRunner());
		
		// The chat button is hidden on the user's own profile.
		if(IMKernel.isLocalUser(mId)){
			mViewBtn.setVisibility(View.GONE);
		}
		mViewBtn.setOnClickListener(this);
		
		// The first load runs without a progress indicator, with only the user id as its
		// parameter.
		pushEventNoProgress(WQEventCode.HTTP_GetUserDetail, mId);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.user_detail;
	}
	
	@Override
	public void onPullDownToRefresh() {
		// A pull refresh sends the id plus the extra parameter is_use_auth=1.
		pushEventRefresh(WQEventCode.HTTP_GetUserDetail,mId
				,new HttpMapValueBuilder()
								.put("is_use_auth", "1")
								.build());
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Sections are ordered header, number rows, switch (other users only), then button.
		// Because the switch section may be absent, lookups for the switch row can return null.
		mSectionAdapter = new SectionAdapter();
		mSectionAdapter.addSection(new HeadAdapter(this));
		InfoItemAdapter infoItemAdapter = new InfoItemAdapter();
		infoItemAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.mobile).arrowResId(R.drawable.tab_btn_more));
		infoItemAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.phone).arrowResId(R.drawable.tab_btn_call));
		infoItemAdapter.setOnChildViewClickListener(this);
		mSectionAdapter.addSection(infoItemAdapter);
		if(!IMKernel.isLocalUser(mId)){
			infoItemAdapter = new InfoItemAdapter();
			infoItemAdapter.setOnChildViewClickListener(this);
			InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.InfoItem.build(R.string.user_detail_add_adb).arrowResId(R.drawable.gen_switch_off);
			infoItemAdapter.addItem(infoItem);
			mSectionAdapter.addSection(infoItemAdapter);
		}
		mSectionAdapter.addSection(new BtnAdapter(this));
		return mSectionAdapter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn){
			// The chat title comes from mDetail, so this click depends on a detail having been
			// loaded.
			ActivityType.launchChatActivity(this, 1, mId, mDetail.getName());
		}
	}
	
	@Override
	protected void onInfoItemChildViewClicked(InfoItemAdapter.InfoItem infoItem, int childViewId, View childVew) {
		if(infoItem.equalTextId(R.string.mobile)){
			WUtils.showClickMobileDialog(this, String.valueOf(infoItem.mInfo));
		}else if(infoItem.equalTextId(R.string.phone)){
			WUtils.showClickPhoneDialog(this, String.valueOf(infoItem.mInfo));
		}else if(infoItem.equalTextId(R.string.user_detail_add_adb)){
			// The current is_mycontact state decides whether the tap deletes or adds the contact.
			if(mDetail.is_mycontact){
				pushEvent(URLUtils.DeleteAddressBooks, mDetail.getId());
			}else{
				pushEvent(URLUtils.AddAddressBooks, mDetail.getId());
			}
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			String id = event.findParam(String.class);
			// Results for a different user id are ignored.
			if(mId.equals(id)){
				UserDetail ud = event.findReturnParam(UserDetail.class);
				updateUI(ud);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.DeleteAddressBooks)){
			if(event.isSuccess()){
				// Local state and the switch icon change only after a successful event, followed
				// by a toast confirming the change.
				mDetail.is_mycontact = false;
				InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.findInfoItemById(mSectionAdapter,R.string.user_detail_add_adb);
				if(infoItem != null){
					infoItem.mArrowResId = R.drawable.gen_switch_off;
					invalidateViews();
				}
				mToastManager.show(R.string.toast_delete_adb_success);
			}
		}else if(event.isEventCode(URLUtils.AddAddressBooks)){
			if(event.isSuccess()){
				mDetail.is_mycontact = true;
				InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.findInfoItemById(mSectionAdapter,R.string.user_detail_add_adb);
				if(infoItem != null){
					infoItem.mArrowResId = R.drawable.gen_switch_on;
					invalidateViews();
				}
				mToastManager.show(R.string.toast_add_adb_success);
			}
		}
	}
	
	protected void updateUI(UserDetail ud){
		if(ud != null){
			mDetail = ud;
			WQApplication.setThumbBitmap(mImageViewAvatar, ud.avatar, R.drawable.avatar_user);
			mTextViewName.setText(ud.getName());
			// The man icon is used only when gender equals Sex.MALE's string value. Any other
			// value, including null, shows the woman icon.
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(
					0, 
					0, 
					Sex.MALE.getStringValue().equals(ud.gender)?R.drawable.gen_icon_man:R.drawable.gen_icon_woman, 
					0);
			mTextViewCompany.setText(ud.getInfo());
			
			InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.findInfoItemById(mSectionAdapter,R.string.user_detail_add_adb);
			if(infoItem != null){
				// The switch row exists only for other users, hence the null check. The mobile and
				// phone rows are always added, so their lookups below are not checked.
				infoItem.mArrowResId = ud.is_mycontact?R.drawable.gen_switch_on:R.drawable.gen_switch_off;
			}
			infoItem = InfoItemAdapter.findInfoItemById(mSectionAdapter,R.string.mobile);
			// An empty number or "0" counts as absent, so the row shows no text and no arrow.
			if(TextUtils.isEmpty(ud.phone) || "0".equals(ud.phone)){
				infoItem.mInfo = "";
				infoItem.mArrowResId = 0;
				infoItem.mShowArrow = false;
			}else{
				infoItem.mInfo = ud.phone;
				infoItem.mArrowResId = R.drawable.tab_btn_more;
				infoItem.mShowArrow = true;
			}
			infoItem = InfoItemAdapter.findInfoItemById(mSectionAdapter,R.string.phone);
			if(TextUtils.isEmpty(ud.telephone) || "0".equals(ud.telephone)){
				infoItem.mInfo = "";
				infoItem.mArrowResId = 0;
				infoItem.mShowArrow = false;
			}else{
				infoItem.mInfo = ud.telephone;
				infoItem.mArrowResId = R.drawable.tab_btn_call;
				infoItem.mShowArrow = true;
			}
			invalidateViews();
		}
	}
	
	private static class HeadAdapter extends HideableAdapter{

		View mConvertView;
		
		public HeadAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_user_detail_head);
			FinalActivity.initInjectedView(context, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	/**
	 * Single-view section for the chat button. Its injection supplies the activity's mViewBtn
	 * field.
	 */
	private static class BtnAdapter extends HideableAdapter{

		View mConvertView;
		
		public BtnAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_user_detail_btn);
			FinalActivity.initInjectedView(context, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
}
