/*
 * Shows and edits the local user's profile as a sectioned list: a blank spacer, one avatar row,
 * read-only detail rows, an account section and a tip line. onCreate loads the cached vCard into
 * the rows and listens for user-detail results, which refresh the rows again. Picking a photo
 * starts an upload through XUploadFileHelper. When the upload finishes, onUploadFinish pushes
 * HTTP_ModifyAvatar, whose runner posts the URL. onEventRunEnd then writes the new URL into the
 * cached card and reloads the avatar image.
 */
package com.garbenor.waiqing.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.XUploadFileHelper;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.model.Sex;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingUserInfoActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener, XUploadFileHelper.OnUploadListener{

	/**
	 * String resource ids set in onInitAttribute; each is both the label of a row and the key that
	 * updateInfoItem and removeItemById use to find that row.
	 */
	int mInfoItemUserAdavarId;
	int mInfoItemNameId;
	int mInfoItemSexId;
	int mInfoItemDeptId;
	int mInfoItemDutiesId;
	int mInfoItemCodeId;
	int mInfoItemMobileId;
	int mInfoItemTelId;
	int mInfoItemAccountId;
	int mInfoItemChangePassId;
	
	protected XUploadFileHelper mUploadHelper;
	
	SectionAdapter mSectionAdapter;
	InfoItemAdapter infoAdapter;
	InfoItemAdapter.InfoItem mCodeItem;

	@ViewInject(idString="tvInfo")
	TextView mTextViewName;
	
	@ViewInject(idString="viewBgAvatar")
	View mViewBgAvatar;
	
	@ViewInject(idString="viewBgName")
	View mViewBgName;
	
	@ViewInject(idString="ivAvatar")
	ImageView mImageViewAvatar;

	public static boolean canChangePassword = true;
	
	String mToUploadFilePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		mIsCropPhotoSquare = true;
		findViewById(R.id.prlv).setBackgroundColor(getResources().getColor(R.color.bg_setting_color));
		// When ud is not null, updateUI calls infoAdapter directly, so the adapters built in
		// onCreateAdapter must already exist at this point.
		UserDetail ud =  (UserDetail) VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), true);
		updateUI(ud);
		
		// Results for this code reach onEventRunEnd, which refreshes the rows only for the local
		// user.
		addAndManageEventListener(WQEventCode.HTTP_GetUserDetail);
		// mImageViewAvatar and mTextViewName are injected from the avatar row's layout in
		// AvatarInfoItemAdapter, so that adapter must have been created first.
		VCardProvider.getInstance().setAvatar(mImageViewAvatar, IMKernel.getLocalUser());
		VCardProvider.getInstance().setName(mTextViewName, IMKernel.getLocalUser());
		
		mViewBgAvatar.setOnClickListener(this);
		mViewBgName.setOnClickListener(this);
		mImageViewAvatar.setOnClickListener(this);
		
		// With progress hidden, the upload runs without a dialog; when it ends, the helper calls
		// back onUploadFinish.
		registerPlugin(mUploadHelper = new XUploadFileHelper(this).setShowProgress(false));
		// The runner below handles the event that onUploadFinish pushes with the uploaded avatar
		// URL.
		mEventManager.registerEventRunner(WQEventCode.HTTP_ModifyAvatar, new ModifyAvatarRunner());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	void updateUI() {
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting_user_info;
		
		mInfoItemUserAdavarId = R.string.user_info_avatar;
		mInfoItemNameId = R.string.user_info_name;
		mInfoItemSexId = R.string.user_info_sex;
		mInfoItemDeptId = R.string.user_info_dept;
		mInfoItemDutiesId = R.string.user_info_duties;
		mInfoItemCodeId = R.string.user_info_code;
		mInfoItemMobileId = R.string.mobile;
		mInfoItemTelId = R.string.user_info_tel;
		mInfoItemAccountId = R.string.user_info_account;
		mInfoItemChangePassId = R.string.user_info_change_pass;
	}
	
	@Override
	public void onPullDownToRefresh() {
		
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adater) {
		
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));//add blank 14dp
		AvatarInfoItemAdapter avatarAdapter = new AvatarInfoItemAdapter(this);
		mSectionAdapter.addSection(avatarAdapter);
		
		infoAdapter = new InfoItemAdapter();
		// Rows start with empty values and updateUI fills them in. The code row sits at index 3,
		// and updateUI puts it back at that index.
		infoAdapter.addItem(mInfoItemSexId,"",false);
		infoAdapter.addItem(mInfoItemDeptId,"",false);
		infoAdapter.addItem(mInfoItemDutiesId,"",false);
		infoAdapter.addItem(mInfoItemCodeId,"",false);
		infoAdapter.addItem(mInfoItemMobileId,"",false);
		infoAdapter.addItem(mInfoItemTelId,"",false);
		mSectionAdapter.addSection(infoAdapter);
		
		InfoItemAdapter account = new InfoItemAdapter();
		// Shows the stored "httpuser" preference, or an empty string when none is stored.
		account.addItem(mInfoItemAccountId,SharedPreferenceDefine.getStringValue("httpuser", ""),false);
		// The static flag is read only while the adapter is built, so changing it later does not
		// alter a list that is already shown.
		if(canChangePassword){
			account.addItem(mInfoItemChangePassId);
		}
		mSectionAdapter.addSection(account);
		
		mSectionAdapter.addSection(new TipTextAdapter());
		return mSectionAdapter;
	}

	void updateUI(UserDetail ud) {
		if (ud !=null) {
			String[] sexes = getResources().getStringArray(R.array.sexes);
			// The first entry of the sexes array is used only for Sex.MALE; every other gender
			// gets the second. Enum valueOf throws if gender is null or not a constant name.
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemSexId, Sex.valueOf(ud.gender).equals(Sex.MALE)?sexes[0]:sexes[1]);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemDeptId, ud.dept_name);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemDutiesId, ud.duty_name);
			// The code row is taken out on every call and kept in mCodeItem. On a later call
			// removeItemById finds nothing and returns null, and the saved item is kept, so the
			// row can still come back.
			InfoItemAdapter.InfoItem item = infoAdapter.removeItemById(XApplication.getApplication().getString(mInfoItemCodeId));
			if (item != null) {
				mCodeItem = item;
			}
			// The row is re-added only when the user has a non-empty code; otherwise it stays
			// hidden.
			if (!TextUtils.isEmpty(ud.code) && mCodeItem != null) {
				infoAdapter.addItem(3, mCodeItem);
				InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemCodeId, ud.code);
			}
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemMobileId,ud.phone);
			InfoItemAdapter.updateInfoItem(mSectionAdapter, mInfoItemTelId, ud.telephone);
		}
	}

	@Override
	public void choosePhoto(final boolean bCrop,String title) {
		mIsChoosePhotoCrop = bCrop;
		Context context = getDialogContext();
		List<Menu> list = new ArrayList<Menu>();
		list.add(new Menu(1, R.string.photograph));
		list.add(new Menu(2, R.string.choose_from_albums));
		// which is the tapped position, not the Menu id: position 0 (id 1) opens the camera and
		// position 1 (id 2) opens the album.
		MenuFactory.getInstance().showMenu(context, list,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					launchCameraPhoto(mIsChoosePhotoCrop);
				}else if(which == 1){
					launchPictureChoose(mIsChoosePhotoCrop);
				}
			}
		});
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		List<XUploadFileHelper.FileInfo> fis = new ArrayList<XUploadFileHelper.FileInfo>();
		// A path starting with "http" is not added. The upload is still requested with an empty
		// list, and mToUploadFilePath keeps its earlier value.
		if(!filePath.startsWith("http")){
			fis.add(new XUploadFileHelper.FileInfo(filePath, "avatar"));
			mToUploadFilePath = filePath;
		}
		mUploadHelper.setFileInfo(fis);
		mUploadHelper.requestUpload();
	}

	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		if(item.equalTextId(mInfoItemChangePassId)){
			SystemUtils.launchActivity(this, SettingChangePassActivity.class);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewBgAvatar) {
			choosePhoto();
		}else if (v.getId() == R.id.ivAvatar) {
			if(isSettedAvatar()){
				startActivity(new Intent(this,LookAvatarActivity.class));
			}
		}
	}
	
	@Override
	protected void onSetCropExtra(Intent i) {
		super.onSetCropExtra(i);
		// The cropped avatar is requested at 200 by 200 pixels.
		i.putExtra("outputX", 200);
		i.putExtra("outputY", 200);
	}
	
	private boolean isSettedAvatar(){
		return true;
	}
	
	class AvatarInfoItemAdapter extends BaseAdapter{
		
		View mConvertView;
		
		public AvatarInfoItemAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.setting_adapter_avatar_info_item);
			FinalActivity.initInjectedView(context, mConvertView);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return "head";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}

	@Override
	public void onUploadFinish() {
		// mToUploadFilePath is null when no local file has been chosen yet; in that case nothing
		// is sent.
		if(mToUploadFilePath != null){	
			pushEvent(WQEventCode.HTTP_ModifyAvatar, mUploadHelper.getUrl(mToUploadFilePath));
		}else{
			Log.e("DEBUG","filePath is empty");
		}
	}
	
	/**
	 * Static, so it holds no reference to the activity. Event parameter 0 is the uploaded URL
	 * pushed by onUploadFinish.
	 */
	static class ModifyAvatarRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams rp = new RequestParams();
			rp.add("avatar", (String)event.getParamAtIndex(0));
			doPost(event, URLUtils.SettingModifyAvatar, rp);
			// Success is set only after doPost returns; if doPost throws, this line is never
			// reached.
			event.setSuccess(true);
		}
		
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == WQEventCode.HTTP_GetUserDetail){
			// Parameter 0 is the user the detail was requested for; details for other users are
			// ignored.
			if(event.isSuccess() && IMKernel.getLocalUser().equals(event.getParamAtIndex(0))){
				updateUI(event.findReturnParam(UserDetail.class));
			}
		}else if(code == WQEventCode.HTTP_ModifyAvatar){
			if(event.isSuccess()){
				mToastManager.show(R.string.toast_modify_success);
				// the own card in the cache (LookAvatarActivity reads it) takes the new avatar
				PicUrlObject card = VCardProvider.getInstance().getCache(IMKernel.getLocalUser());
				if(card != null){
					// Parameter 0 is the uploaded avatar URL, so setAvatar below shows the new
					// picture.
					card.setPicUrl((String)event.getParamAtIndex(0));
				}
				VCardProvider.getInstance().setAvatar(mImageViewAvatar, IMKernel.getLocalUser());
				try {
					// Clears the helper's stored URL for the uploaded file. A failure here is only
					// printed, so the success toast and the avatar refresh still stand.
					if (mToUploadFilePath!=null) {
						mUploadHelper.removeUrl(mToUploadFilePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static class TipTextAdapter extends HideableAdapter{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The TextView is built once and then reused through convertView. It shows blue text
			// with an info icon on its left, 12dp left padding and 8dp top padding.
			if(convertView == null){
				Context c = parent.getContext();
				TextView tv = new TextView(c);
				tv.setText(R.string.user_info_extra_info);
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approval_icon_info, 0, 0, 0);
				tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(c, 2));
				tv.setPadding(SystemUtils.dipToPixel(c, 12), SystemUtils.dipToPixel(c, 8), 0, 0);
				convertView = tv;
			}
			return convertView;
		}
	}

}
