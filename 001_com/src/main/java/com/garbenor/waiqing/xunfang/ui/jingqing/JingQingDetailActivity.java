/*
 * Shows one alarm record (JingQing) as a pull-to-refresh list built from sections: the record row,
 * a tab strip, then one list per tab (tabs from plugins, replies, likes). The record comes either
 * from the launching intent's serialized "data" extra, or is fetched by id through the
 * "/alarm/index/info" runner on pull-down, and onRefreshEventEnd hands it to updateItem.
 * updateItem redraws the record row, the controller view, the update plugins and both tab labels.
 * The comment-add, comment-delete and like event paths each get a handler in onCreateAdapter,
 * which updates that tab's list, and another in onCreate, which updates counts and the controller
 * view.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.ItemRefreshActivityEventHandler;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.tab.SimpleEventTabLoader;
import com.garbenor.waiqing.ui.a.tab.SimpleTabAdapter;
import com.garbenor.waiqing.ui.a.tab.Tab2UIProvider;
import com.garbenor.waiqing.ui.a.tab.TabLoadActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.a.voice.VoiceAndTextBottomEditPlugin;
import com.garbenor.waiqing.ui.task.Task;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_xunfang.R;

import java.util.List;

public class JingQingDetailActivity extends PullToRefreshActivity{
	
	/**
	 * Controller view found by the jqController id; it stays hidden until updateItem makes it
	 * visible.
	 */
	private View mViewController;
	private JQController mJQController;

	private JQAdapter mJQAdapter;
	private SimpleTabAdapter mTabAdapter;
	private TabLoadActivityPlugin mTabLoadPlugin;
	
	/**
	 * Record id sent as "alarm_id" by every tab loader and used for pull-down refresh.
	 */
	private String mId;
	
	/**
	 * Intent key for the tab to open first; the reply and like tab ids double as the event paths
	 * of their lists.
	 */
	static String Extra_TabId="tabId";
	static String TabIdReply="/alarm/index/commList";
	static String TabIdTask="/alarm/index/taskList";
	static String TabIdLike="/alarm/index/likelist";
	
	/**
	 * Latest like list, from the initial record or the last successful likelist event;
	 * onRefreshEventEnd copies it into a freshly fetched record so a refresh keeps it.
	 */
	private List<JingQing.LikeUser> likeusers;
	/**
	 * Last record passed to updateItem; the likelist handler writes into it.
	 */
	private JingQing jq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This local variable shadows the jq field, which stays unset until updateItem runs.
		JingQing jq = (JingQing) getIntent().getSerializableExtra("data");
		// Without a record the view is hidden until the first load; with one, the create-time
		// refresh is skipped because the record is already at hand.
		if (jq == null) {
			mId = getIntent().getStringExtra("id");
			setIsHideViewFirstLoad(true);
		}else {
			mId = jq.getId();
			setIsCreateRefresh(false);
		}
		// The id and both load flags are set before super.onCreate so they are in place during the
		// base class's creation.
		super.onCreate(savedInstanceState);
		getEndlessAdapter().setUseLoadMore(false);
		

		this.registerPlugin(new VoiceAndTextBottomEditPlugin(new JQReplyHandler(this))
							.setIdHttpKey("alarm_id"));
		this.registerPlugin(new SimplePlayVoiceActivityPlugin());
		
		mViewController = findViewById(R.id.jqController);
		mJQController = new JQController(this,true);
		
		mViewController.setVisibility(View.GONE);

		// The key is suffixed with the class name; onPullDownToRefresh pushes the same key.
		mEventManager.registerEventRunner("/alarm/index/info_"+getClass().getName(), 
			new SimpleGetDetailRunner("/alarm/index/info", JingQing.class).setIdHttpKey("alarm_id"));
		mEventManager.registerEventRunner("/alarm/index/followList", 
				new SimpleGetListRunner("/alarm/index/followList", JingQing.class));
		mEventManager.registerEventRunner("/alarm/index/commList", 
				new SimpleGetListRunner("/alarm/index/commList", Comment.class));
		mEventManager.registerEventRunner("/alarm/index/likelist", 
				new SimpleGetListRunner("/alarm/index/likelist", JingQing.LikeUser.class));
		
		// Receives mJQAdapter, so onCreateAdapter must already have set that field by this point.
		registerActivityEventHandlerEx("/alarm/index/addComm", new AddCommentRefreshActivityEventHandler(mJQAdapter){
			@Override
			protected void onRefresh(JingQing data, Event event) {
				super.onRefresh(data, event);
				updateReplyTab(data);
				mJQController.setView(mViewController, data);
			}
		});
		
		registerActivityEventHandlerEx("/alarm/index/delComm",
				new ItemRefreshActivityEventHandler<JingQing>(mJQAdapter) {
					@Override
					protected void onRefresh(JingQing data, Event event) {
						// A delete drops the comment count by one, then the row, the reply tab
						// label and the controller view are redrawn from it.
						data.comm_num--;
						mAdapter.notifyDataSetChanged();
						updateReplyTab(data);
						mJQController.setView(mViewController, data);
					}
				}.setIdHttpKey("alarm_id"));
		
		// 点赞
		registerActivityEventHandlerEx("/alarm/index/like", new ActivityEventHandler(){
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				// The like event carries the record as a parameter; the like tab count and the
				// controller view are redrawn from it.
				JingQing jq = event.findParam(JingQing.class);
				updateLikeTab(jq);
				mJQController.setView(mViewController, jq);
			}});
		 // 点赞列表
		registerActivityEventHandlerEx("/alarm/index/likelist", new ActivityEventHandler(){
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				if (event.isSuccess()) {
					// like_num is rewritten from the loaded list's size so the tab count matches
					// the list; if no record is loaded yet, only likeusers is kept.
					likeusers = (List<JingQing.LikeUser>) event.findReturnParam(List.class);
					if (JingQingDetailActivity.this.jq != null) {
						JingQingDetailActivity.this.jq.like_list = likeusers;
						JingQingDetailActivity.this.jq.like_num = JingQingDetailActivity.this.jq.like_list.size();
						updateLikeTab(JingQingDetailActivity.this.jq);
					}
				}
			}});
		// A record from the intent is drawn at once; its like_list must be non-null, since
		// like_num is taken from its size.
		if (jq != null) {
			likeusers = jq.like_list;
			jq.like_num = jq.like_list.size();
			updateItem(jq);
		}
	}
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xunfang_jq_activity_detail;
	}

	public static Bundle buildLaunchBundle(String id){
		return buildLaunchBundle(id,null);
	}
	
	/**
	 * A null tabId leaves updateItem with no tab to scroll to.
	 */
	public static Bundle buildLaunchBundle(String id,String tabId){
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString(Extra_TabId, tabId);
		return b;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Section order gives the list layout: record row, tab strip, plugin tab lists, replies,
		// likes.
		SectionAdapter sa = new SectionAdapter();
		
		sa.addSection(mJQAdapter = new JQAdapter(this,true,false));
		
		mTabAdapter = new SimpleTabAdapter(this,com.garbenor.waiqing_core.R.layout.common_tab2_container);
		mTabAdapter.setTabUIProvider(new Tab2UIProvider());
		sa.addSection(mTabAdapter);
		
		TabLoadActivityPlugin ap = mTabLoadPlugin =new TabLoadActivityPlugin();
		//tab load
		for (JQDetailTabPlugin p : FunctionManager.getFunIdPlugins(WUtils.getFunId(this),JQDetailTabPlugin.class)) {
			TabLoadActivityPlugin.TabLoader tl = p.onCreateTab(mId,this);
			if (tl != null) {
				mTabAdapter.addTab(tl.getId(), "");
				ap.addTabLoader(tl);
				
				sa.addSection(tl.createAdapter(this));
			}
		}
		
		mTabAdapter.addTab(TabIdReply, "");
		mTabAdapter.addTab(TabIdLike, "");
		
		// Reply tab: comments loaded with alarm_id set to mId; the add and delete handlers below
		// update this same adapter.
		CommentAdapter ea = new CommentAdapter(this);
		TabLoadActivityPlugin.TabLoader tl = new SimpleEventTabLoader(TabIdReply)
			.addHttpValue("alarm_id", mId).setSetAdapter(ea);
		ap.addTabLoader(tl);
		 // 添加评论
		registerActivityEventHandlerEx("/alarm/index/addComm", new AddOrModifyActivityEventHandler(ea, Comment.class));
		// 删除评论
		this.registerActivityEventHandlerEx("/alarm/index/delComm", new DeleteItemActivityEventHandler(ea));
		this.registerPlugin(new JQCommentDelPlugin(mId));
		
		sa.addSection(tl.createAdapter(this));
		
		LikeAdapter ta = new LikeAdapter();
		tl = new SimpleEventTabLoader(TabIdLike)
					.addHttpValue("alarm_id", mId)
					.setSetAdapter(ta);
		ap.addTabLoader(tl);
		// 点赞
		registerActivityEventHandlerEx("/alarm/index/like", new DoLikeRefreshActivityEventHandler(ta));
		sa.addSection(tl.createAdapter(this));
		
		// The plugin is registered only after every loader has been added to it.
		this.registerPlugin(ap);
		
		return sa;
	}
	
	public JQAdapter getJQAdapter(){
		return mJQAdapter;
	}
	
	public SimpleTabAdapter getTabAdapter(){
		return mTabAdapter;
	}
	
	public TabLoadActivityPlugin getTabLoadActivityPlugin(){
		return mTabLoadPlugin;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		pushEventRefresh("/alarm/index/info_"+getClass().getName(), mId);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		// Tapping a Task opens its detail screen by id; other items only get the base handling.
		if(item instanceof Task){
			Task task = (Task)item;
			
			Bundle b = new Bundle();
			b.putString("id", task.getId());
			
			FunUtils.launchDetailActivity(this, "21", b);
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.isSuccess()) {
			// On success the stored like list replaces the fetched one. updateItem runs before the
			// fill below, so the tab label shows like_num rather than the list size.
			JingQing jq = (JingQing) event.findReturnParam(JingQing.class);
			if (likeusers != null) {
				jq.like_list = likeusers;
			}
			updateItem(jq);
			// An empty list is padded to like_num entries: like_num 3 with is_like true gives
			// temp:0 and temp:1, then the local user.
			if (jq.like_list.size() == 0) {
				for (int n = 0; n < jq.like_num - (jq.is_like?1:0); n++) {
					jq.like_list.add(new JingQing.LikeUser("temp:" + n, ""));
				}
				if (jq.is_like) {
					jq.like_list.add(new JingQing.LikeUser(IMKernel.getLocalUser(), ""));
				}
				
			}
		}
	}
	
	public void updateItem(JingQing jq){
		boolean first=false;
		this.jq = jq;
		mViewController.setVisibility(View.VISIBLE);
		
		mJQAdapter.clear();
		mJQAdapter.addItemWithoutAnim(jq);
		mJQController.setView(mViewController, jq);
		
		for(DetailActivity.UpdateUIActivityPlugin<JingQing> ap : getPlugins(DetailActivity.UpdateUIActivityPlugin.class)){
			ap.onUpdateUI(jq);
		}
		
		updateReplyTab(jq);
		updateLikeTab(jq);
		// No current tab yet (index below 0) marks the first draw. The tab from the intent is
		// selected, and if one was given the list scrolls to the first row after the record and
		// the list headers, which is the tab strip. The scroll is posted so it runs after the
		// current work on the UI thread.
		first = mTabAdapter.getCurrentTab() < 0;
		if(first){
			String tabId = getIntent().getStringExtra(Extra_TabId);
			mTabAdapter.initTab(tabId);
			if(!TextUtils.isEmpty(tabId)){
				//有特定要查看的tab,将列表滚动到tab处
				post(new Runnable() {
					@Override
					public void run() {
						setSelection(mJQAdapter.getCount()+getListView().getHeaderViewsCount());
					}
				});
			}
		}
		// The title depends on whether the record is a followed one.
		if(jq.isFollow()){
			mTextViewTitle.setText(R.string.xunfang_jq_follow_detail);
		}else{
			mTextViewTitle.setText(R.string.xunfang_jq_detail);
		}
	}
	
	public void updateReplyTab(JingQing jq){
		// Label is the reply text, a space, then comm_num, for example "Reply 4".
		mTabAdapter.setTextById(TabIdReply, getString(com.garbenor.waiqing.ui.daka.R.string.reply)+" "+jq.comm_num);
	}
	
	public void updateLikeTab(JingQing jq){
		mTabAdapter.setTextById(TabIdLike, getString(R.string.xunfang_jq_dolike)+" "+jq.like_num);
	}

	/**
	 * Like rows: the local user's avatar comes from VCardProvider, others from the item's avatar
	 * with a default user image.
	 */
	private class LikeAdapter extends SetBaseAdapter<JingQing.LikeUser>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.xunfang_jq_like);
			}
			JingQing.LikeUser item = (JingQing.LikeUser) getItem(position);
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			if (IMKernel.isLocalUser(item.getId())) {
				VCardProvider.getInstance().setAvatar((ImageView)convertView.findViewById(com.garbenor.waiqing.ui.daka.R.id.ivAvatar), item.getId());
			}else{
				holder.setImage(com.garbenor.waiqing.ui.daka.R.id.ivAvatar, item.avatar, R.drawable.avatar_user);
			}
			holder.setText(R.id.tvName, item.getName());
			// Like time is shown with the date pattern from getBarsYMdHm.
			holder.setText(R.id.tvTime, DateFormatUtils.format(item.time,DateFormatUtils.getBarsYMdHm()));
			return convertView;
		}
	}
	
}
