/*
 * Reads the photo list and starting photo from the launch intent and pages through them with
 * PhotoPagerAdapter. The title is kept as current/total through onPageSelected and reload. To
 * save, the shown photo is loaded as a Bitmap through the shared image loader and written as a
 * JPEG named after the current milliseconds. The activity and its pager adapter share mPics, so
 * code that changes it calls reload to redisplay it.
 */
package com.garbenor.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.library.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Pages through photos (URLs or local paths), beginning at the given one; the title shows the
 * page, for example "2/5", and the title's right button saves the shown photo to the pictures
 * folder.
 */
public class LookPhotosActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	protected ViewPager				mViewPager;
	/**
	 * Never null after onCreate; the pager adapter reads it directly.
	 */
	protected ArrayList<String>		mPics;
	protected PhotoPagerAdapter		mAdapter;
	
	/**
	 * pics may be null; then only pic is shown.
	 */
	public static void launch(Activity activity,String pic,ArrayList<String> pics){
		Intent intent = new Intent(activity, LookPhotosActivity.class);
		// The extra keys must match the ones onCreate reads.
		intent.putExtra("pic", pic);
		intent.putExtra("pics", pics);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_lookphotos;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pic = getIntent().getStringExtra("pic");
		mPics = getIntent().getStringArrayListExtra("pics");
		// A missing list becomes empty rather than null.
		if(mPics == null){
			mPics = new ArrayList<String>();
		}
		// A given list is used as it is even when it lacks pic; pic is added only when the list is
		// empty.
		if(mPics.isEmpty() && pic != null){
			mPics.add(pic);
		}
		addTextButtonInTitleRight(R.string.save);
		
		mViewPager = (ViewPager)findViewById(R.id.vp);
		mViewPager.setAdapter(mAdapter = new PhotoPagerAdapter());
		mViewPager.setOnPageChangeListener(this);
		// A pic that is not in the list gives -1, which max turns into 0. With pics a, b, c and
		// pic b, paging starts at 1 and the title reads "2/3".
		int index = pic == null ? 0 : Math.max(mPics.indexOf(pic), 0);
		mViewPager.setCurrentItem(index, false);
		updateTitle();
	}
	
	/**
	 * Shows mPics again after it changed; closes when no photo is left.
	 */
	public void reload(){
		// Checked before notifying, so the pager never shows an empty list.
		if(mPics.isEmpty()){
			finish();
			return;
		}
		// Because getItemPosition returns POSITION_NONE, every page is rebuilt from the changed
		// list.
		mAdapter.notifyDataSetChanged();
		updateTitle();
	}
	
	protected void updateTitle(){
		// The title view may be absent, and then nothing is shown.
		if(mTextViewTitle != null){
			mTextViewTitle.setText(new StringBuilder().append(mViewPager.getCurrentItem() + 1)
					.append("/").append(mPics.size()).toString());
		}
	}
	
	/**
	 * Saves the shown photo to the pictures folder.
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		if(mPics.isEmpty()){
			return;
		}
		String url = mPics.get(mViewPager.getCurrentItem());
		XApplication.getImageLoader().loadImage(url.startsWith("/") ? "file://" + url : url, 
				new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
				onSavePhoto(bmp);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toast.makeText(LookPhotosActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void onSavePhoto(Bitmap bmp){
		boolean bSuccess = false;
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Saving is tried only with a bitmap and a pictures folder that exists or can be created;
		// otherwise the failure toast shows.
		if(bmp != null && dir != null && (dir.exists() || dir.mkdirs())){
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(file);
				// Quality 100; bSuccess stays false when compress fails or the stream throws.
				bSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// The stream is closed even after a failure; a close error is printed and does not
				// change bSuccess.
				if(fos != null){
					try{
						fos.close();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		Toast.makeText(this, bSuccess ? R.string.save_success : R.string.save_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateTitle();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	protected class PhotoPagerAdapter extends CommonPagerAdapter{
		
		@Override
		public int getCount() {
			return mPics.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Pages are made again after mPics changed.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		protected View getView(View convertView, int position, ViewGroup parent) {
			// Reuses a recycled ImageView and makes a new one otherwise.
			ImageView iv = convertView == null ? new ImageView(parent.getContext()) : (ImageView)convertView;
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			XApplication.setBitmap(iv, mPics.get(position), 0);
			return iv;
		}
	}
}
