/*
 * Adds expandable inline comment threads to a pull-to-refresh list of items, keyed by item id.
 * Callers wrap their item adapter with wrapListItemAdapter and register the add, list and delete
 * event codes with the build methods. Each code gets an HTTP runner that uses the code as its
 * request URL, and this plugin handles the results. Taps on count, load-more, comment, delete and
 * reply views all reach onClick, which pushes events. onHandleEventEnd then updates the per-item
 * CommentInfo cache and refreshes the list. A CommentCallback, taken from the activity when it
 * implements one, may edit request values.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * T must have an id and expose a mutable total comment count; the add and delete handlers adjust
 * that count.
 */
public class ListCommentPlugin<T extends IDObject & ListCommentPlugin.ListCommentItemBase> extends ActivityPlugin<PullToRefreshActivity> 
		implements ActivityBasePlugin,View.OnClickListener,BaseActivity.ActivityEventHandler,OnItemClickPlugin,CommentEditSendHandler{

	protected AndroidEventManager 							mEventManager = AndroidEventManager.getInstance();
	protected SetBaseAdapter<T> 							mItemAdapter;
	protected CommentAdapterCreator							mCommentAdapterCreator;
	protected String 										mAddCommEventCode,mCommListEventCode,mDelEventCode;
	/**
	 * Per-item thread state keyed by item id. Entries are created lazily by whichever click or
	 * result first needs them.
	 */
	protected HashMap<String, CommentInfo>					mMapItemIdToCommentInfo = new HashMap<String, CommentInfo>();
	/**
	 * Key for the item id in delete requests; the delete result reads the same key back to find
	 * the item.
	 */
	protected String										mIdHttpKey = "data_id";
	protected String										mCommentIdHttpKey = "id";
	protected CommentAdapterCallback<T>						mCommentAdapterCallback;
	protected CommentCallback								mCommentCallback;
	
	public ListCommentPlugin<T> setCommentAdapterCreator(CommentAdapterCreator c){
		mCommentAdapterCreator = c;
		return this;
	}
	
	/**
	 * Registers the runner globally, and registers the result handler now if already attached;
	 * otherwise onAttachActivity registers it. The same applies to the other two build methods.
	 */
	public ListCommentPlugin<T> buildAddCommEvent(String eventCode){
		mEventManager.registerEventRunner(mAddCommEventCode = eventCode, new CommentRunner(eventCode));
		if(mActivity != null){
			mActivity.registerActivityEventHandler(mAddCommEventCode, this);
		}
		return this;
	}
	
	public ListCommentPlugin<T> buildGetCommEvent(String eventCode){
		mEventManager.registerEventRunner(mCommListEventCode = eventCode, new GetCommentRunner(eventCode));
		if(mActivity != null){
			mActivity.registerActivityEventHandler(mCommListEventCode, this);
		}
		return this;
	}
	
	public ListCommentPlugin<T> buildDelCommEvent(String eventCode){
		mEventManager.registerEventRunner(mDelEventCode = eventCode, new CommentDelRunner(eventCode));
		if(mActivity != null){
			mActivity.registerActivityEventHandler(mDelEventCode, this);
		}
		return this;
	}
	
	/**
	 * Call this before any click or result arrives, because clearCommentInfo and every result
	 * handler use mItemAdapter. Set the returned wrapper on the list.
	 */
	public BaseAdapter wrapListItemAdapter(SetBaseAdapter<T> itemAdapter, CommentAdapterCallback<T> cb){
		mCommentAdapterCallback = cb;
		mItemAdapter = itemAdapter;
		return new SimpleListItemAdapterWrapper2<T>(itemAdapter,this);
	}
	
	public ListCommentPlugin<T> setIdHttpKey(String k){
		mIdHttpKey = k;
		return this;
	}
	
	public ListCommentPlugin<T> setCommentIdHttpKey(String k){
		mCommentIdHttpKey = k;
		return this;
	}
	
	@Override
	public void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		// Registers a SimpleCommentActivityPlugin only when the activity has no
		// CommentEditActivityPlugin of its own.
		if(activity.getPlugins(CommentEditActivityPlugin.class).isEmpty()){
			activity.registerPlugin(new SimpleCommentActivityPlugin(this));
		}
		if(activity instanceof CommentCallback){
			mCommentCallback = (CommentCallback) activity;
		}
		
		if(!TextUtils.isEmpty(mAddCommEventCode)){
			mActivity.registerActivityEventHandler(mAddCommEventCode, this);
		}
		if(!TextUtils.isEmpty(mCommListEventCode)){
			mActivity.registerActivityEventHandler(mCommListEventCode, this);
		}
		if(!TextUtils.isEmpty(mDelEventCode)){
			mActivity.registerActivityEventHandler(mDelEventCode, this);
		}
	}
	
	/**
	 * Without a creator, uses CommentAdapter with this plugin as its listener, so delete and reply
	 * taps in comment rows come back to onClick.
	 */
	public SetBaseAdapter<Comment> createCommentAdapter(){
		return mCommentAdapterCreator == null ? new CommentAdapter(this) : mCommentAdapterCreator.onCreateCommentAdapter(this); 
	}
	
	public PullToRefreshActivity getActivity(){
		return mActivity;
	}
	
	/**
	 * Drops every loaded thread and its expansion state. The next count tap on an item that has
	 * comments fetches them again.
	 */
	public void clearCommentInfo(){
		mMapItemIdToCommentInfo.clear();
		mItemAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onItemClicked(AdapterView<?> parent, Object item, View convertView) {
		if(item instanceof Comment){
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		HttpPageParam param = null;
		int id = v.getId();
		// The count tap toggles the thread. An open thread closes. A closed thread reopens from
		// cache, or, when the cache is empty and the item's count is above zero, fetches the first
		// page and opens on success. With a count of 0, nothing opens.
		if(v.getId() == R.id.tvCommentNum){
			T item = (T) v.getTag();
			CommentInfo ci = mMapItemIdToCommentInfo.get(item.getId());
			if(ci == null){
				ci = new CommentInfo();
				mMapItemIdToCommentInfo.put(item.getId(), ci);
			}
			if(ci.show_comment){
				ci.show_comment = false;
			}else if(item.getTotalCommCount() > 0){
				if(ci.comments.size() == 0){	
					HashMap<String, String> values = null;
					if(mCommentCallback != null){
						values = new HashMap<String, String>();
						mCommentCallback.onInterceptGetCommList(values);
					}
					mActivity.pushEvent(mCommListEventCode,item.getId(),values);
				}else{
					ci.show_comment = true;
				}
			}
			mItemAdapter.notifyDataSetChanged();
		}else if(v.getId() == R.id.viewLoadMore){
			T item = (T) v.getTag();
			CommentInfo ci = mMapItemIdToCommentInfo.get(item.getId());
			HashMap<String, String> values = null;
			if(mCommentCallback != null){
				values = new HashMap<String, String>();
				mCommentCallback.onInterceptGetCommList(values);
			}
			mActivity.pushEvent(mCommListEventCode,item.getId(),values,ci != null ? ci.httpPageParam : param);
		}else if(v.getId() == R.id.tvComment){
			T item = (T) v.getTag();
			for(CommentEditActivityPlugin ap:mActivity.getPlugins(CommentEditActivityPlugin.class)){
				ap.startEditComment(item,null);
				break;
			}
			setSelection(v);
		}else if(id == R.id.tvDelete){
			final Comment comment = (Comment) v.getTag();
			if(comment != null){
				mActivity.showYesNoDialog(R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							HashMap<String, String> values = new HashMap<String, String>();
							values.put(mIdHttpKey, comment.reports_id);
							values.put(mCommentIdHttpKey, comment.getId());
							if(mCommentCallback != null){
								mCommentCallback.OnInterceptDelComm(values,comment);
							}
							mActivity.pushEvent(mDelEventCode,comment.getId(),values);
						}
					}
				});
			}
		}else if(id == R.id.tvReply){
			final Comment comment = (Comment) v.getTag();
			if(comment != null){
				for(CommentEditActivityPlugin ap:mActivity.getPlugins(CommentEditActivityPlugin.class)){
					ap.startEditComment(new IDObject(comment.reports_id),comment);
					setSelection(v);
					break;
				}
			}
		}
	}
	
	@Override
	public void onSendComment(String id, String replyId, CommentEditActivityPlugin ap) {
		HashMap<String, String> values = ap.buildEditCommentValues();
		if(mCommentCallback != null){
			mCommentCallback.OnInterceptAddComm(values);
		}
		mActivity.pushEvent(mAddCommEventCode, id,values);
	}
	
	/**
	 * Scrolls to the list row that holds the tapped view, deferred through post. Views the list
	 * cannot place return -1 and are ignored.
	 */
	private void setSelection(View v){
		final int pos = mActivity.getListView().getPositionForView(v);
		if(pos != -1){
			mActivity.post(new Runnable() {
				
				@Override
				public void run() {
					mActivity.setSelection(pos);
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		// On a successful add: reset the editor, stamp the new comment with its item id, and raise
		// that item's count by one.
		if(event.isEventCode(mAddCommEventCode)){
			if(event.isSuccess()){
				for(CommentEditActivityPlugin ap: mActivity.getPlugins(CommentEditActivityPlugin.class)){
					ap.resetEditComment();
					break;
				}
				String id = (String) event.getParamAtIndex(0);
				Comment comment = (Comment) event.getReturnParamAtIndex(0);
				comment.reports_id = id;
				for(T t:mItemAdapter.getAllItem()){
					if(id.equals(t.getId())){
						t.addTotalCommCount(1);
						
						CommentInfo ci = mMapItemIdToCommentInfo.get(id);
						if(ci == null){
							ci = new CommentInfo();
							mMapItemIdToCommentInfo.put(id, ci);
						}
						// Only loaded threads (non-null cursor) are touched. If the cache held
						// every earlier comment, the new one is appended; otherwise load-more is
						// re-enabled. Example: 5 cached, count goes from 5 to 6, so it appends.
						// With 3 cached, count goes from 5 to 6, 3 != 5, so it sets has-more.
						if(ci.httpPageParam != null){
							if(ci.comments.size() == t.getTotalCommCount() - 1){
								ci.comments.add(comment);
							}else{
								ci.httpPageParam.setHasMore(true);
							}
						}
						mItemAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}else if(event.isEventCode(mCommListEventCode)){
			if(event.isSuccess()){
				String id = (String) event.getParamAtIndex(0);
				List<Comment> comments = event.findReturnParam(List.class);
				CommentInfo ci = mMapItemIdToCommentInfo.get(id);
				if(ci == null){
					ci = new CommentInfo();
					mMapItemIdToCommentInfo.put(id, ci);
				}
				// A request without a page param is a first load and replaces the cache; a
				// load-more appends to it. The returned cursor replaces the stored one for the
				// next load-more.
				HttpPageParam hpp = event.findParam(HttpPageParam.class);
				if(hpp == null){
					ci.comments.clear();
				}
				// Each fetched comment gets the item id, which later reply and delete requests
				// read from it.
				for(Comment c:comments){
					c.reports_id = id;
				}
				ci.comments.addAll(comments);
				ci.show_comment = true;
				ci.httpPageParam = event.findReturnParam(HttpPageParam.class);
				
				mItemAdapter.notifyDataSetChanged();
			}
		}else if(event.isEventCode(mDelEventCode)){
			if(event.isSuccess()){
				String id = (String) event.getParamAtIndex(0);
				// The event's first param is the comment id, so the item is found through the id
				// key in the sent values.
				HashMap<String, String> values = event.findParam(HashMap.class);
				String item_id = values.get(mIdHttpKey);
				for(T t:mItemAdapter.getAllItem()){
					if(item_id.equals(t.getId())){
						t.addTotalCommCount(-1);
						CommentInfo ci = mMapItemIdToCommentInfo.get(item_id);
						if(ci == null){
							ci = new CommentInfo();
							mMapItemIdToCommentInfo.put(item_id, ci);
						}
						// The cached comment is removed only while the thread is shown. The loop
						// breaks right after the removal so the list is not iterated after it
						// changes.
						if(ci.show_comment){
							for(Comment comment:ci.comments){
								if(comment.getId().equals(id)){
									ci.comments.remove(comment);
									mItemAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * httpPageParam stays null until the first list result arrives; the add handler uses this to
	 * tell whether a thread is loaded.
	 */
	public static class CommentInfo{
		public boolean show_comment;
		public List<Comment> comments = new ArrayList<Comment>();
		public HttpPageParam httpPageParam;
	}
	
	/**
	 * The total count is kept apart from the cached comments. Add and delete results change it by
	 * one, and a count tap fetches only when it is above zero.
	 */
	public static interface ListCommentItemBase{
		public int getTotalCommCount();
		public void addTotalCommCount(int count);
	}
	
	public static interface CommentAdapterCallback<T>{
		public boolean isShowComment(T t);
	}
	
	public static interface CommentAdapterCreator{
		public SetBaseAdapter<Comment> onCreateCommentAdapter(ListCommentPlugin<?> plugin);
	}
	
	/**
	 * Each hook may edit the request values before the event is pushed. For list requests the map
	 * exists only when a callback is set; otherwise null is sent.
	 */
	public static interface CommentCallback{
		public void OnInterceptAddComm(HashMap<String, String> values);
		public void onInterceptGetCommList(HashMap<String, String> values);
		public void OnInterceptDelComm(HashMap<String, String> values,Comment comment);
	}
	
	/**
	 * Posts the caller's values plus the item id under "id", and returns the comment object built
	 * from the response.
	 */
	public static class CommentRunner extends SimpleBaseRunner{
		
		public CommentRunner(String url) {
			super(url);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.add("id", id);
			JSONObject jo = doPost(event, mUrl,params);
			
			event.addReturnParam(JsonParseUtils.buildObject(Comment.class, jo));
			event.setSuccess(true);
		}
	}
	
	public static class GetCommentRunner extends SimpleBaseRunner{

		public GetCommentRunner(String url) {
			super(url);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			// Paging values are added by addOffset before the post. The result holds the parsed
			// "list" array and a page cursor built from the same response.
			String id = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			params.add("id", id);
			addOffset(params, event);
			
			JSONObject jo = doPost(event, mUrl,params);
			
			event.addReturnParam(JsonParseUtils.parseArrays(jo, "list", Comment.class));
			event.addReturnParam(new HttpPageParam(jo));
			event.setSuccess(true);
		}
	}
	
	public static class CommentDelRunner extends SimpleBaseRunner{
	
		public CommentDelRunner(String url) {
			super(url);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			RequestParams params = new RequestParams(event.findParam(HashMap.class));
			// With the default keys, the values already hold the comment id under "id". The
			// event's id is added only when a custom key leaves "id" empty.
			if(TextUtils.isEmpty(params.getUrlParams("id"))){
				params.add("id", id);
			}
			doPost(event, mUrl,params);
			event.setSuccess(true);
		}
	}
	
	/**
	 * A fixed load-more row: one inflated view, with its progress bar hidden, is returned for
	 * every position. mViewLoadMore is exposed so a caller can attach the click listener and the
	 * item tag that onClick reads.
	 */
	public static class ShowMoreCommentAdapter extends HideableAdapter{
		
		public View mConvertView;
		public View mViewLoadMore;
		
		public ShowMoreCommentAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_comment_more);
			TextView tv = (TextView) mConvertView.findViewById(R.id.tv);
			tv.setText(R.string.bottom_load_loadmore);
			mViewLoadMore = mConvertView.findViewById(R.id.viewLoadMore);
			mConvertView.findViewById(R.id.pb).setVisibility(View.GONE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
}
