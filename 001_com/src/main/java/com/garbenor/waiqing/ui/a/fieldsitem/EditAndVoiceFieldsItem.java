/*
 * Builds a fill-form row that pairs a text box with a press-to-talk recorder, keeping the typed
 * text and one recorded clip in the item's DataContext: the text is the id and display string, and
 * the clip is a VoiceInfo in dc.object. onBuildFillItem wires a view provider to an inner plugin.
 * Typing updates the text, and recording or deleting swaps the VoiceInfo. The activity later asks
 * the same plugin for upload files, HTTP values, and the empty and change checks. Every such row
 * in one activity shares a single play-voice plugin through an activity tag.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.RecordViewHelper;
import com.garbenor.mediarecord.AsyncMediaRecorder;
import com.garbenor.parse.AmrParse;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.XUploadFileHelper;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.a.fieldsitem.view.GraySeperatorViewProviderWrapper;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONObject;

public class EditAndVoiceFieldsItem extends FieldsItem{
	
	private SimplePlayVoiceActivityPlugin mPlayVoiceActivityPlugin;
	/**
	 * Key under which the clip is read from loaded properties and written back, as a JSON object
	 * with url and time fields.
	 */
	private String mVoiceHttpKey = "voice";
	/**
	 * When true, the width increment is not measured; it starts true only if the activity carries
	 * a calculateMinWidth tag.
	 */
	private boolean mCalculatedMinWidth;

	public EditAndVoiceFieldsItem(String id) {
		super(id);
	}
	
	public EditAndVoiceFieldsItem setSimpleValuesDataContextCreator(){
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			
			@Override
			public DataContext createDataContext(Propertys propertys) {
				// The text stored under the item id serves as both id and display string. A voice
				// object under mVoiceHttpKey becomes a VoiceInfo only when its path is non-empty,
				// and a parse error leaves a text-only context.
				String content = propertys.getStringValue(getId());
				DataContext dc = new DataContext(content,content);
				JSONObject jo = propertys.getJSONObject(mVoiceHttpKey);
				if(jo != null){
					try {
						VoiceInfo vi = JsonParseUtils.buildObject(VoiceInfo.class, jo);
						if(!TextUtils.isEmpty(vi.path)){
							dc.object = vi;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return dc;
			}
		});
		return this;
	}

	@Override
	public void onBuildFillItem(FillActivity activity,InfoItemAdapter adapter) {
		FillActivityPlugin ap = new FillActivityPlugin();
		// Looked up by class name so every row of this kind in one activity shares one player
		// plugin, created and registered only by the first row built.
		mPlayVoiceActivityPlugin = (SimplePlayVoiceActivityPlugin) 
				activity.getTag(SimplePlayVoiceActivityPlugin.class.getName());
		if(mPlayVoiceActivityPlugin == null){
			mPlayVoiceActivityPlugin = new SimplePlayVoiceActivityPlugin();
			activity.registerPlugin(mPlayVoiceActivityPlugin);
			activity.setTag(SimplePlayVoiceActivityPlugin.class.getName(), mPlayVoiceActivityPlugin);
		}
		mCalculatedMinWidth = activity.getTag("calculateMinWidth") != null;
		// ap is the delete button's click listener and the edit box's text watcher, and its
		// RecordViewHelper drives the press-to-talk view.
		new FillActivity.FillItemBuilder(buildFillInfoItem(activity.getItemUIType())
				.viewProvider(new GraySeperatorViewProviderWrapper(
						new EditAndVoiceViewProvider(activity, ap.mHelper, ap)))
		
			.addEditTextWatcher(ap), getFillInfoBuilder())
		
			.build(adapter, activity);
		
		activity.addIgoneDraftId(getId());
		activity.registerIdPlugin(getId(), ap);
	}
	
	/**
	 * Returns the clip only when dc holds a VoiceInfo; returns null for a null context, a missing
	 * object or an object of another type.
	 */
	public VoiceInfo getVoiceInfo(DataContext dc){
		return dc != null && dc.object != null 
				&& (dc.object instanceof VoiceInfo) ? (VoiceInfo)dc.object : null;
	}
	
	private class EditAndVoiceViewProvider implements InfoItemAdapter.FillItemViewProvider{
		
		private FillActivity mActivity;
		private RecordViewHelper mHelper;
		private View.OnClickListener mListener;
		
		public EditAndVoiceViewProvider(FillActivity activity,RecordViewHelper helper,
				View.OnClickListener l){
			mActivity = activity;
			mHelper = helper;
			mListener = l;
		}

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent,
				InfoItemAdapter adapter) {
			// The recorder, delete button and edit box are bound only when a view is inflated,
			// because reused views already carry these bindings.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_edit_and_voice);
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				mHelper.onCreate(holder.findView(R.id.viewPressTalk));
				TextView tv = (TextView) holder.findView(R.id.tvDelete);
				tv.setOnClickListener(mListener);
				
				EditText et = (EditText) holder.findView(R.id.et);
				et.setVerticalScrollBarEnabled(true);
				mActivity.getEditTextInListViewHelper().manageEditText(et);
				mActivity.registerEditTextForClickOutSideHideIMM(et);
				
				// Measures the delete label once and spreads the leftover row width over 120
				// steps. For example, on a 1080 px screen at 3 px per dip with a 150 px label,
				// (1080 - 210 - 120 - 150) / 120 = 5 px per step, which is passed to the player
				// plugin.
				if(!mCalculatedMinWidth){
					mCalculatedMinWidth = true;
					tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int inc = (XApplication.getScreenWidth() - WUtils.dipToPixel(70) - WUtils.dipToPixel(40) 
							- tv.getMeasuredWidth())/120;
					mPlayVoiceActivityPlugin.setTextViewWidthIncrement(inc);
				}
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			
			EditText et = (EditText) holder.findView(R.id.et);
			// Watchers are removed while the reused EditText is filled from the item and added
			// back afterwards, so loading a row's text does not fire this item's watchers.
			WUtils.removeTextWatchers(et, item.mEditTextWatchers);
			InfoItemAdapter.setInfoItemInfo(item, et);
			WUtils.addTextWatchers(et, item.mEditTextWatchers);
			
			VoiceInfo vi = getVoiceInfo(item.mFindResult);
			// With no clip, the press-to-talk control shows; with a clip, the player view shows
			// its path and seconds instead.
			if(vi == null){
				holder.show(R.id.viewPressTalk);
				holder.hide(R.id.view);
			}else{
				holder.hide(R.id.viewPressTalk);
				holder.show(R.id.view);
				View viewVoice = holder.findView(R.id.viewVoice);
				mPlayVoiceActivityPlugin.updateUI(viewVoice, vi.path, vi.second);
			}
			return convertView;
		}
	}
	
	/**
	 * Per-item hub: recorder callbacks, text changes, delete clicks and the activity's upload,
	 * HTTP value, empty, change and cancel-dialog checks all read or write the DataContext stored
	 * under this item's id.
	 */
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> 
				implements TextWatcher,RecordViewHelper.OnRecordListener,
				UploadFileSubmitIntercepter.UploadFilePluginEx,FillActivity.InfoItemEmptyCheckPlugin,
				FillActivity.CheckFillChangePlugin,
				FillActivity.CheckShowCancelFillDialogPlugin,FillActivity.FillDataContextHttpValueProvider,
				View.OnClickListener{
		
		XUploadFileHelper mUploadHelper;
		RecordViewHelper mHelper = new RecordViewHelper();
		
		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			mHelper.setOnRecordListener(this);
			// The cancel handler never reports a cancel, so moving the finger during a recording
			// does not abort it.
			mHelper.setDelayHandleDown(true)
				.setCancelHandler(new RecordViewHelper.CancelHandler() {
				@Override
				public boolean isCancel(MotionEvent ev, View touchView, View tipView) {
					return false;
				}
			})
			.setImageTalkResIds(R.drawable.case_image_talkstart_1, R.drawable.case_image_talkstart_2,
									R.drawable.case_image_talkstart_3, R.drawable.case_image_talkstart_4, 
									R.drawable.case_image_talkstart_5);
			
			// The upload helper from the activity's intercepter is used later to map local clip
			// paths to uploaded URLs.
			mUploadHelper = UploadFileSubmitIntercepter.register(activity).getUploadHelper();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			mHelper.onDestroy();
			// All rows share the TempVoice folder, so the activity tag lets only the first plugin
			// destroyed schedule the folder's deletion on a background thread.
			if(mActivity.getTag("deleteVoiceFolder") == null){
				mActivity.setTag("deleteVoiceFolder", true);
				XApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						FileHelper.deleteFolder(getVoiceTempFolderPath());
					}
				});
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// The recording limit is a static value shared by every recorder: two minutes while
			// this screen is resumed, set back to one minute when it pauses.
			AsyncMediaRecorder.TIME_RECORD_MAX = 2 * 60 * 1000;
			mHelper.onResume();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			AsyncMediaRecorder.TIME_RECORD_MAX = 60 * 1000;
			mHelper.onPause();
		}

		@Override
		public void onBuildFillHttpValue(String itemId,final DataContext result,Propertys propertys) {
			// The text is sent under the item id; the clip is added only when it has a non-empty
			// path.
			propertys.put(getId(),result.getId());
			
			VoiceInfo vi = getVoiceInfo(result);
			if(vi != null && !TextUtils.isEmpty(vi.path)){
				JSONObject jo = new JSONObject();
				try {
					// A path starting with http is already remote and is sent unchanged. An
					// offline build copies the local file into the draft folder and sends that
					// copy's path. Otherwise the URL comes from the upload helper.
					if(vi.path.startsWith("http")){
						jo.put("url", vi.path);
					}else{
						if(mActivity.isBuildingOffline()){
							String draftPath = generateVoiceDraftPath();
							FileHelper.copyFile(draftPath, vi.path);
							jo.put("url", draftPath);
						}else{
							jo.put("url", mUploadHelper.getUrl(vi.path));
						}
					}
					jo.put("time", vi.second);
					propertys.put(mVoiceHttpKey, jo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		public String generateVoiceDraftPath(){
			// The draft file name is the item id plus .amr, so each item has one fixed clip path
			// per draft.
			return DraftManager.getDraftFolder(mActivity.getBuildingDraftClass(), mActivity.getBuildingDraftId())
					+File.separator+getId()+".amr";
		}

		@Override
		public Collection<XUploadFileHelper.FileInfo> getUploadFiles() {
			// Returns null rather than an empty collection when there is no clip; a clip is listed
			// with the type voice.
			final VoiceInfo vi = getVoiceInfo(mActivity.getDataContext(getId()));
			Collection<XUploadFileHelper.FileInfo> collection = null;
			if(vi != null){
				collection = new ArrayList<XUploadFileHelper.FileInfo>();
				collection.add(new XUploadFileHelper.FileInfo(vi.path,"voice"));
			}
			return collection;
		}
		

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The text is stored untrimmed, and any clip already held in the context is kept.
			String text = s.toString();
			DataContext dc = mActivity.getDataContext(getId());
			if(dc == null){
				dc = new DataContext("");
			}
			dc.id = text;
			dc.showString = text;
			mActivity.setDataContext(getId(), dc);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
		@Override
		public boolean onRecordCheck() {
			return true;
		}

		@Override
		public void onRecordStarted() {
		}

		@Override
		public void onRecordEnded(String strRecordPath) {
			DataContext dc = mActivity.getDataContext(getId());
			if(dc == null){
				dc = new DataContext("");
			}
			
			// The recorder's file is copied to a random name in the temp folder so each clip gets
			// its own path. The duration is parsed from the copy in milliseconds and truncated to
			// whole seconds, so 4500 ms becomes 4.
			String path = getVoiceTempFolderPath()+UUID.randomUUID().toString()+".amr";
			FileHelper.copyFile(path, strRecordPath);
			dc.object = new VoiceInfo(path, (int)AmrParse.parseDuration(path)/1000);
			mActivity.setDataContextFromChoose(getId(), dc);
		}
		
		public String getVoiceTempFolderPath(){
			return SystemUtils.getExternalCachePath(mActivity) + File.separator 
					+ "TempVoice" + File.separator;
		}

		@Override
		public void onRecordFailed() {
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Deleting removes only the clip and keeps the text; playback is stopped before the
			// row is updated.
			if(id == R.id.tvDelete){
				DataContext dc = mActivity.getDataContext(getId());
				if(dc == null){
					dc = new DataContext("");
				}
				dc.object = null;
				mPlayVoiceActivityPlugin.stopPlay();
				mActivity.setDataContextFromChoose(getId(), dc);
			}
		}

		@Override
		public boolean onCheckShowCancelFillDialog() {
			// The cancel dialog is wanted whenever this item is not empty.
			return !mActivity.checkEmpty(getId());
		}

		@Override
		public boolean onCheckEmpty(FillActivity activity,DataContext fr) {
			// The item is empty when there is no context, or when the text is blank and there is
			// no clip; any text makes it non-empty.
			if(fr != null){
				if(TextUtils.isEmpty(fr.getId())){
					return getVoiceInfo(fr) == null;
				}else{
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean onCheckFillChange() {
			// The item counts as changed when its context has text or a clip; a missing context
			// counts as unchanged.
			DataContext dc = mActivity.getDataContext(getId());
			if(dc == null){
				return false;
			}
			if(!TextUtils.isEmpty(dc.getId())){
				return true;
			}
			return getVoiceInfo(dc) != null;
		}
	}
	
	/**
	 * Serializable clip record. The annotations map path to url and second to time when reading
	 * JSON, which matches the keys written in onBuildFillHttpValue.
	 */
	private static class VoiceInfo implements Serializable{
		
		private static final long serialVersionUID = 1L;
		@JsonAnnotation(jsonKey = "url")
		String path;
		@JsonAnnotation(jsonKey = "time")
		int second;
		
		public VoiceInfo(){}
		public VoiceInfo(String path,int second){
			this.path = path;
			this.second = second;
		}
	}
}
