package com.garbenor.waiqing.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per person, swiped between: the people (a list of BaseUser) come as "users", or one
 * person as "id" and "name"; "page" picks the first page shown. Each page is the subclass's
 * activity for the function (getSubActivityClass) with the person's "id" and "name" and this
 * screen's other extras.
 */
public abstract class BaseUserSwitchViewPagerActivity extends XViewPagerActivityGroup{
	
	public static final String Extra_Users = "users";
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<BaseUser> users = (List<BaseUser>)getIntent().getSerializableExtra(Extra_Users);
		if(users == null){
			users = new ArrayList<BaseUser>();
			BaseUser bu = new BaseUser(getIntent().getStringExtra("id"));
			bu.setName(getIntent().getStringExtra("name"));
			users.add(bu);
		}
		Class<?> cls = getSubActivityClass(WUtils.getFunId(this));
		for(BaseUser bu : users){
			Intent i = new Intent(this, cls);
			i.putExtras(getIntent());
			i.setAction(bu.getId());
			i.putExtra("id", bu.getId());
			i.putExtra("name", bu.getName());
			addTab(bu.getName(), i);
			i.removeExtra(Extra_Users);
		}
		initViewPager();
		setCanScroll(true);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_user_switch_viewpager;
		ba.mAddBackButton = true;
	}
	
	/** The page activity of a person for the function. */
	public abstract Class<?> getSubActivityClass(String funId);
}
