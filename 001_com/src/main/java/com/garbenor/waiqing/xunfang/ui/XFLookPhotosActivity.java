/*
 * Photo viewer whose title-right "more" button opens a two-item menu. The first item falls back to
 * the base title-button action. The second loads the current photo through the image loader and
 * saves a copy to the album folder on a background thread. launch starts it with the current photo
 * under "pic" and the list under "pics".
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.daka.R;

import java.io.File;
import java.util.ArrayList;

public class XFLookPhotosActivity extends LookPhotosActivity implements DialogInterface.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default right title view is replaced with a "more" image button that opens the menu.
        mRelativeLayoutTitle.removeView(mViewTitleRight);
        addImageButtonInTitleRight(com.garbenor.waiqing.ui.daka.R.drawable.nav_btn_more);
    }

	public static void launch(Activity activity,String pic,ArrayList<String>photos){
        Intent intent=new Intent(activity, XFLookPhotosActivity.class);
        intent.putExtra("pic", pic);
        intent.putExtra("pics", photos);
        activity.startActivity(intent);
    }
	
    @Override
    protected void onTitleRightButtonClicked(View view) {
        ArrayList<Menu> menus=new ArrayList<Menu>();
        menus.add(new Menu(1, com.garbenor.waiqing_xunfang.R.string.xunfang_save_photo_location));
        menus.add(new Menu(2, com.garbenor.waiqing_xunfang.R.string.xunfang_save_photo_app));
        MenuFactory.getInstance().showMenu(getDialogContext(), menus, this);
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped menu position: 0 runs the base action and 1 saves the current photo.
		if(which==0){
			super.onTitleRightButtonClicked(mViewTitleRight);
		}else if(which==1){
			String url=mPics.get(mViewPager.getCurrentItem());
			if(!TextUtils.isEmpty(url)){
				// A progress dialog is shown when loading starts and dismissed on success, failure
				// and cancel.
				XApplication.getImageLoader().loadImage(url, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						showXProgressDialog();
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						dismissXProgressDialog();
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap bmp) {
						dismissXProgressDialog();
						XApplication.runOnBackground(new Runnable() {
							
							@Override
							public void run() {
								// Nothing is saved and no toast appears when external storage is
								// unavailable; no extension is added to the generated file name
								// here.
								if(WQApplication.checkExternalStorageAvailable()){
									String fileName = AlbumPlug.getAlbumFoler() + File.separator + AlbumPlug.newFileName();
									FileHelper.saveBitmapToFile(fileName, bmp);
                                    mToastManager.show(com.garbenor.waiqing_core.R.string.save_success);
								}
							}
						});
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						dismissXProgressDialog();
					}
				});
			}
		}
	}

}
