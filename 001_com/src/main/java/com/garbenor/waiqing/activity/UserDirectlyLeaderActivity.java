/*
 * Loads and lists the direct leaders of the user given by the "id" extra. onCreate registers a
 * list runner under the GetLeaders code, then pushes an event with that code and the id.
 * onEventRunEnd fills the adapter from the returned list and shows the no-result text when it is
 * empty. A tap opens the tapped user's detail screen.
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

/**
 * The direct leaders of a user (the "id" extra), to get in touch with them: a tap opens the
 * leader's profile (call, chat).
 */
public class UserDirectlyLeaderActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Serves both as the event code and as the request path handed to the runner.
	 */
	public static final String GetLeaders = "/index/userleader";
	
	public static void launch(Activity activity,String uid){
		SystemUtils.launchIDActivity(activity, UserDirectlyLeaderActivity.class, uid);
	}
	
	private BaseUserAdapter mAdapter;
	private TextView mTextViewNoResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = (ListView)findViewById(R.id.lv);
		mAdapter = new BaseUserAdapter();
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		mTextViewNoResult = (TextView)findViewById(R.id.tvNoResult);
		// Hidden until a load succeeds, so "no result" is not shown while the request is pending.
		mTextViewNoResult.setVisibility(View.GONE);
		
		mEventManager.registerEventRunner(GetLeaders, new SimpleGetListRunner<BaseUser>(GetLeaders, BaseUser.class));
		HashMap<String, String> values = new HashMap<String, String>();
		// A missing extra puts null under "id".
		values.put("id", getIntent().getStringExtra("id"));
		pushEvent(GetLeaders, values);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.user_directly_leader_title;
		ba.mActivityLayoutId = R.layout.activity_user_directly_leader;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A failed load changes nothing, leaving the previous list and the no-result text as they
		// were.
		if(event.isEventCode(GetLeaders) && event.isSuccess()){
			List<BaseUser> leaders = event.findReturnParam(List.class);
			mAdapter.replaceAll(leaders);
			// Checks the adapter's count after the replace, so a reply with zero leaders shows the
			// text and a later non-empty reply hides it again.
			mTextViewNoResult.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Rows that are not users are ignored; only a BaseUser's id is passed on.
		if(item instanceof BaseUser){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((BaseUser)item).getId());
		}
	}
}
