/*
 * Shows the alarm list with likes, comments, voice playback and a reply bar, and switches between
 * draft-only, news and nearby modes. Draft-only mode disables refresh. The news subclass drops the
 * add button, the advanced-search flag and the draft list. The nearby extra adds
 * NearbyActivityPlugin. Server results for like, comment, task fill, delete and info update are
 * routed into the set adapter so that rows change in place. In nearby mode each pull-down first
 * asks for a location and fetches nearby counts for a header row, and the list reload waits for
 * the location result.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.ToastActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.UpdateItemActivityEventHandler;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonViewCommentPlugin;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.VoiceAndTextBottomEditPlugin;
import com.garbenor.waiqing.ui.task.TaskURL;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.XUtils;
import com.garbenor.waiqing.xunfang.XunFangManager;
import com.garbenor.waiqing.xunfang.ui.collect.CollectUtils;
import com.garbenor.waiqing_xunfang.R;

import java.util.HashMap;

import org.json.JSONObject;

public class JingQingActivity extends ListItemActivity<JingQing> implements TabButtonClickActivityPlugin{
	
	static String Extra_Nearby = "nearby";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner("/alarm/index/list", new SimpleGetListRunner("/alarm/index/list",JingQing.class)
			.addItemClass(Info.class));
		
		setNoResultText(WUtils.buildNoResult(getString(R.string.xunfang_jq)));
		// Draft-only mode comes first: it neither refreshes nor gets the add button, but the
		// advanced-search flag below is still sent unless this is the news subclass.
		if(XUtils.isOnlyLoadDraft(this)){
			disableRefresh();
		}else if(!isNews() && getTabButtonAdapter() != null){
			getTabButtonAdapter().addItem(R.string.xunfang_jq_add, com.garbenor.waiqing.ui.daka.R.drawable.tab_btn_plus);
		}
		if(!isNews()){
			registerPlugin(new SimpleHttpParamActivityPlugin("is_advanced_search", "1"));
		}
		registerPlugin(new SimplePlayVoiceActivityPlugin());
		registerPlugin(new VoiceAndTextBottomEditPlugin(new JQReplyHandler(this)).setIdHttpKey("alarm_id"));
		registerPlugin(this);
		registerPlugin(new TabButtonViewCommentPlugin(false));
		
		registerActivityEventHandlerEx("/alarm/index/alt", new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx(TaskURL.Task_Fill, new TaskFillRefreshActivityEventHandler(mSetAdapter));
		registerActivityEventHandlerEx("/alarm/index/addComm", new AddCommentRefreshActivityEventHandler(mSetAdapter));
		// Delete is registered twice, so both row removal and the success toast handle the same
		// event.
		registerActivityEventHandlerEx("/alarm/index/del",new DeleteItemActivityEventHandler(mSetAdapter));
		registerActivityEventHandlerEx("/alarm/index/del",new ToastActivityEventHandler(com.garbenor.waiqing.ui.daka.R.string.toast_delete_success));
		registerActivityEventHandlerEx("/alarm/index/info",new UpdateItemActivityEventHandler(mSetAdapter, JingQing.class));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mActivityLayoutId = com.garbenor.waiqing.ui.task.R.layout.activity_simple_pulltorefresh_tab_btn;
		if(XUtils.isOnlyLoadDraft(this)){
			ba.mTitleText = getString(com.garbenor.waiqing.ui.daka.R.string.draft);
		}else{
			ba.mTitleTextStringId = R.string.xunfang_jq_fun;
		}
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// The nearby plugin wraps the pull-to-refresh adapter and pull-down listener through its
		// plugin callbacks.
		if(getIntent().getBooleanExtra(Extra_Nearby, false)){
			registerPlugin(new NearbyActivityPlugin());
		}
	}
	
	public boolean isNews(){
		// News mode is tied to the JingQingNewsActivity subclass, so an instance of it turns off
		// drafts, the add button and the advanced-search parameter.
		return this instanceof JingQingNewsActivity;
	}

	@Override
	public String onGetLoadEventCode() {
		return "/alarm/index/list";
	}

	@Override
	protected String getAddAdapterText() {
		return null;
	}
	
	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		// Returning null leaves the news subclass without a draft adapter. Other modes reuse the
		// normal set adapter for drafts.
		return isNews() ? null : onCreateSetAdapter();
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// In nearby mode the more plugin gets an offset of minus 44dp, the same as the minimum
		// height of the info row that NearbyActivityPlugin puts above the list. Otherwise the
		// offset is 0.
		registerPlugin(new JingQingNewsMorePlugin(getIntent().getBooleanExtra(Extra_Nearby, false) ? -WUtils.dipToPixel(44) : 0));
		return super.onCreateAdapter();
	}
	
	@Override
	protected SetBaseAdapter<JingQing> onCreateSetAdapter() {
		final JQAdapter adapter = new JQAdapter(this,false,true);
		// A handler is registered each time a set adapter is made and is bound to that adapter, so
		// draft adapters made through this method get their own. A like result copies only
		// like_list and is_like onto the row with the same id, and it is ignored when no such row
		// is loaded.
		registerActivityEventHandlerEx("/alarm/index/like", new BaseActivity.ActivityEventHandler(){

			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				JingQing eventjq = event.findParam(JingQing.class);
				JingQing jq = (JingQing) adapter.getItemById(eventjq.getId());
				if(jq != null){
					jq.like_list = eventjq.like_list;
					jq.is_like = eventjq.is_like;
					adapter.notifyDataSetChanged();
				}
			}
			
		});
		return adapter;
	}
	
	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter,TabButtonAdapter.TabButtonInfo info) {
		boolean result = false;
		// Buttons are told apart by id, compared with the add label's string. Only the add button
		// is handled here.
		if(info.getId().equals(getString(R.string.xunfang_jq_add))){
			launchFillActivityClass();
			result = true;
		}
		return result;
	}
	

	@Override
	public void launchDraftFillActivity(BaseItem item) {
		// Collect drafts open the collect function's fill activity with the item under the draft
		// key. All other drafts take the default fill path.
		if(CollectUtils.isCollectDraft((JingQing) item)){
			Bundle b = new Bundle();
			b.putSerializable("draft", item);
			initLaunchFillActivityBundle(b);
			FunUtils.launchFillActivity(this, XunFangManager.FunId_Collect, b);
		}else{
			super.launchDraftFillActivity(item);
		}
	}

	protected static class Info{
		int new_alarm_num;
		int new_comm_num;
	}
	
	/**
	 * Replaces the list's pull-down with a locate-then-reload sequence. It also puts a gray info
	 * row above the list, turns off drafts and clears the tab buttons.
	 */
	private static class NearbyActivityPlugin extends ActivityPlugin<ListItemActivity<?>>
	implements PullToRefreshPlugin.AdapterCreatorPlugin,ListItemActivity.SetTitlePlugin
	,ListItemActivity.OnDraftPerspectiveActivityPlugin,BaseActivity.ActivityEventHandler,XLocationManager.OnGetLocationListener
	,PullToRefreshPlugin.PullToRefreshListener,PullToRefreshPlugin.PullDownToRefreshPlugin,HttpParamActivityPlugin{

		/**
		 * The original pull-down listener, captured in onWrapPullDownToRefresh.
		 * onGetLocationFinished calls it, so the wrap must happen before any location result
		 * arrives.
		 */
		private PullToRefreshPlugin.PullToRefreshListener mWrapPullToRefreshListener;
		
		/**
		 * Header row created in onWrapAdapter and written by the getNewNum result handler.
		 */
		private TextView mTextViewInfo;
		@Override
		protected void onAttachActivity(ListItemActivity<?> activity) {
			super.onAttachActivity(activity);
			// Both the handler and the runner for getNewNum live on this plugin, so the nearby
			// count request exists only in nearby mode.
			activity.registerActivityEventHandler("/alarm/index/getNewNum", this);
			mEventManager.registerEventRunner("/alarm/index/getNewNum", new SimpleRunner("/alarm/index/getNewNum"));
		}
		
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			
			TabButtonAdapter tabAdapter = ((ListItemActivity<?>)mActivity).getTabButtonAdapter();
			if(tabAdapter != null){
				tabAdapter.clear();
			}
		}
		
		@Override
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin,ListAdapter adapter) {
			SectionAdapter sa = new SectionAdapter();
			SimpleTextViewAdapter textAdapter = new SimpleTextViewAdapter(mActivity);
			textAdapter.setColorResId(com.garbenor.library.R.color.gray);
			TextView tv = textAdapter.getTextView();
			tv.setMinimumHeight(WUtils.dipToPixel(44));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(WUtils.dipToPixel(12), 0,0,0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setBackgroundColor(0xffeeeeee);
			mTextViewInfo = tv;
			sa.addSection(textAdapter);
			// The info row is the first section and the original list the second. The cast
			// requires the wrapped adapter to be a BaseAdapter.
			sa.addSection((BaseAdapter) adapter);
			return sa;
		}
		
		@Override
		public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(
				PullToRefreshPlugin<?> plugin,PullToRefreshPlugin.PullToRefreshListener listener) {
			mWrapPullToRefreshListener = listener;
			// Returning this puts onPullDownToRefresh here in front of the original listener.
			return this;
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			XLocationManager.cancelLocationListener(this);
		}

		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			if(event.isEventCode("/alarm/index/getNewNum") && event.isSuccess()){
				// distance feeds the title and nearby_num the info text. Each JQNearbyDescPlugin
				// of the current function may then append to the same text before it is shown.
				JSONObject jo = event.findReturnParam(JSONObject.class);
				updateTitle(WUtils.safeGetString(jo, "distance"));
				SpannableStringBuilder ssb = new SpannableStringBuilder(
						WUtils.getString(R.string.xunfang_jq_nearby_info, WUtils.safeGetInt(jo, "nearby_num")));
				for(JQNearbyDescPlugin plugin : FunctionManager.getFunIdPlugins(WUtils.getFunId(mActivity), JQNearbyDescPlugin.class)){
					plugin.onAddNearbyDesc((BaseActivity)mActivity, ssb, jo);
				}
				mTextViewInfo.setText(ssb);
			}
		}
		
		@Override
		public void onSetTitle(TextView tvTitle) {
			updateTitle(null);
		}
		
		public void updateTitle(String distance){
			StringBuffer sb = new StringBuffer(WUtils.getString(R.string.xunfang_jq_nearby));
			// A null or empty distance leaves the bare title, which onSetTitle relies on. Distance
			// 500 gives the nearby title followed by " (500", the unit string and ")".
			if(!TextUtils.isEmpty(distance)){
				sb.append(" (").append(distance).append(WUtils.getString(com.garbenor.waiqing.ui.daka.R.string.mi)).append(")");
			}
			((ListItemActivity<?>)mActivity).getBaseScreen().getTextViewTitle().setText(sb);
		}

		@Override
		public void onAddHttpParam(HashMap<String, String> params) {
			params.put("is_nearby", "1");
			// Latitude and longitude are sent only when a last known location exists. Without one,
			// the request still carries is_nearby.
			XLocation l = XLocationManager.getLastKnownLocation();
			if(l != null){
				params.put("lat", String.valueOf(l.getLatitude()));
				params.put("lng", String.valueOf(l.getLongitude()));
			}
		}

		@Override
		public boolean onCheckUseDraft() {
			// Returning false keeps drafts out of nearby mode.
			return false;
		}

		@Override
		public void onPullDownToRefresh() {
			// The location request starts first, and getNewNum goes out at once with the current
			// plugin parameters. The list itself reloads only in onGetLocationFinished.
			XLocationManager.requestGetLocation(this, 30000,true);
			((ListItemActivity<?>)mActivity).pushEventNoProgress("/alarm/index/getNewNum"
					,WUtils.buildHttpValuesByPlugin((BaseActivity) mActivity));
		}

		@Override
		public void onPullUpToRefresh() {
		}

		@Override
		public void onGetLocationFinished(XLocation location, boolean bSuccess) {
			// Runs on failure as well as on success, so the list reloads either way, using
			// whatever last known location onAddHttpParam finds.
			mWrapPullToRefreshListener.onPullDownToRefresh();
		}
	
	}

}
