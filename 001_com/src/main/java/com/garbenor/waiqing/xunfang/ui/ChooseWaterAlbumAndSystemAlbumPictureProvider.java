/*
 * Offers a two-entry menu for picking photos for a photo field: the system album picker or the
 * watermark album, both started with request code 3001. Results come back through
 * onActivityResult. A "pics" extra of NameObject entries is compressed on a background thread into
 * fresh camera paths, merged with the existing photos and handed to the handler on the UI thread.
 * An "exportpics" extra replaces the selection directly.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.ChoosePictureActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;
import com.garbenor.waiqing_xunfang.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseWaterAlbumAndSystemAlbumPictureProvider implements PhotoFillItemHandler.ChoosePictureProvider{

	@Override
	public void onLaunchChoosePicture(final PhotoFillItemHandler handler) {
		Context context = handler.getActivity().getDialogContext();
		List<Menu> menus = new ArrayList<Menu>();
		menus.add(new Menu(1, R.string.xunfang_task_selectsystemalbum));
		menus.add(new Menu(2, R.string.xunfang_task_selectwateralbum));
		MenuFactory.getInstance().showMenu(context, menus,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Branches on 0 and 1, the order in which the two menus were added, not on
						// their ids 1 and 2.
						if (which == 0) {
							Bundle b = new Bundle();
							// Only the free slots are offered: with a max of 9 and 4 photos
							// already chosen, the picker allows 5 more.
							b.putInt("maxchoosecount", handler.getMaxCount() - handler.getPhotoCount());
							SystemUtils.launchActivityForResult(
									handler.getActivity(),
									ChoosePictureActivity.class, b, 3001);
						} else if(which==1){
							// The watermark album gets the full max count and a copy of the
							// current photos, so it returns the whole selection rather than only
							// additions.
							AlbumActivity.launchForResult(handler.getActivity(), handler.getMaxCount(), 3001, 
									new ArrayList<String>(handler.getPhotos()), true);
						}
					}
				});
	
	}

	@Override
	public void onActivityResult(final PhotoFillItemHandler handler, final Intent data) {
		if(data.hasExtra("pics")){
			XApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<NameObject> nos=(ArrayList<NameObject>) data.getSerializableExtra("pics");
					ArrayList<String> nospic=new ArrayList<String>();
					// Working copy of the current photos. Removing each chosen path before nospic
					// is appended keeps a re-picked path from appearing twice and moves it to the
					// end.
					final ArrayList<String> oldpic=new ArrayList<String>(handler.getPhotos());
					for(NameObject no:nos){
						String path=handler.generateCameraPath();
						// The NameObject id is used as the source path and compressed into the new
						// path within 1024x1024. If that fails, the source path itself is kept.
						if(SystemUtils.compressBitmapFile(path, no.getId(), 1024, 1024)){
							nospic.add(path);
							oldpic.remove(path);
						}else{
							nospic.add(no.getId());
							oldpic.remove(no.getId());
						}
					}
					oldpic.addAll(nospic);
					WQApplication.runOnUIThread(new Runnable() {

						@Override
						public void run() {
							// The merged list is applied on the UI thread after all compression
							// has finished.
							handler.setChoosePics(oldpic);
						}
					});
				}
			});
		}else if(data.hasExtra("exportpics")){
			ArrayList<String> nos=(ArrayList<String>) data.getSerializableExtra("exportpics");
			// Exported pictures replace the selection as given, with no compression and no
			// background work.
			handler.setChoosePics(nos);
		}
	}

}
