/*
 * Photo viewer that lets the user delete photos from the shown list and returns the deleted
 * entries to the caller. launchForResult passes the photo to open and the full list. Each
 * confirmed delete removes the current page from mPics and records it. On finish the recorded
 * entries are returned under "delete" with RESULT_OK, but only if at least one was deleted.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.common.LookPhotosActivity;
import com.garbenor.waiqing.WQScreen;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;

public class FillPhotoLookActivity extends LookPhotosActivity implements WQScreen.OfflineKeepTitle{

	private ArrayList<String> mDeletePhotos = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)mViewTitleRight).setText(R.string.delete);
	}

	public static void launchForResult(Activity activity,String pic,ArrayList<String> pics,int requestCode){
		Intent i = new Intent(activity, FillPhotoLookActivity.class);
		i.putExtra("pic", pic);
		i.putExtra("pics", pics);
		activity.startActivityForResult(i, requestCode);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		showYesNoDialog(R.string.dialog_delete_photo_msg, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					int curItem = mViewPager.getCurrentItem();
					// Runs on the positive button only; it removes the page currently shown, and
					// reload refreshes the pager.
					String photo = mPics.remove(curItem);
					mDeletePhotos.add(photo);
					reload();
				}
			}
		});
	}

	@Override
	public void finish() {
		// With no deletions no result is set, so the caller receives the default result.
		if(mDeletePhotos.size() > 0){
			Intent data = new Intent();
			data.putStringArrayListExtra("delete", mDeletePhotos);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
}
