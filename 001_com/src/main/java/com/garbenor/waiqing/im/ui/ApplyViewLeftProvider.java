/*
 * Shows apply-type chat messages that other users sent, and keeps each message's status up to
 * date. onUpdateView reads the MessageApplyItem stored in the message. It shows the item as
 * deleted if its stored status or the delegate's deleted-id map says so. Otherwise it either
 * requests details or swaps in a fetched copy, and writes any newer item back to the message and
 * its database row. Events routed to ApplyViewUIDelegate.onHandleEventEnd pass through a per-code
 * ApplyEventHandler, which yields either an id to delete or a new item. Each result fills the
 * delegate's maps and triggers a redraw, so the next onUpdateView picks it up.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ApplyViewLeftProvider extends CommonViewProvider<ApplyViewLeftProvider.ApplyViewHolder>{

	/**
	 * Status value written into an item to mark it deleted; it is compared with equals, so a null
	 * mStatus just fails the check.
	 */
	private static final String Status_Delete = "100";
	/**
	 * Supplies the title, status and info rendering, and owns the maps of fetched items and
	 * deleted ids that onUpdateView consults.
	 */
	private ApplyViewUIDelegate mUIDelegate;
	private int mMsgType;
	
	public ApplyViewLeftProvider(int msgType,ApplyViewUIDelegate delegate){
		mMsgType = msgType;
		mUIDelegate = delegate;
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// Accepts only messages received from others whose type equals the type given at
		// construction.
		return !message.isFromSelf() && message.getType() == mMsgType;
	}
	
	public int getMsgType(){
		return mMsgType;
	}

	@Override
	protected ApplyViewHolder onCreateViewHolder() {
		return new ApplyViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, ApplyViewHolder viewHolder,XMessage xm) {
		super.onSetViewHolder(convertView, viewHolder,xm);
		Context context = convertView.getContext();
		// The inflated layout's views are bound into the holder's @ViewInject fields here, so this
		// must run before onUpdateView touches any holder field.
		View v = SystemUtils.inflate(context, R.layout.message_askleave);
		FinalActivity.initInjectedView(viewHolder, v);
		
		// The content view is widened to full width so that the card, added with MATCH_PARENT
		// width and centered, fills the bubble.
		setContentViewMatchParent(viewHolder);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		viewHolder.mContentView.addView(v,lp);
	}
	
	@Override
	protected void onSetContentViewBackground(ApplyViewHolder viewHolder,XMessage m) {
		viewHolder.mContentView.setBackgroundResource(R.drawable.chat_form_green);
	}

	@Override
	protected void onUpdateView(ApplyViewHolder holder, XMessage m) {
		// When the message carries no apply item, the view is not updated at all.
		MessageApplyItem l = WQMessageUtils.getMessageApplyItem(m);
		if(l != null){
			setTitle(holder.mTextViewType);
			// A deleted status already stored in the message wins, and no map lookup or detail
			// request follows.
			if(Status_Delete.equals(l.mStatus)){
				setDeleteStatus(holder.mTextViewStatus);
			}else{
				// The deletion was learned from an event after the message was stored. Persisting
				// the status lets later binds take the branch above without needing the map.
				if(mUIDelegate.mMapDeleteIds.containsKey(l.getId())){
					setDeleteStatus(holder.mTextViewStatus);
					l.mStatus = Status_Delete;
					WQMessageUtils.setMessageApplyItem(m, l);
					m.updateDB();
				}else{
					// May replace l with the fresher item from the delegate's map, so onSetInfo
					// below renders the same object that onSetStatus received.
					l = handleMessageApplyItem(m,l);
					mUIDelegate.onSetStatus(holder,l);
				}
			}
			mUIDelegate.onSetInfo(holder,l);
		}
	}
	
	public void setDeleteStatus(TextView tv){
		SystemUtils.setTextColorResId(tv, R.color.gray);
		tv.setText(R.string.message_apply_deleted);
		// Clears any compound drawable, so an icon that an earlier status left on this TextView
		// does not remain next to the deleted text.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}
	
	public void setTitle(TextView tv){
		tv.setText(getTitle());
	}
	
	public String getTitle(){
		return mUIDelegate.getTitle();
	}
	
	/**
	 * With no fetched item for the id yet, a detail request is pushed (only if a detail event code
	 * was set). Its result later reaches onHandleEventEnd, fills the map and redraws, which brings
	 * the message back here to merge.
	 */
	public MessageApplyItem handleMessageApplyItem(XMessage m,MessageApplyItem l){
		MessageApplyItem itemStatus = mUIDelegate.mMapIdTypeToMessageApplyItem.get(l.getId());
		if(itemStatus == null){// first come in
			if(!TextUtils.isEmpty(mUIDelegate.mDetailEventCode)){
				mUIDelegate.requestGetDetail(mUIDelegate.mDetailEventCode,l.getId());
			}
		}else{
			l = setMessageApplyItem(m,l, itemStatus);
		}
		
		return l;
	}
	
	/**
	 * Returns other and stores it in the message and database when self.needUpdate(other) is true.
	 * Otherwise it returns self and writes nothing.
	 */
	public MessageApplyItem setMessageApplyItem(XMessage xm,MessageApplyItem self,MessageApplyItem other){
		if(self.needUpdate(other)){
			WQMessageUtils.setMessageApplyItem(xm, other);
			xm.updateDB();
		}else{
			other = self;
		}
		return other;
	}
	
	/**
	 * FinalActivity.initInjectedView fills these fields from the layout ids named in the
	 * annotations.
	 */
	public static class ApplyViewHolder extends CommonViewHolder{
		
		@ViewInject(idString="tvType")
		public TextView mTextViewType;
		@ViewInject(idString="tvApplyInfo")
		public TextView mTextViewApplyInfo;
		@ViewInject(idString="tvContent")
		public TextView mTextViewContent;
		@ViewInject(idString="tvStatus")
		public TextView mTextViewStatus;
	}
	
	/**
	 * Subclasses supply onSetStatus. The delegate also acts as the activity event handler for
	 * every code registered through addApplyEventHandler.
	 */
	public abstract static class ApplyViewUIDelegate implements BaseActivity.ActivityEventHandler{
		
		private String mFunId;
		private ChatActivity mChatActivity;
		/**
		 * Fetched items keyed by item id; the shown code replaces entries but never removes them.
		 */
		private HashMap<String, MessageApplyItem> mMapIdTypeToMessageApplyItem = new HashMap<String, MessageApplyItem>();
		/**
		 * Ids reported as deleted; used as a set, with key and value both the id.
		 */
		private HashMap<String, String> mMapDeleteIds = new HashMap<String, String>();
		
		private HashMap<String, ApplyEventHandler> mMapCodeToApplyEventHandler = new HashMap<String, ApplyViewLeftProvider.ApplyEventHandler>();
		/**
		 * Event code used for detail requests; while it is unset or empty, handleMessageApplyItem
		 * sends none.
		 */
		private String mDetailEventCode;
		
		public ApplyViewUIDelegate(ChatActivity activity,String funId){
			mFunId = funId;
			mChatActivity = activity;
		}
		
		public ApplyViewUIDelegate setDetailEventCode(String code){
			mDetailEventCode = code;
			return this;
		}
		
		/**
		 * Maps the code to the handler, makes the activity listen for the code and route it to
		 * this delegate, and returns this for chaining. Registering the same code again replaces
		 * the handler.
		 */
		public ApplyViewUIDelegate addApplyEventHandler(String code,ApplyEventHandler handler){
			mMapCodeToApplyEventHandler.put(code, handler);
			mChatActivity.addAndManageEventListener(code,false);
			mChatActivity.registerActivityEventHandler(code, this);
			return this;
		}
		
		public void onSetViewHolder(ApplyViewHolder holder){
			
		}

		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			// A non-empty id from isDelete takes priority and skips item creation. A null item,
			// such as from a failed event, causes no redraw.
			ApplyEventHandler handler = mMapCodeToApplyEventHandler.get(event.getStringCode());
			String id = handler.isDelete(event, activity);
			if(TextUtils.isEmpty(id)){
				MessageApplyItem ai = handler.onCreateMessageApplyItem(event, activity);
				if(ai != null){
					mMapIdTypeToMessageApplyItem.put(ai.getId(), ai);
					redraw(activity);
				}
			}else{
				mMapDeleteIds.put(id, id);
				redraw(activity);
			}
		}
		
		public void redraw(BaseActivity activity){
			((ChatActivity)activity).redrawMessage(null);
		}

		public abstract void onSetStatus(ApplyViewHolder holder,MessageApplyItem l);
		
		public void onSetInfo(ApplyViewHolder holder,MessageApplyItem l){
			// Example: type "Leave" and info "2 days" give "Leave   2 days", with gray from index
			// 8 (5 letters plus 3 spaces) to the end. A null type becomes empty, and empty info
			// adds neither the spaces nor the span.
			SpannableStringBuilder ssb = new SpannableStringBuilder(l.mTypeContent==null ? "" : l.mTypeContent);
			if(!TextUtils.isEmpty(l.mApplyInfo)){
				ssb.append("   ");
				int start = ssb.length();
				ssb.append(l.mApplyInfo);
				ssb.setSpan(new ForegroundColorSpan(holder.mTextViewApplyInfo.getResources().getColor(R.color.gray)), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.mTextViewApplyInfo.setText(ssb);
			holder.mTextViewContent.setText(l.mContent);
		}
		
		public void requestGetDetail(String eventCode,String id){
			// The id is the event's only parameter. DetailApplyEventHandler reads it back with
			// findParam(String.class) to know which item failed.
			AndroidEventManager.getInstance().pushEventCheckRunning(eventCode, new Object[]{id});
		}
		
		public String getTitle(){
			return FunUtils.getFunName(mFunId,null);
		}
	}
	
	/**
	 * onHandleEventEnd always calls isDelete first and calls onCreateMessageApplyItem only when it
	 * returns an empty id.
	 */
	public static interface ApplyEventHandler{
		/**
		 * 
		 * @param event
		 * @param activity
		 * @return 返回要删除的id
		 */
		public String isDelete(Event event,BaseActivity activity);
		public MessageApplyItem onCreateMessageApplyItem(Event event,BaseActivity activity);
	}
	
	/**
	 * Never reports a deletion. A successful event's ApplyItem is wrapped into a MessageApplyItem,
	 * and a failed one yields null, so nothing is stored.
	 */
	public static class SimpleMessageApplyItemDetailApplyEventHandler implements ApplyEventHandler{

		@Override
		public String isDelete(Event event, BaseActivity activity) {
			return null;
		}

		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event, BaseActivity activity) {
			MessageApplyItem item = null;
			if(event.isSuccess()){
				ApplyItem it = event.findReturnParam(ApplyItem.class);
				item = new MessageApplyItem(it);
			}
			return item;
		}
		
	}
	
	/**
	 * Wraps another handler. A failed detail request whose exception WUtils.isDeleteError accepts
	 * reports the requested id as deleted, and item creation is delegated unchanged.
	 */
	public static class DetailApplyEventHandler implements ApplyEventHandler{

		ApplyEventHandler mWrapper;
		
		public DetailApplyEventHandler(ApplyEventHandler handler){
			mWrapper = handler;
		}
		
		@Override
		public String isDelete(Event event, BaseActivity activity) {
			return (!event.isSuccess() && WUtils.isDeleteError(event.getFailException())) ? event.findParam(String.class) : null;
		}

		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event, BaseActivity activity) {
			return mWrapper.onCreateMessageApplyItem(event, activity);
		}
		
	}
	
	/**
	 * A successful delete event reports its String parameter as the deleted id; it never yields an
	 * item.
	 */
	public static class DeleteApplyEventHandler implements ApplyEventHandler{

		@Override
		public String isDelete(Event event, BaseActivity activity) {
			return event.isSuccess() ? event.findParam(String.class) : null;
		}

		@Override
		public MessageApplyItem onCreateMessageApplyItem(Event event,BaseActivity activity) {
			return null;
		}
		
	}
}
