/*
 * Shows the pictures of one album folder in a grid four cells wide, and lets the user pick one
 * picture, pick several up to a cap, or browse, delete and share them. onCreate builds the adapter
 * plugin, registers a runner that lists the folder newest first, and pushes the load event. When
 * that event ends, the adapter's items are replaced. The static mMode, set by a launchForResult
 * overload, decides which click plugins are registered; in multi mode one ChoosePictureAdapter
 * instance is shared by the selection, title-button and tab-bar plugins. Chosen paths go back as
 * result extras, or by starting the class named in EXTRA_LUNCNACTIVITY.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.bmp.XImageViewAware;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.XFEventCode;
import com.garbenor.waiqing_xunfang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本类类描述:相册类
 */
public class AlbumActivity extends PullToRefreshTabButtonActivity {
	/**
	 * Intent key for the selection cap; 0 or less, including the -1 used when it is absent, builds
	 * the grid in browse mode with no check marks and no camera tile.
	 */
	public final static String EXTRA_MAXSELECT = "maxselect";
	/**
	 * Intent key naming an activity class; when it is set, the chosen paths are delivered by
	 * starting that class with the result intent instead of through setResult.
	 */
	public final static String EXTRA_LUNCNACTIVITY = "lunchactivityclass";
	public final static String EXTRA_EXPORT_PICS = "exportpics";
	public final static String EXTRA_EXPORT_PIC = "exportpic";
	public final static String EXTRA_IMPORT_PICS = "importpics";
	/**
	 * Intent key; when true, a camera photo handled in onActivityResult completes the selection at
	 * once, as if the title right button were pressed.
	 */
	public final static String EXTRA_DIRECT_RESULT = "directresult";
	/**
	 * Static and shared by every instance, so a launchForResult overload must set it before the
	 * activity is created. onCreate reads it to choose the click plugins, and ChoosePictureAdapter
	 * reads it to skip its ordered selection list in single mode.
	 */
	public static Mode mMode = Mode.getDefault();
	AlbumAdapterActivityPlugin albumaAdapterPlugin;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The plugin is built before super.onCreate so that onCreateAdapter, which dereferences
		// it, finds it set whenever the base class calls it.
		int mMaxChooseCount = getIntent().getIntExtra(EXTRA_MAXSELECT, -1);
		albumaAdapterPlugin = new AlbumAdapterActivityPlugin(mMaxChooseCount,XFEventCode.Event_Load_Album);
		super.onCreate(savedInstanceState);	
		mEventManager.registerEventRunner(XFEventCode.Event_Load_Album, new GetRunner());
		
		disableRefresh();
		registerPlugin(new AlbumPlug());
		registerPlugin(albumaAdapterPlugin);
		
		// Single mode registers only the plugin that returns the tapped path. Otherwise the
		// selection, title-button and tab-bar plugins all receive the same adapter instance.
		if(mMode == Mode.SINLE){
			registerPlugin(new SimpleGridItemClickedPlugin());
		}else{
			registerPlugin(new TitleRightButtonClickPlugin(mMaxChooseCount > 0,albumaAdapterPlugin.mPictureAdapter));
			registerPlugin(new GridItemClickedPlugin(mMaxChooseCount,albumaAdapterPlugin.mPictureAdapter,mMaxChooseCount > 0));
			registerPlugin(new TabButtonPlugin(albumaAdapterPlugin.mPictureAdapter));
		}
		
		// Starts the folder scan in GetRunner; its result reaches the adapter through
		// AlbumAdapterActivityPlugin.onActivityEventEnd.
		pushEvent(XFEventCode.Event_Load_Album);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.xunfang_album;
	}
	
	public static void launchForResult(Activity act, int max, int resultCode, ArrayList<String> importpic) {
		launchForResult(act, max,resultCode,importpic,false);
	}
	
	/**
	 * Resets the static mode to the default before starting, because a previous single-pick launch
	 * leaves it set to SINLE. A non-null importpic list is preselected once the adapter plugin
	 * attaches.
	 */
	public static void launchForResult(Activity act, int max, int resultCode, ArrayList<String> importpic,boolean direcetResult) {
		mMode = Mode.getDefault();
		Intent it = new Intent(act, AlbumActivity.class);
		it.putExtra(EXTRA_MAXSELECT, max);
		it.putExtra(EXTRA_DIRECT_RESULT, direcetResult);
		if(importpic != null)
			it.putStringArrayListExtra(EXTRA_IMPORT_PICS, importpic);
		
		act.startActivityForResult(it, resultCode);
	}
	
	/**
	 * Single-pick launch: no cap extra is set, so the adapter is built without check marks and a
	 * tap returns the path under EXTRA_EXPORT_PIC.
	 */
	public static void launchForResult(Activity act, int resultCode) {
		mMode = Mode.SINLE;
		Intent it = new Intent(act, AlbumActivity.class);
		act.startActivityForResult(it, resultCode);
	}

	@Override
	public ListAdapter onCreateAdapter() {	
		// Wraps the picture adapter into rows of 4 cells with 2dp gaps on both axes; cell taps
		// come back to onGridItemClicked on this activity.
		GridAdapterWrapper gaw= new GridAdapterWrapper(albumaAdapterPlugin.mPictureAdapter, 4)
				.setGridLayoutId(R.layout.xunfang_album_adapter_gridwrapper)
				.setOnGridItemClickListener(this);
		int space = SystemUtils.dipToPixel(this, 2);
		gaw.setVerticalSpace(space);
		gaw.setHorizontalSpace(space);
		return gaw;
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		// Forwards the tap to every registered OnGridItemClickedPlugin. In multi mode both
		// GridItemClickedPlugin and TabButtonPlugin receive it, and the latter re-reads the
		// selection size to enable its buttons.
		for(OnGridItemClickedPlugin ap:getPlugins(OnGridItemClickedPlugin.class)){
			ap.onGridItemClicked(gaw, v, position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 10002 is handled here; its data carries the new paths as a serializable
		// list under "data".
		if(requestCode == 10002 && resultCode == RESULT_OK){
			ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra("data");	
			
			int maxselect = getIntent().getIntExtra(EXTRA_MAXSELECT, -1);
			int hasselect = albumaAdapterPlugin.mPictureAdapter.getAllSelectItem().size();
			int result = paths.size();
			// Fills only the free slots under the cap, taking paths from the end of the list
			// backwards. Example: maxselect 5, 3 selected, 4 returned paths p0..p3, so count is 2
			// and p3 then p2 are added. With no cap, nothing is preselected.
			if(maxselect > 0 && hasselect < maxselect){
				int count = maxselect - hasselect;
				for(int n = 0 ; n < count ; n++){
					if(result > n){
						String path = paths.get(paths.size() - 1 -  n);
						if(!TextUtils.isEmpty(path))
							albumaAdapterPlugin.mPictureAdapter.addSelectItem(path);
					}
				}
			}
			
			// Rescans the folder without a progress indicator so the new photo shows in the grid.
			pushEventNoProgress(XFEventCode.Event_Load_Album);
			if(getIntent().getBooleanExtra(EXTRA_DIRECT_RESULT, false)){
				onTitleRightButtonClicked(null);
			}
		}
	}
	
	/**
	 * Owns the shared ChoosePictureAdapter. It picks the variant with a leading camera tile when a
	 * cap is set, preselects imported paths on attach, fills the adapter from the load event's
	 * result, and shows or hides the no-result view as the item count changes.
	 */
	private static class AlbumAdapterActivityPlugin extends ActivityPlugin<PullToRefreshActivity> implements BaseActivity.OnActivityEventEndPlugin,SetBaseAdapter.ItemObserver{

		final int getAlbumEventCode;
		
		private int maxChooseCount;
		ChoosePictureAdapter mPictureAdapter;
		
		public AlbumAdapterActivityPlugin(int mMaxChooseCount,int getAlbumEventCode) {
			this.getAlbumEventCode = getAlbumEventCode;
			maxChooseCount = mMaxChooseCount;
			boolean ischoosemode = maxChooseCount > 0;
			if(ischoosemode)
				mPictureAdapter = new ChoosePictureAdapterWithAdd(ischoosemode);
			else
				mPictureAdapter = new ChoosePictureAdapter(ischoosemode);
			mPictureAdapter.setMultiSelectMode();
			mPictureAdapter.registerItemObserver(this);
		}
		
		@Override
		protected void onAttachActivity(PullToRefreshActivity activity) {
			super.onAttachActivity(activity);
			// The cap is read from the intent only here, because the adapter is built in the
			// constructor before any activity is attached.
			mPictureAdapter.setMaxSelect(activity);
			
			if(mActivity.getIntent().hasExtra(EXTRA_IMPORT_PICS)){
				ArrayList<String> importpics = mActivity.getIntent().getStringArrayListExtra(EXTRA_IMPORT_PICS);
				// addAllSelectItem inserts each item at the front, so reverse first to keep the original order
				java.util.Collections.reverse(importpics);
				mPictureAdapter.addAllSelectItem(importpics);
			}
		}
		
		@Override
		public void onActivityEventEnd(Event event) {
			int code = event.getEventCode();
			// Only the album load event is handled; the List return parameter added by GetRunner
			// replaces all adapter items, and a missing one leaves them unchanged.
			if(getAlbumEventCode == code){
				ArrayList<String> pics = (ArrayList<String>) event.findReturnParam(List.class);
				if(pics != null)
					mPictureAdapter.replaceAll(pics);
			}
		}
		
		@Override
		public void onItemCountChanged(SetBaseAdapter<?> adapter) {
			// Empty means no real pictures: a count of 0 for the plain adapter, or 1 for the
			// variant whose count always includes the camera tile.
			if((adapter.getCount() == 0 && !(adapter instanceof ChoosePictureAdapterWithAdd))
					|| (adapter.getCount() == 1 && adapter instanceof ChoosePictureAdapterWithAdd))
			{
				((PullToRefreshActivity)mActivity).getPullToRefreshPlugin().showNoResultView();
				mActivity.setNoResultTextId(R.string.xunfang_album_nodata);
			}else{
				((PullToRefreshActivity)mActivity).getPullToRefreshPlugin().hideNoResultView();
			}
		}
	}
	
	/**
	 * Grid adapter of file paths that keeps its own ordered list of selected paths, newest first,
	 * alongside the base class's selection, so the cap can drop the oldest pick.
	 */
	static class ChoosePictureAdapter extends SetBaseAdapter<String> {
		protected List<String> mListSelectObject = new ArrayList<String>();
		/**
		 * 0 or less means no cap; setMaxSelect fills it from the intent.
		 */
		protected int mMaxSelect = 0;
		/**
		 * Thumbnails are cached in memory only, sampled down and decoded as RGB_565, with the
		 * add-photo drawable shown while loading, for an empty URI and on failure.
		 */
		protected DisplayImageOptions mDisplayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.showImageOnLoading(com.garbenor.waiqing.ui.daka.R.drawable.default_add_photo)
		.showImageForEmptyUri(com.garbenor.waiqing.ui.daka.R.drawable.default_add_photo)
		.showImageOnFail(com.garbenor.waiqing.ui.daka.R.drawable.default_add_photo)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new SimpleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		/**
		 * When false the check mark is hidden; TitleRightButtonClickPlugin toggles it in browse
		 * mode.
		 */
		protected boolean ischooseMode = false;
		
		public ChoosePictureAdapter(boolean ischooseMode){
			super();
			this.ischooseMode = ischooseMode;
		}
		
		public void setMaxSelect(Activity activity){
			mMaxSelect = activity.getIntent().getIntExtra(EXTRA_MAXSELECT, -1);
		}
		
		public void setchooseMode(boolean ischooseMode) {
			this.ischooseMode = ischooseMode;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			
			if(convertView == null){
				// Views are reused, so both the thumbnail and the check mark are set below on
				// every call, and a recycled view shows no stale state.
				convertView = SystemUtils.inflate(parent.getContext(),com.garbenor.waiqing_core.R.layout.xlibrary_adapter_choosepicture);
			}
			
			ImageView ivPic = (ImageView) convertView.findViewById(com.garbenor.waiqing.ui.daka.R.id.ivPic);
			ImageView viewChoose = (ImageView) convertView.findViewById(com.garbenor.waiqing_core.R.id.ivChoose);
			
			final String file = (String) getItem(position);
			// Requests a square thumbnail one third of the screen width on each side.
			XApplication.getImageLoader().displayImage(file,new XImageViewAware(ivPic, XApplication.getScreenWidth()/3, XApplication.getScreenWidth()/3), mDisplayOptions, null);
			if(ischooseMode){
				viewChoose.setVisibility(View.VISIBLE);
			
				if(isSelected(file)){
						viewChoose.setImageResource(R.drawable.gen_btn_photo_checked);
					}else{
						viewChoose.setImageResource(R.drawable.gen_btn_photo_unchecked);
					}
			}else{
				viewChoose.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void addSelectItem(String item) {
			// The base class records the selection first; in single mode or for null, no ordered
			// list is kept.
			super.addSelectItem(item);
	
			if(mMode == Mode.SINLE || item == null)
				return;
			
			// The newest pick goes to index 0; while the list exceeds a positive mMaxSelect, the
			// last entry is removed and passed to removeItem. Example: cap 2 and [b, a] plus c
			// gives [c, b, a], then a is dropped, leaving [c, b].
			mListSelectObject.add(0,item);
			while(true){
				int size = mListSelectObject.size();
				if(mMaxSelect <= 0){
					break;
				}else{
					if(size <= mMaxSelect){
						break;
					}
				}
				
				if(size > 0)
					removeItem(mListSelectObject.remove(size - 1));
				else
					break;
			}
		}
	
		@Override
		public <T extends String> void addAllSelectItem(Collection<T> array) {
			super.addAllSelectItem(array);
			if(mMode == Mode.SINLE)
				return;
			for(String s : array){
				if(s == null || mListSelectObject.contains(s))
					continue;
				
				mListSelectObject.add(0,s);
				while(true){
					int size = mListSelectObject.size();
					if(mMaxSelect <= 0){
						break;
					}else{
						if(size <= mMaxSelect){
							break;
						}
					}
					
					if(size > 0)
						removeItem(mListSelectObject.remove(size - 1));
					else
						break;
				}
			}
		}
		
		@Override
		public void removeSelectItem(int pos) {
			// The path at pos is looked up in the adapter's item list and removed from the ordered
			// selection as well.
			super.removeSelectItem(pos);
			mListSelectObject.remove(mListObject.get(pos));
		}
		
		@Override
		public void removeSelectItem(String item) {
			super.removeSelectItem(item);
			mListSelectObject.remove(item);
		}
		
		@Override
		public void clearSelectItem() {
			super.clearSelectItem();
			mListSelectObject.clear();
		}
		
		@Override
		public Collection<String> getAllSelectItem() {
			// Returns the live ordered list itself; the share and done handlers wrap it in a new
			// ArrayList before passing it on.
			return mListSelectObject;
		}
	}
	
	/**
	 * Adds a camera tile at position 0. The count is one more than the number of pictures, getItem
	 * shifts every other index down by one, and it returns null for the tile, which
	 * GridItemClickedPlugin treats as a request to start the camera.
	 */
	private static class ChoosePictureAdapterWithAdd extends ChoosePictureAdapter{

		public ChoosePictureAdapterWithAdd(boolean ischooseMode) {
			super(ischooseMode);
		}
		
		@Override
		public int getCount() {
			return super.getCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : super.getItem(position - 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v;
			
			if(position == 0){
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(),com.garbenor.waiqing_core.R.layout.xlibrary_adapter_choosepicture);
				}
				
				ImageView ivPic = (ImageView) convertView.findViewById(com.garbenor.waiqing.ui.daka.R.id.ivPic);
				ImageView viewChoose = (ImageView) convertView.findViewById(com.garbenor.waiqing_core.R.id.ivChoose);
				// Cancels any pending thumbnail load on a recycled view, so a late image cannot
				// overwrite the camera icon.
				XApplication.getImageLoader().cancelDisplayTask(ivPic);
				ivPic.setImageResource(R.drawable.case_shot);
				viewChoose.setVisibility(View.GONE);
				
				v = convertView;
			}else{
				// The base getView calls getItem(position), which this class already shifts, so
				// the position is passed through unchanged.
				v = super.getView(position, convertView, parent);
			}
			return v;
		}
	}
	
	/**
	 * Runs the album load: lists every entry of the album folder, sorts by last-modified time and
	 * returns the absolute paths as a single ArrayList return parameter.
	 */
	static class GetRunner implements EventManager.OnEventRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			
			ArrayList<String> pics = new ArrayList<String>();
			
			File foler = new File(AlbumPlug.getAlbumFoler());
			List<File> files = Arrays.asList(foler.listFiles());
			// newest first
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					// Swapping the arguments sorts in descending order; for times 100 and 200, the
					// 200 file compares as smaller and is placed first.
					return Long.compare(rhs.lastModified(), lhs.lastModified());
				}
			});
			for(File f : files){
				pics.add(f.getAbsolutePath());
			}
			
			event.addReturnParam(pics);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Multi-mode tap handling. A null item, which is the camera tile, starts the camera through
	 * AlbumPlug. In select mode a path toggles its selection under the cap; otherwise it opens the
	 * photo viewer.
	 */
	private static class GridItemClickedPlugin extends ActivityPlugin<BaseActivity> implements OnGridItemClickedPlugin{

		private final int mMaxChooseCount;
		private final int requestCode = 10001;
		ChoosePictureAdapter mPictureAdapter;
		private boolean isSelectMode = true;
		
		public GridItemClickedPlugin(int maxChooseCount,ChoosePictureAdapter pictureAdapter,boolean isSelectMode) {
			mMaxChooseCount = maxChooseCount;
			mPictureAdapter = pictureAdapter;
			this.isSelectMode = isSelectMode;
		}
		
		public void setSelectMode(boolean isSelectMode) {
			this.isSelectMode = isSelectMode;
		}

		@Override
		public void onGridItemClicked(GridAdapterWrapper gaw, View v,int position) {
			if(gaw.getItem(position) == null){
				AlbumPlug albumPlug = WUtils.getSinglePlugin(mActivity, AlbumPlug.class);
				if(albumPlug!=null){
					albumPlug.launchCameraPhoto(false);
				}
			}else if(gaw.getItem(position) != null && gaw.getItem(position) instanceof String){
				String filePath = (String) gaw.getItem(position);
				if(isSelectMode){
					if(mPictureAdapter.isSelected(filePath)){
						mPictureAdapter.removeSelectItem(filePath);
					}else{
						// 0 or less skips the cap check.
						if(mMaxChooseCount > 0 && mPictureAdapter.getAllSelectItem().size() >= mMaxChooseCount){
							// Tapping an unselected path when the cap is already reached only
							// shows a toast naming the cap.
							mToastManager.show(mActivity.getString(com.garbenor.waiqing_core.R.string.toast_choose_pic_max_count, mMaxChooseCount));
						}else{
							mPictureAdapter.addSelectItem(filePath);
						}
					}
				}else{
					// Browse mode opens a viewer on the tapped path with the full item list; the
					// deletions it reports come back below under request 10001.
					MultipleMenuPhotoLookActivity.launchForResult(mActivity, filePath,(ArrayList<String>)mPictureAdapter.getAllItem(),requestCode);
				}
			}			
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Paths listed under "delete" are removed from disk first, then from the adapter in
			// one call.
			if(requestCode == this.requestCode && resultCode == RESULT_OK){
				ArrayList<String> mDeletePhotos = data.getStringArrayListExtra("delete");
				for(String item:mDeletePhotos){
					FileHelper.deleteFile(item);
				}
				mPictureAdapter.removeAllItem(mDeletePhotos);
			}
		}
	}

	
	/**
	 * Title-bar control. With a cap, the right button is a done button that returns the selection.
	 * Without one, it toggles between browse and select: the first press shows a cancel button in
	 * place of the back button and switches the click and tab plugins to select mode, and later
	 * presses select all items.
	 */
	private static class TitleRightButtonClickPlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.TitleRightButtonClickActivityPlugin,View.OnClickListener,SetBaseAdapter.ItemObserver{

		TextView rightButton,leftButton;
		final boolean ischooseMode;
		final ChoosePictureAdapter mPictureAdapter;
		View backButton;
		
		public TitleRightButtonClickPlugin(boolean ischooseMode,ChoosePictureAdapter pictureAdapter) {
			this.ischooseMode = ischooseMode;
			mPictureAdapter = pictureAdapter;
			mPictureAdapter.registerItemObserver(this);
		}
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			
			if(ischooseMode){
				rightButton = (TextView)activity.addTextButtonInTitleRight(com.garbenor.waiqing_core.R.string.complete);
			}else{
				rightButton = (TextView)activity.addTextButtonInTitleRight(com.garbenor.waiqing.ui.daka.R.string.select);
				// The cancel button is created as a right-style text button but added where the
				// back button sits, using the back button's layout params with the right button's
				// margin as its left margin. It stays hidden until select mode starts.
				leftButton = (TextView)activity.getBaseScreen().createTitleRightTextButton(com.garbenor.waiqing.ui.daka.R.string.cancel);
				activity.getBaseScreen().getViewTitle().addView(leftButton, activity.getBaseScreen().onCreateBackButtonLayoutParams());
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
				lp.leftMargin = activity.getBaseScreen().getTitleRightTextButtonRightMargin();
				leftButton.setLayoutParams(lp);
				backButton = activity.getButtonBack();
				leftButton.setVisibility(View.GONE);
				
				leftButton.setOnClickListener(this);
			}
		}
		
		@Override
		public void onItemCountChanged(SetBaseAdapter<?> adapter) {
			// Disables the right button when no real picture remains, using the same empty rule as
			// the no-result view.
			if((adapter.getCount() == 0 && !(adapter instanceof ChoosePictureAdapterWithAdd))
					|| (adapter.getCount() == 1 && adapter instanceof ChoosePictureAdapterWithAdd))
			{
				WUtils.setViewEnable(rightButton,false);
			}else{
				WUtils.setViewEnable(rightButton,true);
			}
		}
		
		@Override
		public void onHandleTitleRightButtonClick(View v) {
			
			// Done does nothing while nothing is selected; otherwise the paths are copied into
			// EXTRA_EXPORT_PICS and the screen finishes.
			if(ischooseMode){
				Collection<String> files = mPictureAdapter.getAllSelectItem();
				if(files!=null&&files.size()>0){
					Intent data = new Intent();
					data.putExtra(EXTRA_EXPORT_PICS, new ArrayList<String>(files));

					String activityname = mActivity.getIntent().getStringExtra(EXTRA_LUNCNACTIVITY);
					if(!TextUtils.isEmpty(activityname)){
						data.setClassName(mActivity, activityname);
						mActivity.startActivity(data);
					}else
						mActivity.setResult(RESULT_OK, data);
					mActivity.finish();
				}
			}else{
				// The cancel button's visibility serves as the select-mode flag.
				if(leftButton.getVisibility() != View.VISIBLE)
					onStartSelect();
				else
					selectAll();
			}
		}
		
		@Override
		public void onClick(View v) {
			if(v == leftButton){
				onCancleSelect();
			}
		}
		
		private void selectAll(){
			// Every item is passed in; addAllSelectItem skips paths already selected, and no cap
			// applies because this branch only exists when no cap is set.
			mPictureAdapter.addAllSelectItem(mPictureAdapter.getAllItem());
			for(TabButtonPlugin item : ((BaseActivity)mActivity).getPlugins(TabButtonPlugin.class)){
				item.notifyChangeTabButtonState();
			}
		}
		
		/**
		 * Returns to browse mode: the selection is cleared, check marks and the tab bar are
		 * hidden, and the back button is shown again.
		 */
		private void onCancleSelect(){
			rightButton.setText(com.garbenor.waiqing.ui.daka.R.string.select);
			leftButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			mPictureAdapter.clearSelectItem();
			mPictureAdapter.setchooseMode(false);
			
			for(GridItemClickedPlugin item : ((BaseActivity)mActivity).getPlugins(GridItemClickedPlugin.class)){
				item.setSelectMode(false);
			}
			
			for(TabButtonPlugin item : ((BaseActivity)mActivity).getPlugins(TabButtonPlugin.class)){
				item.setTabButtonVisible(View.GONE);
			}
		}

		private void onStartSelect(){

			rightButton.setText(com.garbenor.waiqing.ui.daka.R.string.choose_all);
			leftButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			mPictureAdapter.setchooseMode(true);
			
			for(GridItemClickedPlugin item : ((BaseActivity)mActivity).getPlugins(GridItemClickedPlugin.class)){
				item.setSelectMode(true);
			}
			
			for(TabButtonPlugin item : ((BaseActivity)mActivity).getPlugins(TabButtonPlugin.class)){
				item.setTabButtonVisible(View.VISIBLE);
				item.notifyChangeTabButtonState();
			}
		}
	}
	
	/**
	 * Bottom tab bar with delete and share buttons for the current selection. The buttons are
	 * enabled only while at least one path is selected, and each grid tap refreshes that state.
	 */
	static class TabButtonPlugin extends ActivityPlugin<PullToRefreshTabButtonActivity> implements TabButtonClickActivityPlugin,OnGridItemClickedPlugin{

		protected TabButtonAdapter mTabButtonAdapter;
		protected ChoosePictureAdapter mPictureAdapter;
		
		public TabButtonPlugin(ChoosePictureAdapter pictureAdapter) {
			super();
			mPictureAdapter = pictureAdapter;
		}
		
		@Override
		protected void onAttachActivity(PullToRefreshTabButtonActivity activity) {
			super.onAttachActivity(activity);
			
			mTabButtonAdapter = activity.getTabButtonAdapter();
			mTabButtonAdapter.addItem(com.garbenor.waiqing.ui.daka.R.string.delete,com.garbenor.waiqing.ui.daka.R.drawable.tab_btn_delete);
			mTabButtonAdapter.addItem(R.string.xunfang_jq_menu_3,R.drawable.gen_btn_share);
			// The bar starts hidden; only onStartSelect shows it.
			mActivity.findViewById(R.id.hlv).setVisibility(View.GONE);
			notifyChangeTabButtonState();
		}
		

		@Override
		public boolean onTabButtonClicked(TabButtonAdapter tba,TabButtonAdapter.TabButtonInfo tbi) {
			// Buttons are told apart by comparing the tab id with the resolved label string.
			if(tbi.getId().equals(WUtils.getString(com.garbenor.waiqing.ui.daka.R.string.delete))){
				mActivity.showYesNoDialog(com.garbenor.waiqing.ui.daka.R.string.dialog_delete_photo_msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a positive answer deletes: the files go from disk, then the same
						// paths go from the adapter, and the selection is cleared before the
						// buttons are re-evaluated.
						if(which == DialogInterface.BUTTON_POSITIVE){
							for(String item:mPictureAdapter.getAllSelectItem())
								FileHelper.deleteFile(item);
							mPictureAdapter.removeAllItem(mPictureAdapter.getAllSelectItem());
							mPictureAdapter.clearSelectItem();
							notifyChangeTabButtonState();
						}
					}
				});
			}else if(tbi.getId().equals(WUtils.getString(R.string.xunfang_jq_menu_3))){
				Bundle b = new Bundle();
				b.putString("title", WUtils.getString(com.garbenor.waiqing_core.R.string.share));
				b.putString("dialog_msg", WUtils.getString(R.string.xunfang_jq_share_dialog_msg));
				b.putBoolean("jump_chat", true);
				
				// Shares a copy of the selected paths through the forward screen, with the title,
				// message and jump-to-chat flag passed in the bundle.
				ActivityType.launchForwardMessageActivity(mActivity, new ArrayList<String>(mPictureAdapter.getAllSelectItem()), 3,b);				
			}
			
			// Every click is reported as handled.
			return true;
		}
		
		public TabButtonPlugin setTabButtonVisible(int visible){
			mActivity.findViewById(R.id.hlv).setVisibility(visible);
			return this;
		}
		
		public void notifyChangeTabButtonState(){
			if(mPictureAdapter.getAllSelectItem().size() > 0){
				mTabButtonAdapter.setAllEnable(true);
			}else{
				mTabButtonAdapter.setAllEnable(false);
			}
		}

		@Override
		public void onGridItemClicked(GridAdapterWrapper gaw, View v,int position) {
			notifyChangeTabButtonState();
		}
	}
	
	/**
	 * Plugin hook for grid taps; AlbumActivity.onGridItemClicked forwards each tap to every
	 * registered implementation.
	 */
	public static interface OnGridItemClickedPlugin extends ActivityBasePlugin{
		public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position);
	}
	
	/**
	 * Single-pick handler: a path is returned under EXTRA_EXPORT_PIC, either through setResult or
	 * by starting the class named in the intent. The screen finishes on any tap, and a null item
	 * finishes it with no result set.
	 */
	public static class SimpleGridItemClickedPlugin extends ActivityPlugin<BaseActivity> implements OnGridItemClickedPlugin{

		@Override
		public void onGridItemClicked(GridAdapterWrapper gaw, View v,int position) {
			Intent data = new Intent();
			Object item = gaw.getItem(position);
			if(item != null && item instanceof String){
				data.putExtra(EXTRA_EXPORT_PIC, String.valueOf(item));
				String activityname = mActivity.getIntent().getStringExtra(EXTRA_LUNCNACTIVITY);
				if(!TextUtils.isEmpty(activityname)){
					data.setClassName(mActivity, activityname);
					mActivity.startActivity(data);
				}else
					mActivity.setResult(RESULT_OK, data);
			}
			mActivity.finish();
		}
	}
	
	/**
	 * SINLE selects single pick; MAX, the default, selects multi mode.
	 */
	public enum Mode{
		SINLE(0),MAX(1);
		
		private int mIntValue;
		
		Mode(int modeInt){
			mIntValue = modeInt;
		}
		
		int getIntValue(){
			return mIntValue;
		}
		
		public static Mode getDefault(){
			return MAX;
		}
	}
}
