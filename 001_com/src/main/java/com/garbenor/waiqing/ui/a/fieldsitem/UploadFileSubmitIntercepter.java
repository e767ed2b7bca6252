package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.XUploadFileHelper;
import com.garbenor.waiqing.activity.fun.FillActivity;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Before a fill screen submits, uploads the local files (photos, voice clips) that its
 * UploadFilePluginEx plugins name, then lets the submit go on. One per screen: register gives
 * the screen's instance, creating it on first use.
 */
public class UploadFileSubmitIntercepter extends ActivityPlugin<FillActivity> 
	implements FillActivity.SubmitIntercepter,XUploadFileHelper.OnUploadListener{
	
	/**
	 * Names the local files a field needs uploaded before submitting; the field reads their
	 * urls from the upload helper when it builds its request values.
	 */
	public interface UploadFilePluginEx extends ActivityBasePlugin{
		public Collection<XUploadFileHelper.FileInfo> getUploadFiles();
	}
	
	private XUploadFileHelper mUploadHelper = new XUploadFileHelper(this);
	
	public static UploadFileSubmitIntercepter register(FillActivity activity){
		for(UploadFileSubmitIntercepter i : activity.getPlugins(UploadFileSubmitIntercepter.class)){
			return i;
		}
		UploadFileSubmitIntercepter i = new UploadFileSubmitIntercepter();
		activity.registerPlugin(i);
		activity.registerPlugin(i.mUploadHelper);
		return i;
	}
	
	public XUploadFileHelper getUploadHelper(){
		return mUploadHelper;
	}

	@Override
	public boolean onInterceptSubmit() {
		Collection<XUploadFileHelper.FileInfo> files = new ArrayList<XUploadFileHelper.FileInfo>();
		for(UploadFilePluginEx p : mActivity.getPlugins(UploadFilePluginEx.class)){
			Collection<XUploadFileHelper.FileInfo> c = p.getUploadFiles();
			if(c != null){
				for(XUploadFileHelper.FileInfo f : c){
					// a stored server URL (an edited record's clip) is sent back as it is, not uploaded again
					if(!com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler.isRemote(f.mPath)){
						files.add(f);
					}
				}
			}
		}
		mUploadHelper.setFileInfo(files);
		if(mUploadHelper.isAllUploaded()){
			return false;
		}
		mUploadHelper.requestUpload();
		return true;
	}

	@Override
	public void onUploadFinish() {
		mActivity.continueSubmit(this);
	}
}
