/*
 * Opens the system picker for images, asking for several only when more than one is allowed. It
 * then turns each returned URI into a local file path and hands back at most the allowed count. A
 * cancel or empty data finishes with no result set.
 */
package com.garbenor.im.ui.simpleimpl;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garbenor.core.NameObject;
import com.garbenor.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Chooses pictures in the system's gallery (at most extra "maxchoosecount") and returns them as
 * extra "pics", NameObjects whose ids are the pictures' local files.
 */
public class ChoosePictureActivity extends Activity{
	
	private static final int RequestCode_Choose = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; after a recreation the picker is already open and its result
		// still comes to onActivityResult.
		if(savedInstanceState == null){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra("maxchoosecount", 1) > 1);
			startActivityForResult(intent, RequestCode_Choose);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode != RequestCode_Choose){
			return;
		}
		if(resultCode != RESULT_OK || data == null){
			finish();
			return;
		}
		int max = getIntent().getIntExtra("maxchoosecount", 1);
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// Several picks arrive as ClipData, a single one as the intent's data.
		ClipData clip = data.getClipData();
		if(clip != null){
			for(int index = 0;index < clip.getItemCount();++index){
				uris.add(clip.getItemAt(index).getUri());
			}
		}else if(data.getData() != null){
			uris.add(data.getData());
		}
		ArrayList<NameObject> pics = new ArrayList<NameObject>();
		for(Uri uri : uris){
			// The picker may return more than was asked for, so the list stops at max; files that
			// fail don't count toward it.
			if(pics.size() >= max){
				break;
			}
			String path = toFile(uri);
			if(path != null){
				pics.add(new NameObject(path, new File(path).getName()));
			}
		}
		Intent result = new Intent();
		result.putExtra("pics", pics);
		setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * A file of the picture: its own for a file URI, else a copy in the cache.
	 */
	private String toFile(Uri uri){
		if("file".equals(uri.getScheme())){
			return uri.getPath();
		}
		// Content URIs are copied under a random name in the cache, and the name always ends in
		// .jpg.
		File f = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
		try{
			// Null when the copy fails or opening the stream throws.
			return FileHelper.copyToFile(getContentResolver().openInputStream(uri), f.getAbsolutePath()) ? f.getAbsolutePath() : null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
