/*
 * Customises the base group member screen. It swaps in its own layout, drops the back button and
 * sets up the bottom tab UI. Its adapter also fills each row's detail text from the member id.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.ui.simpleimpl.GroupMemberActivity;
import com.garbenor.waiqing.ui.UserDetailAdapterViewValueLoader;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class WQGroupMemberActivity extends GroupMemberActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WUtils.initBottomTabUI(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.im_activity_groupmember;
		// There is no back button in the title; bottom tab navigation is set up in onCreate
		// instead.
		ba.mAddBackButton = false;
	}

	@Override
	protected GroupMemberAdapter onCreateMemberAdapter() {
		return new WQGroupMemberAdapter(this);
	}
	
    /**
     * Extends the base member adapter only to add the detail line. Everything else comes from the
     * base row binding.
     */
    private static class WQGroupMemberAdapter extends GroupMemberAdapter{

    	UserDetailAdapterViewValueLoader mLoader=new UserDetailAdapterViewValueLoader();
    	
		public WQGroupMemberAdapter(Context context) {
			super(context);
		}
		
    	@Override
    	protected void onUpdateView(MemberViewHolder viewHolder, IMContact item, int position) {
    		// The base update runs first, and the detail text is bound afterwards on the same
    		// holder, keyed by the contact id.
    		super.onUpdateView(viewHolder, item, position);
    		
    		mLoader.bindView(viewHolder.mTextViewDetail,item.getId());
    	}
    }
}
