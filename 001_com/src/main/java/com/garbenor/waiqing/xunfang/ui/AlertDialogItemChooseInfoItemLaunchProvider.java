/*
 * Lets a form field be filled by picking one entry from a single-choice dialog whose items are
 * fetched through an activity event. On first launch it binds to the activity and registers as
 * handler for the event code. If the items are not loaded yet, it pushes the event and sets
 * mNeedHandle, and onHandleEventEnd stores the returned list and opens the dialog. Later launches
 * reuse the cached list. Choosing an entry that carries an id writes it as the field's data
 * context and closes the dialog.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class AlertDialogItemChooseInfoItemLaunchProvider implements FillActivity.InfoItemLaunchProvider,
												BaseActivity.ActivityEventHandler,DialogInterface.OnClickListener{

	/**
	 * Position of the item list among the event's return params; 0 unless set.
	 */
	private int mEventReturnParamIndex;
	private String mEventCode;
	
	private FillActivity mActivity;
	private boolean mNeedHandle;
	private InfoItemAdapter.InfoItem mInfoItem;
	private List<VCardProvider.NameProtocol> mItems;
	
	public AlertDialogItemChooseInfoItemLaunchProvider(String code) {
		mEventCode = code;
	}
	
	public AlertDialogItemChooseInfoItemLaunchProvider setEventReturnParamIndex(int index){
		mEventReturnParamIndex = index;
		return this;
	}
	
	@Override
	public void onLaunch(FillActivity.InfoItemLaunchInfo launchInfo, InfoItemAdapter.InfoItem ii,
			View vClick, FillActivity activity) {
		// Registers only once per provider; the first activity is kept even if a later launch
		// passes another one.
		if(mActivity == null){
			mActivity = activity;
			activity.registerActivityEventHandler(mEventCode, this);
		}
		mInfoItem = ii;
		if(mItems == null){
			// Items are loaded once through the event; the dialog opens when it ends
			mNeedHandle = true;
			activity.pushEvent(mEventCode);
		}else{
			launchAlertDialog();
		}
	}
	
	protected void launchAlertDialog(){
		DataContext dc = mActivity.getDataContext(mInfoItem.getId());
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity.getDialogContext());
		String[] names = new String[mItems.size()];
		// selectIndex stays -1 when no item id matches the field's current id, so the dialog opens
		// with nothing checked.
		int index = 0,selectIndex = -1;
		String selectId = dc == null ? null : dc.getId();
		for(VCardProvider.NameProtocol np:mItems){
			if(np instanceof IDProtocol){
				IDProtocol ido = (IDProtocol) np;
				if(TextUtils.equals(selectId, ido.getId())){
					selectIndex = index;
				}
			}
			names[index++] = np.getName();
		}
		b.setSingleChoiceItems(names,selectIndex,this);
		b.show();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		// The flag means only an event this provider asked for opens the dialog, and only once per
		// request; a failed event leaves the flag set, so a later success still opens it.
		if(mNeedHandle && event.isEventCode(mEventCode) && event.isSuccess()){
			mNeedHandle = false;
			mItems = (List<VCardProvider.NameProtocol>) event.getReturnParamAtIndex(mEventReturnParamIndex);
			launchAlertDialog();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		VCardProvider.NameProtocol np = WUtils.getItem(which, mItems);
		// An entry that is not an IDProtocol leaves the dialog open and the field unchanged.
		if(np!=null && np instanceof IDProtocol){
			IDProtocol idp = (IDProtocol) np;
			mActivity.setDataContextFromChoose(mInfoItem.getId(), new DataContext(idp.getId(), np.getName()));
			dialog.dismiss();
		}
	}
}
