/*
 * Acts as a fill-activity plugin for one photo field and keeps no photo list of its own. The list
 * always lives in the activity's DataContext under mId: it is read through getPhotos and replaced
 * as a whole by setPhotos. The activity calls back into the handler for grid taps, picture
 * results, activity results, empty checks and the cancel prompt. The shared
 * UploadFileSubmitIntercepter collects its local paths before submit. When request values are
 * built, each local path is swapped for the url the shared upload helper reports, unless the
 * record is built offline.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FilePaths;
import com.garbenor.core.ToastManager;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.XUploadFileHelper;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillPhotoLookActivity;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.ui.PhotoCopyer;
import com.garbenor.waiqing.ui.a.draft.DraftPhotoCopyer;
import com.garbenor.waiqing.ui.offline.OfflinePhotoCopyer;
import com.garbenor.waiqing.ui.a.fieldsitem.UploadFileSubmitIntercepter;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * The fill-screen side of a photo field: the add cell takes a photo (camera, watermarked) or
 * lets a ChoosePictureProvider pick some, a photo opens the viewer (where it can be deleted),
 * the delete mark removes it, local photos are uploaded before submit and their urls sent as a
 * JSON array under the http key.
 */
public class PhotoFillItemHandler extends ActivityPlugin<FillActivity> implements 
	FillActivity.FillDataContextHttpValueProvider,
	FillActivity.InfoItemEmptyCheckPlugin,
	FillActivity.CheckShowCancelFillDialogPlugin,
	FillActivity.GetPhotoInfoPlugin,
	GridAdapterWrapper.OnGridItemClickListener,
	EditAdapterWrapper.OnDelListener,
	BaseActivity.ChoosePictureEndPlugin,
	UploadFileSubmitIntercepter.UploadFilePluginEx{
	
	/**
	 * Lets the user pick pictures instead of taking one; the result comes back in
	 * onActivityResult with request code 3001.
	 */
	public interface ChoosePictureProvider{
		public void onLaunchChoosePicture(PhotoFillItemHandler handler);
		public void onActivityResult(PhotoFillItemHandler handler,Intent data);
	}
	
	public static final int RequestCode_ChoosePicture = 3001;
	public static final int RequestCode_LookPhoto = 3002;
	
	private String 					mId;
	private String					mHttpKey;
	/**
	 * Default cap of 30 photos, changed by setMaxCount. requestAddPhoto refuses once the count
	 * reaches it.
	 */
	private int						mMaxCount = 30;
	private boolean					mOnlyCamera = true;
	private boolean					mPhotoChanged;
	/**
	 * Set just before launching the camera or the album, so onPictureChoosed only takes a picture
	 * this field asked for. Each flag is cleared when its picture arrives.
	 */
	private boolean					mWaitCamera;
	private boolean					mWaitChoose;
	private ChoosePictureProvider 	mChoosePictureProvider;
	private XUploadFileHelper		mUploadHelper;
	
	public PhotoFillItemHandler setId(String id){
		mId = id;
		return this;
	}
	
	public String getId(){
		return mId;
	}
	
	public PhotoFillItemHandler setHttpKey(String key){
		mHttpKey = key;
		return this;
	}
	
	public String getHttpKey(){
		// Falls back to the field id when no key is set.
		return mHttpKey == null ? mId : mHttpKey;
	}
	
	public PhotoFillItemHandler setMaxCount(int count){
		mMaxCount = count;
		return this;
	}
	
	public int getMaxCount(){
		return mMaxCount;
	}
	
	public PhotoFillItemHandler setOnlyCamera(boolean onlyCamera){
		mOnlyCamera = onlyCamera;
		return this;
	}
	
	public PhotoFillItemHandler setChoosePictureProvider(ChoosePictureProvider provider){
		mChoosePictureProvider = provider;
		return this;
	}
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		// Creates, or finds, the screen's single upload intercepter and takes its helper, so all
		// photo fields on a screen upload through one helper.
		mUploadHelper = UploadFileSubmitIntercepter.register(activity).getUploadHelper();
		// Adds a watermark location source only when none is registered, so several photo fields
		// on one screen share one.
		if(activity.getPlugins(WaterMarkLocationProvider.class).isEmpty()){
			activity.registerPlugin(new WaterMarkFillActivityLocationProvider());
		}
	}
	
	public void setPhotoChanged(boolean changed){
		mPhotoChanged = changed;
	}
	
	public boolean isPhotoChanged(){
		return mPhotoChanged;
	}

	@Override
	public List<String> getPhotos() {
		// Returns the DataContext's list itself; the methods below copy it before changing it.
		return PhotoFieldsItem.getPhotos(mActivity.getDataContext(mId));
	}
	
	@Override
	public int getPhotoCount() {
		return getPhotos().size();
	}
	
	/**
	 * The chosen pictures become the field's photos.
	 */
	public void setChoosePics(List<String> pics){
		// A null list clears the field.
		setPhotos(pics == null ? new ArrayList<String>() : new ArrayList<String>(pics));
	}
	
	public void replacePhotos(Collection<String> paths){
		setPhotos(new ArrayList<String>(paths));
	}
	
	public void addPhoto(String path){
		List<String> photos = new ArrayList<String>(getPhotos());
		photos.add(path);
		setPhotos(photos);
	}
	
	public void removePhoto(String path){
		List<String> photos = new ArrayList<String>(getPhotos());
		// Only an actual removal rewrites the field and marks it changed.
		if(photos.remove(path)){
			setPhotos(photos);
		}
	}
	
	protected void setPhotos(List<String> photos){
		// Any write marks the field changed, which makes the cancel prompt appear while photos
		// remain.
		mPhotoChanged = true;
		// buildFindResult copies the list into a new context, which is stored for mId.
		mActivity.setDataContextFromChoose(mId, PhotoFieldsItem.buildFindResult(photos));
	}
	
	/**
	 * A new file path in the camera folder.
	 */
	public String generateCameraPath(){
		File dir = new File(FilePaths.getCameraSaveFolderPath());
		dir.mkdirs();
		// A random UUID name keeps each capture from overwriting an earlier one.
		return new File(dir, UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
	}
	
	/**
	 * Takes a photo, or lets the ChoosePictureProvider pick some; refused at the maximum count.
	 */
	public void requestAddPhoto(){
		// With mMaxCount 30 and 30 photos, the toast shows and nothing launches. Below the cap, a
		// provider, if set, takes precedence over the camera and album.
		if(getPhotoCount() >= mMaxCount){
			ToastManager.getInstance(mActivity).show(mActivity.getString(R.string.toast_choose_pic_max_count, mMaxCount));
		}else if(mChoosePictureProvider != null){
			mChoosePictureProvider.onLaunchChoosePicture(this);
		}else if(mOnlyCamera){
			mWaitCamera = true;
			mActivity.launchCameraPhoto(false);
		}else{
			new AlertDialog.Builder(mActivity.getDialogContext())
				.setItems(new CharSequence[]{mActivity.getString(R.string.photograph),
						mActivity.getString(R.string.choose_from_albums)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera entry and item 1 the album, in the order of the
						// array above.
						if(which == 0){
							mWaitCamera = true;
							mActivity.launchCameraPhoto(false);
						}else{
							mWaitChoose = true;
							mActivity.launchPictureChoose();
						}
					}
				}).show();
		}
	}
	
	@Override
	public void onPictureChoosed(String filePath, String displayName) {
		if(mWaitCamera){
			mWaitCamera = false;
			// Only the first registered location provider is used, and the watermark is written
			// over the original file. With no provider, the photo is added as taken.
			for(WaterMarkLocationProvider p : mActivity.getPlugins(WaterMarkLocationProvider.class)){
				new WaterMarkHandler().setWaterBmpProvider(new SimpleWaterBmpProvider()
						.setWaterMarkLocationProvider(p)).addWaterMark(filePath, filePath);
				break;
			}
			addPhoto(filePath);
		}else if(mWaitChoose){
			mWaitChoose = false;
			addPhoto(filePath);
		}
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		List<String> photos = getPhotos();
		// Positions past the last photo are the add cell: with 3 photos, position 3 asks to add
		// one.
		if(position >= photos.size()){
			requestAddPhoto();
		}else{
			FillPhotoLookActivity.launchForResult(mActivity, photos.get(position), 
					new ArrayList<String>(photos), RequestCode_LookPhoto);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored for both request codes.
		if(resultCode != Activity.RESULT_OK || data == null){
			return;
		}
		// Code 3001 goes to the provider only when one is set.
		if(requestCode == RequestCode_ChoosePicture && mChoosePictureProvider != null){
			mChoosePictureProvider.onActivityResult(this, data);
		}else if(requestCode == RequestCode_LookPhoto){
			// The viewer returns the paths deleted there under "delete". removeAll drops every
			// copy of each path. The field is rewritten whenever that list is non-empty, even if
			// nothing matched.
			ArrayList<String> deletes = data.getStringArrayListExtra("delete");
			if(deletes != null && deletes.size() > 0){
				List<String> photos = new ArrayList<String>(getPhotos());
				photos.removeAll(deletes);
				setPhotos(photos);
			}
		}
	}

	@Override
	public void onDelClickListener(Object item) {
		// Grid items other than path strings are ignored.
		if(item instanceof String){
			removePhoto((String)item);
		}
	}
	
	@Override
	public Collection<XUploadFileHelper.FileInfo> getUploadFiles() {
		List<XUploadFileHelper.FileInfo> files = new ArrayList<XUploadFileHelper.FileInfo>();
		for(String photo : getPhotos()){
			// Only local paths are uploaded, each tagged "pic"; url entries are already on the
			// server.
			if(!isRemote(photo)){
				files.add(new XUploadFileHelper.FileInfo(photo, "pic"));
			}
		}
		return files;
	}
	
	public static boolean isRemote(String photo){
		// Only http and https urls count as remote; any other string is treated as a local path.
		// photo must not be null.
		return photo.startsWith("http://") || photo.startsWith("https://");
	}

	/**
	 * The urls of the photos, in order, as a JSON array under the http key. A draft or an offline
	 * record keeps its local photos instead, copied into its own folder.
	 */
	@Override
	public void onBuildFillHttpValue(String id, DataContext result, Propertys p) {
		JSONArray ja = new JSONArray();
		// A draft or offline build keeps the local paths. Otherwise each local path is swapped for
		// the url the upload helper has for it.
		boolean offline = mActivity.isBuildingOffline();
		for(String photo : PhotoFieldsItem.getPhotos(result)){
			String url = offline || isRemote(photo) || mUploadHelper == null ? photo : mUploadHelper.getUrl(photo);
			// An empty or null url is left out, so the array can be shorter than the photo list.
			if(!TextUtils.isEmpty(url)){
				ja.put(url);
			}
		}
		// A draft copies its photos into the draft folder, and any other offline build into the
		// offline one. If copying throws, ja keeps its uncopied entries and is sent as it is.
		if(offline){
			try{
				PhotoCopyer copyer = mActivity.isBuildingDraft() ? new DraftPhotoCopyer(mActivity) : new OfflinePhotoCopyer(mActivity);
				ja = copyer.copyPhoto(mId, ja);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		p.put(getHttpKey(), ja);
	}

	@Override
	public boolean onCheckEmpty(FillActivity activity, DataContext fr) {
		return PhotoFieldsItem.isEmpty(fr);
	}

	@Override
	public boolean onCheckShowCancelFillDialog() {
		// Asks before cancelling only when this field's photos were changed and some remain.
		return mPhotoChanged && getPhotoCount() > 0;
	}
}
