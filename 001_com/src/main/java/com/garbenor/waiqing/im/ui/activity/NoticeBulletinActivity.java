/*
 * Lists notice bulletins fetched by the "/message/noticelist" runner and parsed into Bulletin
 * objects. The adapter puts time separator rows between bulletins whenever consecutive times are
 * at least 120 units apart, and these rows are Bulletin instances with isTime set. A successful
 * refresh clears the unread count kept under NoticeBulletinManager.Id. Tapping a real bulletin
 * opens the detail screen with its id, while separator rows ignore taps.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.im.NoticeBulletinManager;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBulletinActivity extends PullToRefreshActivity{

	private BulletinAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.notice_bulletin_no_result);
		
		// The runner is registered under the same string that the pull-to-refresh plugin uses as
		// its load event code, which is how loads reach it.
		mEventManager.registerEventRunner("/message/noticelist", new SimpleGetListRunner("/message/noticelist", Bulletin.class));
		// mAdapter is passed here, so onCreateAdapter must already have assigned it; otherwise the
		// plugin receives null.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode("/message/noticelist"));
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleTextStringId = R.string.notice_bulletin;
		ba.mAddBackButton = true;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Assigns the field as well as returning it, so the rest of the activity can reach the
		// same adapter.
		return mAdapter = new BulletinAdapter();
	}
	
    @Override
    protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin(){
    	// Adds a blank 12dp header view to the list to leave a gap above the first row.
    	return new XPullToRefreshPlugin<BaseActivity>(){
    		@Override
    		protected ListView onCreateListView() {
    			ListView lv = super.onCreateListView();
    			View v = new View(NoticeBulletinActivity.this);
    			v.setMinimumHeight(SystemUtils.dipToPixel(NoticeBulletinActivity.this, 12));
    			lv.addHeaderView(v);
    			return lv;
    		}
    	};
    }
    
    @Override
    public void onOneRefreshEventEnd(Event event) {
    	super.onOneRefreshEventEnd(event);
    	// The unread count is cleared only when the load succeeds, so a failed refresh leaves it
    	// unchanged.
    	if(event.isSuccess()){
    		RecentChatManager.getInstance().clearUnreadMessageCount(NoticeBulletinManager.Id);
    	}
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Bulletin){
			Bulletin b = (Bulletin) item;
			// Separator rows have random ids and no detail page, so they are skipped here.
			if(b.isTime == false){
				SystemUtils.launchIDActivity(this, NoticeBulletinDetailActivity.class, b.getId());
			}
		}
	}
    
    /**
     * Has two forms. The JSON constructor builds a real bulletin. The long constructor builds a
     * separator row that carries only a time, a random UUID as its id, and isTime set to true.
     */
    static class Bulletin extends IDObject{
		private static final long serialVersionUID = 1L;
		String title;
		String pic;
		String _abstract;
		long time;
		boolean isTime;
		
		public Bulletin(JSONObject jo) throws JSONException{
			super(jo.getString("id"));
			JsonParseUtils.parse(jo, this);
			// The key "abstract" is a Java keyword, so it is read into _abstract by hand. Because
			// getString throws when the key is absent, a bulletin without it fails to construct.
			_abstract = jo.getString("abstract");
		}
		
		public Bulletin(long time){
			// A fresh random id keeps each separator distinct from every other row.
			super(UUID.randomUUID().toString());
			isTime = true;
			this.time = time;
		}
	}
    
    /**
     * Holds the row views, which are bound by their id strings when buildConvertView inflates the
     * bulletin layout; getView reads the holder back from the view's tag.
     */
    private static class ViewHolder{
    	@ViewInject(idString="ivPic")
    	ImageView mImageViewPic;
    	@ViewInject(idString="tvTitle")
    	TextView mTextViewTitle;
    	@ViewInject(idString="tvContent")
    	TextView mTextViewContent;
    	@ViewInject(idString="tvTime")
    	TextView mTextViewTime;
    }
    
    private static class BulletinAdapter extends SetBaseAdapter<Bulletin>{
    	
    	/**
    	 * Two view types are needed so that recycled separator TextViews and bulletin rows are
    	 * never swapped; 0 is a bulletin and 1 is a separator, as getItemViewType returns.
    	 */
    	@Override
    	public int getViewTypeCount() {
    		return 2;
    	}
    	
    	@Override
    	public <T extends Bulletin> void replaceAll(Collection<T> collection) {
    		Bulletin last = null;
    		List<Bulletin> list = new ArrayList<Bulletin>();
    		for(T m : collection){
    			Bulletin item = checkOrCreateTimeItem(m, last);
    			if(item != null){
    				list.add(item);
    			}
    			list.add(m);
    			last = m;
    		}
    		super.replaceAll(list);
    	}
    	
    	@Override
    	public <T extends Bulletin> void addAll(Collection<T> collection) {
    		// last starts from the final item already shown, so the first item of an appended page
    		// is compared with the previous page.
    		Bulletin last = mListObject.isEmpty() ? null : mListObject.get(mListObject.size() - 1);
    		List<Bulletin> list = new ArrayList<Bulletin>();
    		for(T m : collection){
    			Bulletin item = checkOrCreateTimeItem(m, last);
    			if(item != null){
    				list.add(item);
    			}
    			list.add(m);
    			last = m;
    		}
    		super.addAll(list);
    	}
    	
    	/**
    	 * Uses the absolute difference, so either sort order works. A null node counts as time 0,
    	 * which makes a separator appear unless the time is within 120 of 0.
    	 */
    	protected Bulletin checkOrCreateTimeItem(Bulletin m,Bulletin node) {
    		long sendTimeLast = node == null?0:node.time;
    		if(Math.abs(m.time - sendTimeLast) >= 2 * 60){
    			// 两分钟内不显示时间
    			return new Bulletin(m.time);
    		}
    		return null;
    	}
    	
    	@Override
    	public int getItemViewType(int position) {
    		// Reads the backing list directly by position, so it must stay in step with the list
    		// that getView reads.
    		Bulletin b = mListObject.get(position);
    		return b.isTime ? 1:0;
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		Bulletin b = (Bulletin) getItem(position);
    		if(b.isTime){
    			// A separator TextView is styled only when it is first created; recycled views of
    			// type 1 are already separators and only need new text.
    			if (convertView == null) {
    				TextView tv = new TextView(parent.getContext());
    				SystemUtils.setTextColorResId(tv, R.color.gray);
    				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    				tv.setGravity(Gravity.CENTER);
    				
    				convertView = tv;
    			}
    			TextView tv = (TextView) convertView;
    			tv.setText(DateFormatUtils.formatBarsYMdHm(b.time));
    		}else{
    			convertView = buildConvertView(ViewHolder.class, convertView, 
    					parent.getContext(), R.layout.noticebulletin_adapter);
    			ViewHolder holder = (ViewHolder) convertView.getTag();
    			holder.mTextViewTitle.setText(b.title);
    			// Both branches set the visibility explicitly because a recycled row may still be
    			// hiding the picture or the abstract from an earlier item.
    			if(TextUtils.isEmpty(b.pic)){
    				holder.mImageViewPic.setVisibility(View.GONE);
    			}else{
    				holder.mImageViewPic.setVisibility(View.VISIBLE);
    				XApplication.setBitmap(holder.mImageViewPic, b.pic,0);
    			}
    			if(TextUtils.isEmpty(b._abstract)){
    				holder.mTextViewContent.setVisibility(View.GONE);
    			}else{
    				holder.mTextViewContent.setVisibility(View.VISIBLE);
    				holder.mTextViewContent.setText(b._abstract);
    			}
    			// The row shows only month and day, while separators show the full date and time.
    			holder.mTextViewTime.setText(DateFormatUtils.formatMd(b.time));
    		}
    		return convertView;
    	}
    	
    }
	
}
