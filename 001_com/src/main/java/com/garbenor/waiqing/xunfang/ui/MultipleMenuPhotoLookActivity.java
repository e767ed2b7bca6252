/*
 * Photo viewer that swaps the title's right view for a "more" button. The button opens a two-item
 * menu. Delete runs the parent's own right-button action, and share forwards the photo shown in
 * the pager to the forward-message screen. launchForResult passes the current picture and the full
 * list.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.waiqing.activity.fun.FillPhotoLookActivity;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;

public class MultipleMenuPhotoLookActivity extends FillPhotoLookActivity implements OnMenuClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewTitleRight.setVisibility(View.GONE);
		addImageButtonInTitleRight(R.drawable.nav_btn_more);
	}

	public static void launchForResult(Activity activity,String pic,ArrayList<String> pics,int requestCode){
		Intent i = new Intent(activity,MultipleMenuPhotoLookActivity.class);
		i.putExtra("pic", pic);
		i.putExtra("pics", pics);
		activity.startActivityForResult(i, requestCode);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		new MenuFactory.Builder(getDialogContext())
				.addMenu(new Menu(1, R.string.delete))
				.addMenu(new Menu(2, com.garbenor.waiqing_xunfang.R.string.xunfang_jq_menu_3))
				.setOnMenuClickListener(this).build();
	}
	
	@Override
	public void onMenuClicked(Dialog dialog, Menu menu) {
		if (menu.getId() == 1) {

			// Hands delete to the parent's right-button handling with a null view.
			super.onTitleRightButtonClicked(null);
		} else if (menu.getId() == 2) {
			// The pager position indexes mPics directly.
			int curItem = mViewPager.getCurrentItem();// 当前图片
			String photo = mPics.get(curItem);
			Bundle b = new Bundle();
			b.putString("title", WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_menu_3));
			b.putString("dialog_msg", WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_share_dialog_msg));
			b.putBoolean("jump_chat", true);
			ArrayList<String> photos = new ArrayList<String>();
			photos.add(photo);
			ActivityType.launchForwardMessageActivity(this, photos, 3, b);
		}
		// Dismissed after every choice, including ids that match neither branch.
		dialog.dismiss();
	}

}
