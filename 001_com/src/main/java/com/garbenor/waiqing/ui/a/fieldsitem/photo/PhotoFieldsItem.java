/*
 * Configures a photo field through chainable setters, then builds its row for either screen. For a
 * fill screen, onBuildFillItem copies the field's settings into a handler, either the one given or
 * a new one. It makes that handler the field's http value provider, the grid click listener and,
 * unless one is already set, the delete listener. It then registers the handler with the activity
 * under the field id. For a detail screen only a viewer click listener is attached. Photo lists
 * move in and out of DataContexts through getPhotos and buildFindResult, which the handler also
 * uses.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A field of photos. Its DataContext holds the photo paths or urls as an ArrayList in object.
 * On a fill screen a PhotoFillItemHandler takes, shows, deletes and uploads them; on a detail
 * screen a tap opens the viewer.
 */
public class PhotoFieldsItem extends FieldsItem{
	
	private String 			mHttpKey;
	private UIParam			mUIParam;
	/**
	 * -1 means unset. Only a value above 0 overrides the UIParam's own max count.
	 */
	private int				mMaxCount = -1;
	private boolean			mOnlyCamera = true;
	private PhotoFillItemHandler.ChoosePictureProvider mChoosePictureProvider;
	private PhotoFillItemHandler mPhotoFillItemHandler;

	public PhotoFieldsItem(String id) {
		super(id, WUtils.getString(com.garbenor.waiqing_core.R.string.photo));
	}
	
	/**
	 * The photos of a context; empty, never null.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getPhotos(DataContext dc){
		// Returns the stored list itself, not a copy, and the element type is not checked. Callers
		// that change the photos copy the list first, as the handler does.
		if(dc != null && dc.object instanceof List){
			return (List<String>) dc.object;
		}
		// This list is immutable.
		return Collections.emptyList();
	}
	
	public static boolean isEmpty(DataContext dc){
		return getPhotos(dc).isEmpty();
	}
	
	public static DataContext buildFindResult(Collection<String> photos){
		return buildFindResult(new DataContext(""), photos);
	}
	
	/**
	 * Puts the photos into dc (a null dc gets a new one) and returns it.
	 */
	public static DataContext buildFindResult(DataContext dc,Collection<String> photos){
		if(dc == null){
			dc = new DataContext("");
		}
		// The photos are copied, so later changes to the caller's collection do not reach dc.
		// Example: with [a.jpg, b.jpg] and an empty id, the id becomes "2". An empty list leaves
		// the id "". An id that is already set is kept.
		ArrayList<String> list = photos == null ? new ArrayList<String>() : new ArrayList<String>(photos);
		dc.object = list;
		if(dc.id == null || dc.id.length() == 0){
			dc.id = list.isEmpty() ? "" : String.valueOf(list.size());
		}
		return dc;
	}
	
	public PhotoFieldsItem setHttpKey(String key){
		mHttpKey = key;
		return this;
	}
	
	public String getHttpKey(){
		// Falls back to the field id when no key is set.
		return mHttpKey == null ? getId() : mHttpKey;
	}
	
	public PhotoFieldsItem setUIParam(UIParam param){
		mUIParam = param;
		return this;
	}
	
	/**
	 * The display settings of the field: those set with setUIParam, or the defaults.
	 */
	public UIParam buildUIParam(){
		// When no UIParam was set, each call returns a fresh default. A UIParam that was set is
		// the same object every time, so the changes onBuildFillItem and onBuildInfoItem make to
		// it (max count, listeners) stay on it.
		return mUIParam == null ? new UIParam() : mUIParam;
	}
	
	public PhotoFieldsItem setMaxCount(int count){
		mMaxCount = count;
		return this;
	}
	
	/**
	 * False also offers the album when a photo is added.
	 */
	public PhotoFieldsItem setOnlyCamera(boolean onlyCamera){
		mOnlyCamera = onlyCamera;
		return this;
	}
	
	public PhotoFieldsItem setChoosePictureProvider(PhotoFillItemHandler.ChoosePictureProvider provider){
		mChoosePictureProvider = provider;
		return this;
	}
	
	public PhotoFieldsItem setPhotoFillItemHandler(PhotoFillItemHandler handler){
		mPhotoFillItemHandler = handler;
		return this;
	}
	
	/**
	 * Reads the photos back from the list under the http key.
	 */
	public PhotoFieldsItem setSimplePhotoValuesDataContextCreator(){
		// The list is read under getHttpKey at the time a record is read, so a key set later still
		// applies.
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			@Override
			public DataContext createDataContext(Propertys p) {
				return buildFindResult(p.getListValue(getHttpKey(), String.class));
			}
		});
		return this;
	}
	
	@Override
	public PhotoFieldsItem setName(String name) {
		super.setName(name);
		return this;
	}
	
	@Override
	public PhotoFieldsItem setDataContext(DataContext dataContext) {
		super.setDataContext(dataContext);
		return this;
	}
	
	@Override
	public PhotoFieldsItem setCanEmpty(boolean canEmpty) {
		super.setCanEmpty(canEmpty);
		return this;
	}
	
	@Override
	public PhotoFieldsItem setCanFill(boolean canFill) {
		super.setCanFill(canFill);
		return this;
	}

	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		// A handler given through setPhotoFillItemHandler is reused, and its id, key, count,
		// camera flag and provider are overwritten by this field's values.
		PhotoFillItemHandler handler = mPhotoFillItemHandler == null ? new PhotoFillItemHandler() : mPhotoFillItemHandler;
		UIParam p = buildUIParam();
		if(mMaxCount > 0){
			p.setMaxCount(mMaxCount);
		}
		// A provider set on the field wins over the one the current function configures. With
		// neither, the handler falls back to the camera or album.
		PhotoFillItemHandler.ChoosePictureProvider provider = mChoosePictureProvider;
		if(provider == null){
			FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity));
			provider = fc == null ? null : fc.getChoosePictureProvider();
		}
		handler.setId(getId()).setHttpKey(getHttpKey()).setMaxCount(p.mMaxCount)
			.setOnlyCamera(mOnlyCamera).setChoosePictureProvider(provider);
		p.setOnGridItemClickListener(handler);
		// A delete listener already set on the UIParam is kept; the handler only fills the gap.
		if(p.mOnDelListener == null){
			p.setOnDelListener(handler);
		}
		setHttpProvider(handler);
		InfoItem ii = buildFillInfoItem(activity.getItemUIType()).extra(p);
		// The row keeps any view provider it already has; otherwise the layout follows the
		// activity's item UI type.
		if(ii.mViewProvider == null){
			ii.viewProvider(activity.getItemUIType() == ItemUIType.FillVersion2 
					? new PhotoViewProviderVersion2(p.mPhotoAdapterCreator) : new PhotoViewProvider(p.mPhotoAdapterCreator));
		}
		new FillActivity.FillItemBuilder(ii, getFillInfoBuilder()).build(adapter, activity);
		activity.registerIdPlugin(getId(), handler);
	}
	
	@Override
	protected void onBuildInfoItem(BaseActivity activity, ItemUIType uiType, List<InfoItem> list) {
		InfoItem item = buildInfoItem(uiType);
		UIParam p = buildUIParam();
		// On a detail screen a photo tap only opens the viewer. This replaces any grid listener on
		// a UIParam that was set.
		p.setOnGridItemClickListener(new DetailPhotoClickListener());
		item.extra(p);
		if(item.mViewProvider == null){
			// The version 2 provider is used for either version 2 type, fill or detail.
			item.viewProvider(uiType == ItemUIType.DetailVersion2 || uiType == ItemUIType.FillVersion2
					? new PhotoViewProviderVersion2(p.mPhotoAdapterCreator) : new PhotoViewProvider(p.mPhotoAdapterCreator));
		}
		list.add(item);
	}
	
	/**
	 * A custom photo field's value is a JSON array of urls.
	 */
	@Override
	protected DataContext onCreateCustomFieldsDataContext(com.garbenor.waiqing.ui.a.customfields.CustomFields fields,
			String val, ItemUIType itemUIType) {
		List<String> photos = new ArrayList<String>();
		// When safeToJsonArray gives null, the field gets an empty photo list. Each element is
		// taken with optString.
		org.json.JSONArray ja = WUtils.safeToJsonArray(val);
		if(ja != null){
			for(int i = 0;i < ja.length();i++){
				photos.add(ja.optString(i));
			}
		}
		return buildFindResult(photos);
	}
}
