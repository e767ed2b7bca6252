package com.garbenor.waiqing.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.http.impl.SimpleGetListRunner;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * A list of new messages (comments, replies) of one kind, loaded from the server with pull to
 * refresh and load more. The subclass names the event code (mMessageCode), the path
 * (mGetListUrl) and the item class (mModelClazz) in onInitAttribute, and gives the adapter.
 */
public abstract class AbsMessageActivity<T> extends PullToRefreshTabButtonActivity{
	
	/**
	 * The views of a message row: avatar, name, time, content and the line naming what it is on.
	 */
	public static class ViewHolder{
		@ViewInject(idString="ivAvatar")
		public ImageView	mImageViewAvatar;
		@ViewInject(idString="tvName")
		public TextView		mTextViewName;
		@ViewInject(idString="tvTime")
		public TextView		mTextViewTime;
		@ViewInject(idString="tvContent")
		public TextView		mTextViewContent;
		@ViewInject(idString="tvCompany")
		public TextView		mTextViewCompany;
	}
	
	protected String			mMessageCode;
	protected String			mGetListUrl;
	protected Class<?>			mModelClazz;
	protected SetBaseAdapter<T>	mDataAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(mMessageCode, new SimpleGetListRunner<T>(mGetListUrl, mModelClazz));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mDataAdapter)
				.setLoadEventCode(mMessageCode)
				.setLoadEventParamProvider(new SimplePullToRefreshPlugin.LoadEventParamProvider() {
					@Override
					public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
						return buildHttpValues();
					}
				}));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mDataAdapter = onCreateDataAdapter();
	}
	
	/** The values the list request sends. */
	protected HashMap<String, String> buildHttpValues(){
		return new HashMap<String, String>();
	}
	
	protected abstract SetBaseAdapter<T> onCreateDataAdapter();
}
