/*
 * Builds the main settings list as a stack of sections: spacers, a one-row user header, optional
 * notify, about, feedback, tutorial and update rows, and an optional log-out bar, each switched by
 * a static flag read when the adapter is created. Clicks arrive either as the "head" or "LoginOut"
 * marker strings from the two inner adapters or as info items matched by their string resource
 * ids. The occupation line starts from the stored vCard and is refreshed when a user-detail event
 * for the local user finishes.
 */
package com.garbenor.waiqing.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.activity.main.FeedBackActivityPlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing_core.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingActivity extends PullToRefreshTabButtonActivity{
	
	/**
	 * Row id of the user header; the log-out row uses this value plus one, so the two ids are
	 * 21334 and 21335.
	 */
	private static final int USER_INFO_ITEM_ID = 21334;
	
	/**
	 * Read in onCreateAdapter; ShowFeedback defaults to false, the others to true.
	 */
	public static boolean ShowMessageNotifySet = true;
	public static boolean ShowFeedback;
	public static boolean ShowSafeTutorial = true;
	public static boolean ShowCheckUpdate = true;
	public static boolean ShowLoginOut = true;
	
	@ViewInject(idString="userAdavar")
	ImageView mImageViewUserAvatar;
	@ViewInject(idString="tvName")
	TextView mTextViewName;
	@ViewInject(idString="tvOccupation")
	TextView mTextViewOccupation;
	
	/**
	 * Each holds the string resource id that labels its row; onInfoItemClicked matches a clicked
	 * row by comparing against these with equalTextId.
	 */
	private int mInfoItemCheckUpdateId;
	private int mInfoItemAboutId;
	private int mInfoItemMessageNotifyId;
    private int mInfoItemTutorialId;
	
	SectionAdapter mSectionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		disableRefresh();
		// Fills the occupation line from the local user's stored vCard; updateUI ignores a null
		// result.
		UserDetail ud = (UserDetail)VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		updateUI(ud);
		VCardProvider.getInstance().setAvatar(mImageViewUserAvatar, IMKernel.getLocalUser());
		VCardProvider.getInstance().setName(mTextViewName, IMKernel.getLocalUser());
		// Subscribes to the user-detail request so onEventRunEnd can refresh the occupation text
		// when it completes.
		addAndManageEventListener(WQEventCode.HTTP_GetUserDetail);
		findViewById(R.id.prlv).setBackgroundColor(getResources().getColor(R.color.bg_setting_color));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.setting;
		
		mInfoItemMessageNotifyId = R.string.setting_new_message_notify;
		mInfoItemAboutId = R.string.setting_about;
		mInfoItemCheckUpdateId = R.string.setting_check_update;
		mInfoItemTutorialId=R.string.setting_tutorial;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		// Spacer height of 14 dip converted to pixels, e.g. 42 px at a display density of 3.
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		mSectionAdapter.addSection(new UserInfoAdapter(this));
		
		InfoItemAdapter infoAdapter = new InfoItemAdapter();
		if(ShowMessageNotifySet){
			infoAdapter.addItem(mInfoItemMessageNotifyId);
			mSectionAdapter.addSection(infoAdapter);
		}
		
		infoAdapter = new InfoItemAdapter();
		infoAdapter.addItem(mInfoItemAboutId);
		mSectionAdapter.addSection(infoAdapter);
		
		if(ShowFeedback){
			// The feedback section starts empty, follows its own 14 dip spacer, and is handed to a
			// FeedBackActivityPlugin registered on this activity before being added.
			infoAdapter = new InfoItemAdapter();
			mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
			registerPlugin(new FeedBackActivityPlugin(infoAdapter,false));
			mSectionAdapter.addSection(infoAdapter);
		}
		
		if(ShowSafeTutorial){
			infoAdapter = new InfoItemAdapter();
			infoAdapter.addItem(mInfoItemTutorialId);
			mSectionAdapter.addSection(infoAdapter);
		}
		
		if(ShowCheckUpdate){
			infoAdapter = new InfoItemAdapter();
			
			// The update row carries a second string: the update_cur_version label followed by
			// this app's version name.
			String showString = XApplication.getApplication().getString(R.string.update_cur_version) + SystemUtils.getVersionName(this);
			infoAdapter.addItem(mInfoItemCheckUpdateId, showString,true);
			mSectionAdapter.addSection(infoAdapter);
		}
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 30)));
		// The 30 dip spacer above is added even when the log-out bar is hidden.
		if(ShowLoginOut){
			mSectionAdapter.addSection(new LoginOutAdapter(this));
		}
		return mSectionAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// These strings are the values getItem returns in UserInfoAdapter and LoginOutAdapter,
		// which is how those two rows are told apart.
		if("head".equals(item)){
			SystemUtils.launchActivity(this, SettingUserInfoActivity.class);
		}else if("LoginOut".equals(item)){
			String msg = null;
			// The dialog text comes from the first registered LoginOutBtnPlugin that returns a
			// non-empty message; if none does, the default string is used.
			for(LoginOutBtnPlugin p : getPlugins(LoginOutBtnPlugin.class)){
				msg = p.getDialogMsg();
				if(!TextUtils.isEmpty(msg)){
					break;
				}
			}
			if(TextUtils.isEmpty(msg)){
				msg = getString(R.string.setting_login_out_dialog_msg);
			}
			showYesNoDialog(
					R.string.ok, 
					R.string.cancel, 
					msg, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the positive button proceeds to log out; any other button does
							// nothing here.
							if(which == DialogInterface.BUTTON_POSITIVE){
								setIsXProgressFocusable(true);
								showXProgressDialog();
								// Logout runs off the UI thread behind a focusable progress
								// dialog; once logout returns, the dialog is dismissed and the
								// login screen launched back on the UI thread.
								WQApplication.runOnBackground(new Runnable() {
									
									@Override
									public void run() {
										WQApplication.logout();
										WQApplication.runOnUIThread(new Runnable() {
											
											@Override
											public void run() {
												dismissXProgressDialog();
												launchLoginActivity();
											}
										});
									}
								});
							}
						}
					});
		}
	}
	
	public void launchLoginActivity(){
		SystemUtils.launchActivity(this, WQApplication.getLoginClass());
	}
	
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View view) {
		super.onInfoItemClicked(item, view);
		
		if(item.equalTextId(mInfoItemCheckUpdateId)){
			DownloadHelper.setRunningBackground(false);
			new CheckUpdate(this).check(true);
		}else if(item.equalTextId(mInfoItemAboutId)){
			SystemUtils.launchActivity(this, SettingAboutActivity.class);
		}else if(item.equalTextId(mInfoItemMessageNotifyId)){
			SystemUtils.launchActivity(this, SettingNewMessageNotifyActivity.class);
		}else if(item.equalTextId(mInfoItemTutorialId)){
			SystemUtils.launchActivity(this, TutorialTabActivity.class);
		}
	}
	
	/**
	 * One-row adapter whose single view is inflated once and returned for every position, ignoring
	 * convertView.
	 */
	static class UserInfoAdapter extends BaseAdapter{

		View mConvertView;
		
		public UserInfoAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.setting_adapter_user_info);
			// Fills the context's @ViewInject fields from this inflated header view.
			FinalActivity.initInjectedView(context, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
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
			return USER_INFO_ITEM_ID;
		}
		
	}
	
	/**
	 * Non-static, unlike UserInfoAdapter, because it calls this activity's getPlugins to choose
	 * the button text.
	 */
	class LoginOutAdapter extends BaseAdapter{

		View mConvertView;
		
		public LoginOutAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.setting_adapter_login_out_bar);
			String text = null;
			// The first plugin returning non-empty text renames the button; otherwise the layout's
			// own text stays.
			for(LoginOutBtnPlugin p : getPlugins(LoginOutBtnPlugin.class)){
				text = p.getBtnText();
				if(!TextUtils.isEmpty(text)){
					break;
				}
			}
			if(!TextUtils.isEmpty(text)){
				TextView tv = (TextView)mConvertView.findViewById(R.id.btn);
				tv.setText(text);
			}
			FinalActivity.initInjectedView(context, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return "LoginOut";
		}

		@Override
		public long getItemId(int position) {
			return USER_INFO_ITEM_ID + 1;
		}
		
	}
	
	/**
	 * Plugins registered on the activity can override the log-out button label and the
	 * confirmation message; a null or empty value defers to the next plugin and finally to the
	 * default.
	 */
	public interface LoginOutBtnPlugin extends ActivityBasePlugin{
		public String getBtnText();
		public String getDialogMsg();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Updates only on a successful result whose first parameter is the local user's id, so
		// details fetched for other users are ignored.
		if (code == WQEventCode.HTTP_GetUserDetail) {
			if (event.isSuccess() 
					&& IMKernel.getLocalUser().equals((String)event.getParamAtIndex(0))) {
				updateUI(event.findReturnParam(UserDetail.class));
			}
		}
	}
	
	/**
	 * Null details leave the occupation text unchanged.
	 */
	protected void updateUI(UserDetail ud){
		if (ud != null) {
			mTextViewOccupation.setText(ud.getInfo());
		}
	}
	
}
