package com.garbenor.waiqing.ui.workreport;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

/**
 * The reports of the "users" extra, one tab each, in the function's list screen; without users
 * one tab for the single report of the intent (reports_id).
 */
public class WorkReportViewPagerActivityGroup extends TitleTabViewPagerActivityGroup{

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> cls = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getListActivityClass();
		List<BaseUser> users = (List<BaseUser>)getIntent().getSerializableExtra("users");
		if(users == null){
			addTab(String.valueOf(getIntent().getStringExtra("uname")), new Intent(this, cls));
		}else{
			for(BaseUser u : users){
				Intent i = new Intent(this, cls);
				i.putExtra("id", u.getId());
				addTab(u.getName(), i);
			}
		}
		initViewPager();
	}
}
