/*
 * A form field that pairs free text with an optional recorded voice clip and a dismissible line of
 * auto-filled location and type. setSimpleValuesDataContextCreator turns saved properties into a
 * DataContext: the text goes in its id and show string, and a VoiceInfoWithLocation goes in its
 * object. onBuildFillItem wires a view provider and a FillActivityPlugin into the FillActivity.
 * The plugin reacts to typing, recording and the delete or close clicks by updating that same
 * DataContext, stored under getId(), and it writes the values back into Propertys when the form is
 * built. The voice file is either referenced by URL, copied into the draft folder, or mapped to an
 * upload URL.
 */
package com.garbenor.waiqing.xunfang.ui.xftask;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.UploadFileSubmitIntercepter;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.view.GraySeperatorViewProviderWrapper;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.json.JSONObject;

public class EditAndVoiceFieldsItemWithAutoLocation extends FieldsItem{
	
	/**
	 * One playback plugin per activity, found through an activity tag keyed by its class name, so
	 * every voice item on the form shares a single player.
	 */
	private SimplePlayVoiceActivityPlugin mPlayVoiceActivityPlugin;
	/**
	 * Property key for the voice JSON object holding "url" and "time"; it is also the tag on the
	 * file returned for upload.
	 */
	private String mVoiceHttpKey = "voice";
	/**
	 * Seeded from the "calculateMinWidth" activity tag and set true after the first inflation, so
	 * the width increment is computed at most once per item.
	 */
	private boolean mCalculatedMinWidth;
	
	public EditAndVoiceFieldsItemWithAutoLocation(String id) {
		super(id);
	}
	
	/**
	 * Returns this so the call can be chained after construction.
	 */
	public EditAndVoiceFieldsItemWithAutoLocation setSimpleValuesDataContextCreator(){
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			
			@Override
			public DataContext createDataContext(Propertys propertys) {
				String content = propertys.getStringValue(getId());
				DataContext dc = new DataContext(content,content);
				JSONObject jo = propertys.getJSONObject(mVoiceHttpKey);
				if(jo != null){
					try {
						// Parse errors and records with an empty path both fall through to the
						// blank VoiceInfoWithLocation created below.
						VoiceInfoWithLocation vi = JsonParseUtils.buildObject(VoiceInfoWithLocation.class, jo);
						if(!TextUtils.isEmpty(vi.path)){
							dc.object = vi;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Guarantees the object is a VoiceInfoWithLocation, which the two casts that
				// follow rely on; the auto fields are read even when no voice was saved.
				if(dc.object == null){
					dc.object = new VoiceInfoWithLocation();
				}
				((VoiceInfoWithLocation)dc.object).autoContentLocation = propertys.getStringValue("autoContentLocation");
				((VoiceInfoWithLocation)dc.object).autoContentType = propertys.getStringValue("autoContentType");
				return dc;
			}
		});
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity,InfoItemAdapter adapter) {
		// A new plugin per build; its RecordViewHelper and the plugin itself (as click listener
		// and text watcher) are handed to the view provider.
		FillActivityPlugin ap = new FillActivityPlugin();
		mPlayVoiceActivityPlugin = (SimplePlayVoiceActivityPlugin) activity.getTag(SimplePlayVoiceActivityPlugin.class.getName());
		if(mPlayVoiceActivityPlugin == null){
			mPlayVoiceActivityPlugin = new SimplePlayVoiceActivityPlugin();
			activity.registerPlugin(mPlayVoiceActivityPlugin);
			activity.setTag(SimplePlayVoiceActivityPlugin.class.getName(), mPlayVoiceActivityPlugin);
		}
		mCalculatedMinWidth = activity.getTag("calculateMinWidth") != null;
		new FillActivity.FillItemBuilder(buildFillInfoItem(activity.getItemUIType())
				.viewProvider(new GraySeperatorViewProviderWrapper(
						new EditAndVoiceViewProvider(activity, ap.mHelper, ap)))
				.addEditTextWatcher(ap),
				getFillInfoBuilder())
			.build(adapter,activity);
		activity.addIgoneDraftId(getId());
		// Binds the plugin to this item's id, so its fill-item interfaces apply to this field.
		activity.registerIdPlugin(getId(), ap);
	}

	private class EditAndVoiceViewProvider implements InfoItemAdapter.FillItemViewProvider{
		
		private FillActivity mActivity;
		private RecordViewHelper mHelper;
		private View.OnClickListener mListener;

		public EditAndVoiceViewProvider(FillActivity activity,
				RecordViewHelper helper,View.OnClickListener listener) {
			super();
			mActivity = activity;
			mHelper = helper;
			mListener = listener;
		}

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent,InfoItemAdapter adapter) {
			// One-time setup of an inflated row: the record button, the click listeners and the
			// edit text registration; recycled rows skip this.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_fields_edit_and_voice_autolocation);
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				mHelper.onCreate(holder.findView(R.id.viewPressTalk));
				TextView tv = (TextView) holder.findView(R.id.tvDelete);
				tv.setOnClickListener(mListener);
				holder.findView(R.id.viewAuto).setOnClickListener(mListener);
				EditText et = (EditText) holder.findView(R.id.et);
				et.setVerticalScrollBarEnabled(true);
				mActivity.getEditTextInListViewHelper().manageEditText(et);
				mActivity.registerEditTextForClickOutSideHideIMM(et);
				if(!mCalculatedMinWidth){
					mCalculatedMinWidth = true;
					// Both specs are 0, which is UNSPECIFIED mode, so tv reports its natural
					// width.
					tv.measure(
							View.MeasureSpec.makeMeasureSpec(0, 0),
							View.MeasureSpec.makeMeasureSpec(0, 0));
					// Example: screen 1080 px, density 3 (70 dp = 210 px, 40 dp = 120 px), delete
					// label 90 px gives (1080-210-120-90)/120 = 5.
					int inc = (XApplication.getScreenWidth() - WUtils.dipToPixel(70) - WUtils.dipToPixel(40) - tv.getMeasuredWidth()) / 120;
					mPlayVoiceActivityPlugin.setTextViewWidthIncrement(inc);
				}
				holder.findView(R.id.viewAutoClose).setOnClickListener(mListener);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			EditText et = (EditText) holder.findView(R.id.et);
			// Watchers are detached while the recycled EditText gets this item's text, so the
			// setText does not fire onTextChanged into the DataContext, and are then re-attached.
			WUtils.removeTextWatchers(et, item.mEditTextWatchers);
			InfoItemAdapter.setInfoItemInfo(item, et);
			WUtils.addTextWatchers(et, item.mEditTextWatchers);
			// With no voice info, only the record button shows. With an empty path the record
			// button shows in place of the player. The auto row shows when either the location or
			// the type is non-empty.
			VoiceInfoWithLocation vi = getVoiceInfo(item.mFindResult);
			if(vi == null){
				holder.show(R.id.viewPressTalk);
				holder.hide(R.id.view);
				holder.hide(R.id.viewAuto);
			}else{
				if(TextUtils.isEmpty(vi.path)){
					holder.show(R.id.viewPressTalk);
					holder.hide(R.id.view);
				}else{
					holder.hide(R.id.viewPressTalk);
					holder.show(R.id.view);
					View viewVoice = holder.findView(R.id.viewVoice);
					mPlayVoiceActivityPlugin.updateUI(viewVoice, vi.path, vi.second);
				}
				if(TextUtils.isEmpty(vi.autoContentLocation)
						&& TextUtils.isEmpty(vi.autoContentType)){
					holder.hide(R.id.viewAuto);
				}else{
					holder.show(R.id.viewAuto);
					holder.setText(R.id.viewAutoContent, vi.buildContent());
				}
			}
			return convertView;
		}
		
	}
	
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> implements TextWatcher,RecordViewHelper.OnRecordListener,
		UploadFileSubmitIntercepter.UploadFilePluginEx,FillActivity.InfoItemEmptyCheckPlugin,
		FillActivity.CheckFillChangePlugin,
		FillActivity.CheckShowCancelFillDialogPlugin,
		FillActivity.FillDataContextHttpValueProvider,
		View.OnClickListener{
		
		/**
		 * Shared with the view provider, which attaches it to the press-to-talk view.
		 */
		RecordViewHelper mHelper = new RecordViewHelper();
		
		XUploadFileHelper mUploadHelper;
		
		@Override
		protected void onAttachActivity(FillActivity activity) {
			super.onAttachActivity(activity);
			mHelper.setOnRecordListener(this);
			// The cancel handler always returns false, so no touch gesture cancels a recording in
			// progress.
			mHelper.setDelayHandleDown(true)
				.setCancelHandler(new RecordViewHelper.CancelHandler() {
					@Override
					public boolean isCancel(MotionEvent ev, View touchView, View tipView) {
						return false;
					}
				})
				.setImageTalkResIds(R.drawable.case_image_talkstart_1,
						R.drawable.case_image_talkstart_2,
						R.drawable.case_image_talkstart_3,
						R.drawable.case_image_talkstart_4,
						R.drawable.case_image_talkstart_5);
			// Used when building request values to turn a local voice path into its upload URL.
			mUploadHelper = UploadFileSubmitIntercepter.register(activity).getUploadHelper();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			mHelper.onDestroy();
			// Several items share one temp folder, so the tag lets only the first destroyed plugin
			// delete it, on a background thread.
			if(mActivity.getTag("deleteVoiceFolder") == null){
				mActivity.setTag("deleteVoiceFolder", true);
				XApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						FileHelper.deleteFolder(getVoiceTempFolderPath());
					}
				});
			}
			// Clears the flag in case the activity is destroyed mid-recording.
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// A static setting shared by every recorder: 120 s while this activity is resumed,
			// reset to 60 s on pause.
			AsyncMediaRecorder.TIME_RECORD_MAX = 120000;
			mHelper.onResume();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			AsyncMediaRecorder.TIME_RECORD_MAX = 60000;
			mHelper.onPause();
		}
		
		@Override
		public void onBuildFillHttpValue(String itemId, DataContext result,Propertys propertys) {
			VoiceInfoWithLocation vi = getVoiceInfo(result);
			if(vi != null){
				propertys.put("autoContentLocation", vi.autoContentLocation);
				propertys.put("autoContentType", vi.autoContentType);
			}
			// Example: location "Gate", type "Fire", text "smoke" gives "Gate" + full-width comma
			// + "Fire" + full-width full stop + "smoke". Offline builds and a missing voice object
			// store the text alone.
			StringBuilder sb = new StringBuilder(vi == null || mActivity.isBuildingOffline() ? "" : vi.buildContent());
			if(sb.length() > 0){
				sb.append("。");
			}
			sb.append(result.getId());
			propertys.put(getId(), sb.toString());
			if(vi != null && !TextUtils.isEmpty(vi.path)){
				JSONObject jo = new JSONObject();
				try {
					// An http path is already remote. Offline builds copy the file into the draft
					// folder; otherwise the upload helper supplies the URL for the local file.
					if(vi.path.startsWith("http")){
						jo.put("url", vi.path);
					}else{
						
						if(mActivity.isBuildingOffline()){
							// One file per item id per draft, so rebuilding the same draft
							// overwrites it.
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
			return DraftManager.getDraftFolder(mActivity.getBuildingDraftClass(),
					mActivity.getBuildingDraftId())
					+File.separator+getId()+".amr";
		}
		
		@Override
		public Collection<XUploadFileHelper.FileInfo> getUploadFiles() {
			Collection<XUploadFileHelper.FileInfo> collection = null;
			DataContext dc = mActivity.getDataContext(getId());
			VoiceInfoWithLocation vi = getVoiceInfo(dc);
			if(vi != null && !TextUtils.isEmpty(vi.path)){
				collection = new ArrayList<XUploadFileHelper.FileInfo>();
				collection.add(new XUploadFileHelper.FileInfo(vi.path, mVoiceHttpKey));
			}
			return collection;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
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
			// Keeps the screen on while recording; the flag is cleared on end, failure and
			// destroy.
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		@Override
		public void onRecordEnded(String strRecordPath) {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			DataContext dc = mActivity.getDataContext(getId());
			if(dc == null){
				dc = new DataContext("");
			}
			// A random name in the temp folder keeps the next recording from overwriting this one.
			String path = getVoiceTempFolderPath()+UUID.randomUUID().toString()+".amr";
			FileHelper.copyFile(path, strRecordPath);
			if(dc.object != null && dc.object instanceof VoiceInfoWithLocation){
				VoiceInfoWithLocation vi = (VoiceInfoWithLocation) dc.object;
				vi.path = path;
				// The int cast comes before the division, so milliseconds are truncated to whole
				// seconds: 2500 ms gives 2.
				vi.second = (int) (AmrParse.parseDuration(path))/1000;
			}else{
				dc.object = new VoiceInfoWithLocation(path, (int) (AmrParse.parseDuration(path))/1000);
			}
			mActivity.setDataContextFromChoose(getId(), dc);
		}
		
		public String getVoiceTempFolderPath(){
			return SystemUtils.getExternalCachePath(mActivity)+File.separator+"TempVoice"+File.separator;
		}
		
		@Override
		public void onRecordFailed() {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		@Override
		public void onClick(View v) {
			// Delete clears only the path and duration, keeping the object and its auto fields,
			// and stops any playback first.
			if(v.getId() == R.id.tvDelete){
				DataContext dc = mActivity.getDataContext(getId());
				if(dc == null){
					dc = new DataContext("");
				}
				if(dc.object != null && dc.object instanceof VoiceInfoWithLocation){
					VoiceInfoWithLocation vi = (VoiceInfoWithLocation) dc.object;
					vi.path = "";
					vi.second = 0;
				}
				mPlayVoiceActivityPlugin.stopPlay();
				mActivity.setDataContextFromChoose(getId(), dc);
			}else if(v.getId() == R.id.viewAutoClose){
				DataContext dc = mActivity.getDataContext(getId());
				if(dc == null){
					dc = new DataContext("");
				}
				VoiceInfoWithLocation vi = getVoiceInfo(dc);
				if(vi != null){
					vi.autoContentLocation = null;
					vi.autoContentType = null;
				}
				mActivity.setDataContextUpdateUI(getId(), dc);
			}
		}

		@Override
		public boolean onCheckShowCancelFillDialog() {
			// The cancel dialog is shown only when the field holds text or a voice path.
			return !mActivity.checkEmpty(getId());
		}

		@Override
		public boolean onCheckEmpty(FillActivity activity, DataContext dataContext) {
			if(dataContext == null){
				return true;
			}
			if(TextUtils.isEmpty(dataContext.getId())){
				VoiceInfoWithLocation info = getVoiceInfo(dataContext);
				if(info != null && !TextUtils.isEmpty(info.path)){
					return false;
				}
			}else{
				return false;
			}
			return true;
		}

		@Override
		public boolean onCheckFillChange() {
			DataContext dc = mActivity.getDataContext(getId());
			if(dc == null){
				return false;
			}
			if(!TextUtils.isEmpty(dc.getId())){
				return true;
			}
			VoiceInfoWithLocation vi = getVoiceInfo(dc);
			if(vi != null){
				return true;
			}
			return false;
		}
		
	}
	
	public VoiceInfoWithLocation getVoiceInfo(DataContext dc){
		// Returns the object only when it is a VoiceInfoWithLocation; otherwise returns null.
		return dc == null || dc.object == null || !(dc.object instanceof VoiceInfoWithLocation) ? null : (VoiceInfoWithLocation) dc.object;
	}
	
	/**
	 * Serializable voice record. path and second map to the JSON keys "url" and "time" through the
	 * annotations, while the two auto fields are read and written as separate properties.
	 */
	public static class VoiceInfoWithLocation implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public VoiceInfoWithLocation() {
			
		}
		
		public VoiceInfoWithLocation(String path, int second) {
			super();
			this.path = path;
			this.second = second;
		}

		@JsonAnnotation(jsonKey="url")
		public String path;
		@JsonAnnotation(jsonKey="time")
		public int second;
		
		public String autoContentLocation;
		public String autoContentType;
		
		/**
		 * Joins the non-empty parts with a full-width comma. Location "Gate" and type "Fire" give
		 * "Gate" + comma + "Fire"; a single part comes back alone and no parts give "".
		 */
		public String buildContent(){
			StringBuilder sb = new StringBuilder();
			if(!TextUtils.isEmpty(autoContentLocation)){
				sb.append(autoContentLocation);
			}
			if(!TextUtils.isEmpty(autoContentType)){
				if(sb.length() > 0){
					sb.append("，");
				}
				sb.append(autoContentType);
			}
			return sb.toString();
		}
	}
}
