/*
 * Abstract base for chat detail screens, where each subclass supplies the chat type through
 * getFromType. It reacts to three info items. The notify switch flips a local MessageNotifyManager
 * flag and reports it to the server through SetAvoidDisturb. Clear record confirms first and then
 * posts DB_DeleteMessage. Sync record confirms and posts HTTP_GetChatRecord, and a toast is shown
 * when that succeeds. TextAdapter supplies a fixed grey caption row.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.MessageNotifyManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

public abstract class ChatInfoActivity extends PullToRefreshTabButtonActivity{
		
	protected String mId;
	protected String mName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so mId and mName are already set for anything the base setup
		// calls.
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		disableRefresh();
		
		// A runner for SetAvoidDisturb is needed before the notify switch can push that event.
		mEventManager.registerEventRunner(URLUtils.SetAvoidDisturb, new SimpleRunner(URLUtils.SetAvoidDisturb));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.chatinfo;
	}
	@Override
	protected void onInfoItemChildViewClicked(com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem infoItem,
			int viewId, View view) {
		// A click on a child view is handled exactly like a click on the item itself.
		onInfoItemClicked(infoItem, view);
	}
	
	public InfoItemAdapter.InfoItem buildNewMsgNotifyInfoItem(){
		InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.InfoItem.build(R.string.chatinfo_new_msg_notify);
		// The switch image reflects the stored notify state for this chat at the moment the item
		// is built.
		buildArrowResId(infoItem, MessageNotifyManager.getInstance().isNotify(mId));
		infoItem.childViewClickHandler(new FieldsBaseActivity.InfoItemChildViewClickHandler() {
			
			@Override
			public void onHandleChildViewClicked(InfoItemAdapter.InfoItem ii, int viewId,
					View v) {
				onInfoItemClicked(ii, v);
			}
		});
		return infoItem;
	}
	
	public InfoItemAdapter.InfoItem buildArrowResId(InfoItemAdapter.InfoItem infoItem,boolean bNotify){
		// Returns the same item so calls can be chained.
		infoItem.arrowResId(bNotify?R.drawable.gen_switch_on:R.drawable.gen_switch_off);
		return infoItem;
	}
	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem item, View view) {
		super.onInfoItemClicked(item, view);
		if(item.equalTextId(R.string.chatinfo_new_msg_notify)){
			// The local flag is flipped first, then the icon, then the server call. operation_type
			// is "0" when notifications are now on and "1" when they are off. For example, a chat
			// that currently notifies ends up with bNotify false and sends "1".
			final boolean bNotify = !MessageNotifyManager.getInstance().isNotify(mId);
			MessageNotifyManager.getInstance().setNotify(mId, bNotify);
			buildArrowResId(item, bNotify);
			
			// map the chat type to the server's data type
			int type;
			// For example, getFromType 2 sends "3", 3 sends "2", and any other value sends "1".
			switch(getFromType()){
			case 2:
				type = 3;
				break;
			case 3:
				type = 2;
				break;
			default:
				type = 1;
				break;
			}
			pushEventNoProgress(URLUtils.SetAvoidDisturb, 
					new HttpMapValueBuilder()
					.put("type", String.valueOf(type))
					.put("data_id", mId)
					.put("operation_type", bNotify?"0":"1")
					.build());
			
			// Redraws the list so the new switch image shows.
			invalidateViews();
		}else if(item.equalTextId(R.string.chatinfo_clear_record)){
			showYesNoDialog(R.string.chatinfo_dialog_msg_clear_record, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button acts. Dismissing the dialog or choosing no does
					// nothing.
					if(which == DialogInterface.BUTTON_POSITIVE){
						pushEvent(EventCode.DB_DeleteMessage, mId);
					}
				}
			});
		}else if (item.equalTextId(R.string.chatinfo_sync_chatrecord)) {
			showYesNoDialog(R.string.chatinfo_dialog_msg_sync_chat, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						pushEvent(EventCode.HTTP_GetChatRecord,mId,getFromType());
					}
					
				}
			});
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		// Only a successful chat-record sync gives feedback here.
		if (code == EventCode.HTTP_GetChatRecord && event.isSuccess()) {
			mToastManager.show(R.string.chatinfo_sycn_success);
		}
	}
	
	/**
	 * The chat type that the subclass represents, used both for the server type mapping and for
	 * the sync request.
	 */
	protected abstract int getFromType();
	
	/**
	 * The TextView is built only when there is no view to reuse. A recycled view is returned as it
	 * is, without its text being reset, and position is ignored.
	 */
	protected static class TextAdapter extends HideableAdapter{
		
		private int mTextId;
		
		public TextAdapter(int textId){
			mTextId = textId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				TextView tv = new TextView(parent.getContext());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				SystemUtils.setTextColorResId(tv, R.color.gray);
				// Sets 10dp of left padding and 12dp of top padding, converted to pixels for the
				// current display.
				tv.setPadding(SystemUtils.dipToPixel(parent.getContext(), 10), SystemUtils.dipToPixel(parent.getContext(), 12), 0, 0);
				tv.setText(mTextId);
				convertView = tv;
			}
			return convertView;
		}
		
	}
}
