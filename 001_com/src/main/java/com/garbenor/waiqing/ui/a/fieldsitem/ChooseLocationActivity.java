/*
 * Implements a map screen for picking a location. A red marker follows the camera centre, and each
 * finished camera move reverse-geocodes the centre into a one-entry address list. Typing a search
 * shows input tips; tapping a tip runs a POI search that refills the same list and selects its
 * first result. Two flags let a POI selection move the camera without a geocode replacing the
 * chosen list. A third flag decides whether location fixes move the camera. OK returns the
 * selected POI as a DataContext holding the address text and a SerializableLatLng.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.map.MapUtils;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraPosition;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.map.XRegeocodeAddress;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.SearchLocationTipAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ChooseLocationActivity extends XMapActivity implements XLocationManager.OnGetAddressListener,
		AdapterView.OnItemClickListener, View.OnClickListener{
	@ViewInject(idString="btnSearch")
	TextView mButtonSearch;
	@ViewInject(idString="etSearch")
	EditText mEditText;
	@ViewInject(idString="lv")
	ListView mListView;
	@ViewInject(idString="lvSearch")
	ListView mListViewSearch;
	
	/**
	 * Created on the first camera change and moved to every later camera target.
	 */
	private XMarker mMarker;
	/**
	 * While true, location fixes move the camera. It is set when there is no starting coordinate
	 * and by locateMy. It is cleared by any camera change that ends away from the current
	 * location.
	 */
	private boolean mUpdateCameraWithMyLocation;
	/**
	 * When false, the next successful geocode leaves the address list untouched.
	 */
	private boolean mIsUpdateAdapter = true;
	/**
	 * When false, the next finished camera change skips its reverse geocode.
	 */
	private boolean mIsGetAddressAfterCameraChange = true;
	
	private AddressAdapter mAddressAdapter;
	private SearchLocationTipAdapter mSearchAdapter;
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		setIsLocate(true);
		super.onCreate(savedInstanceState);
		
		DataContext fr = WUtils.getInputFindResult(this);
		SerializableLatLng ll = null;
		try{
			// A null input or a non-LatLng object both end in the catch, leaving ll null.
			ll = (SerializableLatLng)fr.object;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		addTextButtonInTitleRight(R.string.ok);
		// Fills the ViewInject fields; this must happen before the lists and button below are
		// used.
		FinalActivity.initInjectedView(this);
		
		// The AddressAdapter constructor zeroes the list's height until data arrives.
		mAddressAdapter = new AddressAdapter(this,mListView);
		mListView.setAdapter(mAddressAdapter);
		mListView.setOnItemClickListener(this);
		
		mButtonSearch.setOnClickListener(this);
		
		// The tip adapter is wrapped so an empty tip list still shows one placeholder row.
		mListViewSearch.setAdapter(new SearchAdapterWrapper(mSearchAdapter = new SearchLocationTipAdapter()));
		mListViewSearch.setOnItemClickListener(this);
		
		// If the input has text but no coordinates, that text is searched right away.
		if(fr != null && ll == null && !TextUtils.isEmpty(fr.showString)){
			mEditText.setText(fr.showString);
			startSearch(String.valueOf(fr.showString));
		}
		
		// If the input has coordinates, the camera starts there at zoom 12 and does not jump to
		// the device location.
		if(fr != null && ll != null){
			mUpdateCameraWithMyLocation = false;
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(ll.lat, ll.lng), 12));
		}else{
			mUpdateCameraWithMyLocation = true;
		}
		
		setLocateMyViewId(R.id.btnLocate);
		
		registerEditTextForClickOutSideHideIMM(mEditText);
		
		// The keyboard starts hidden, and the layout does not resize when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// If the "title" extra is empty, the title falls back to the tagging string.
		ba.mTitleText = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(ba.mTitleText)){
			ba.mTitleTextStringId = R.string.tagging;
		}
		ba.mActivityLayoutId = R.layout.fields_activity_chooselocation;
	}
	
	@Override
	public boolean isContinueLocate() {
		return true;
	}
	
	@Override
	public boolean isAddMyLocationMarker() {
		return true;
	}
	
	@Override
	public void onCameraChange(XCameraPosition arg0) {
		if(mMarker == null){
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.track_client_red);
			mMarker = getMap().addMarker(new XMarkerOptions()
					.position(arg0.getTarget())
					.icon(XBitmapDescriptorFactory.fromView(iv)));
		}
		mMarker.setPosition(arg0.getTarget());
		// Following resumes only when the new centre equals the current location exactly. Any pan
		// elsewhere stops later fixes from pulling the camera back.
		mUpdateCameraWithMyLocation = arg0.getTarget().equals(
				MapUtils.toLatLng(getMyLocation()));
	}
	
	@Override
	protected void onMoveCameraToMyLocation(XLatLng ll) {
		// Location fixes move the camera only while following is on.
		if(mUpdateCameraWithMyLocation){
			super.onMoveCameraToMyLocation(ll);
		}
	}
	
	@Override
	public void onCameraChangeFinish(XCameraPosition arg0) {
		// A move made by selectItem skips one reverse-geocode. The flag then resets, so the next
		// change geocodes again and its address updates the list.
		if(mIsGetAddressAfterCameraChange){
			mIsUpdateAdapter = true;
			XLocationManager.getInstance().requestGetAddress(
					arg0.getTarget().latitude, arg0.getTarget().longitude, this);
		}else{
			mIsGetAddressAfterCameraChange = true;
		}
	}
	
	@Override
	public void onGetAddressFinished(XRegeocodeAddress address,
			boolean bSuccess) {
		if(bSuccess){
			// After selectItem, the geocode result must not replace the chosen POI list. The flag
			// is reset on a successful result or when a later change asks for an address.
			if(mIsUpdateAdapter){
				// Wraps the geocode in a single PoiItem at the marker position. The city goes in
				// the title slot and the formatted address in the snippet. That item replaces the
				// list and becomes the selection.
				PoiItem poiItem = new PoiItem("", new LatLonPoint(
						mMarker.getPosition().latitude, mMarker.getPosition().longitude),
						address.getCity(), address.getFormatAddress());
				mAddressAdapter.clear();
				mAddressAdapter.addItemWithoutAnim(poiItem);
				mAddressAdapter.setSelectItem(poiItem);
			}
			mIsUpdateAdapter = true;
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		PoiItem poiItem = mAddressAdapter.getSelectItem();
		// Nothing happens without a selected item.
		if(poiItem != null){
			Intent data = new Intent();
			
			if(!TextUtils.isEmpty(poiItem.getCityName()) && !TextUtils.isEmpty(poiItem.getAdName())){
				// For example, city "A", district "B" and snippet "C" give "ABC".
				data.putExtra("location", poiItem.getCityName()+poiItem.getAdName()+poiItem.getSnippet());
			}else{
				// city 或 adname 为空时，location直接存snippet
				data.putExtra("location", poiItem.getSnippet());
			}
			// The location text serves as both the id and the show string of the returned context.
			DataContext fr = new DataContext(data.getStringExtra("location"));
			fr.showString = fr.id;
			
			SerializableLatLng ll = new SerializableLatLng(
					poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
			fr.object = ll;
			data.putExtra("result", fr);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void locateMy() {
		mUpdateCameraWithMyLocation = true;
		super.locateMy();
	}

	@Override
	public void onClick(View v) {
		// 搜索按钮被点击
		if (v == this.mButtonSearch) {
			String search = SystemUtils.getTrimText(this.mEditText);
			// Text that is empty after trimming starts no search; clicks on other views go to the
			// base class.
			if (!TextUtils.isEmpty(search)) {
				this.startSearch(search);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both lists share this listener, and the row's object type tells them apart. A PoiItem
		// row is selected. A Tip row clears the box, hides the tips and runs a POI search.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null){
			if (obj instanceof PoiItem) {
				PoiItem poiItem = (PoiItem) obj;
				selectItem(poiItem);
			} else if (obj instanceof Tip) {
				this.mEditText.setText("");
				this.mListViewSearch.setVisibility(View.GONE);
				Tip tip = (Tip)obj;
				this.startSearchPoi(tip);
			}
		}
	}
	
	public void selectItem(PoiItem poiItem){
		// Reselecting the current item does nothing. Both flags are cleared before moveCamera, so
		// the camera finish it causes neither geocodes nor replaces the list. The zoom is kept.
		if(!mAddressAdapter.isSelected(poiItem)){
			mAddressAdapter.setSelectItem(poiItem);
			mIsUpdateAdapter = false;
			mIsGetAddressAfterCameraChange = false;
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(
					poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()),
					getMap().getCameraPosition().getZoom()));
		}
	}
	
	protected void startSearch(String search){
		// The tip list is shown and emptied before the request. The dialog is dismissed in the
		// callback whatever the code, and a null tip list leaves it empty.
		this.mListViewSearch.setVisibility(View.VISIBLE);
		mSearchAdapter.clear();
		showXProgressDialog();
		Inputtips inputtips = new Inputtips(this, new Inputtips.InputtipsListener(){
            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
            	ChooseLocationActivity.this.dismissXProgressDialog();
               if (tipList != null) {
            	   ChooseLocationActivity.this.mSearchAdapter.replaceAll(tipList);
                }
            }
        });
        try {
            inputtips.requestInputtips(search, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	protected void startSearchPoi(Tip tip){
		LatLonPoint llp = tip.getPoint();
		// If the tip has a point, the camera moves there at the current zoom; otherwise the camera
		// stays put.
		if(llp != null){
			getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(
					llp.getLatitude(), llp.getLongitude()),getMap().getCameraPosition().getZoom()));
		}
		mAddressAdapter.clear();
		showXProgressDialog();
		// Searches for the tip's name within the tip's district with no type filter. Page 0 with
		// Integer.MAX_VALUE as the page size asks for all results in one page.
		PoiSearch.Query query = new PoiSearch.Query(tip.getName(), "",tip.getDistrict());
        query.setPageSize(Integer.MAX_VALUE);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				ChooseLocationActivity.this.dismissXProgressDialog();
                // The list is filled only on code 1000 with a result for this same query object.
                // The first POI is then selected, which also moves the camera to it.
                if (rCode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        if (result.getQuery().equals(query)) {
                            List<PoiItem> poiItems = result.getPois();
                            if (poiItems != null && poiItems.size() > 0) {
                            	ChooseLocationActivity.this.mAddressAdapter.replaceAll(poiItems);
                                if (ChooseLocationActivity.this.mAddressAdapter.getCount() > 0) {
                                	ChooseLocationActivity.this.selectItem((PoiItem)ChooseLocationActivity.this.mAddressAdapter.getItem(0));
                                }
                            }
                        }
                    }
                }
			}
			
			@Override
			public void onPoiItemSearched(PoiItem arg0, int arg1) {
			}
		});
        poiSearch.searchPOIAsyn();
	}
	
	/**
	 * getCount is never below 1: an empty list shows one placeholder row of view type 0, and data
	 * rows use type 1.
	 */
	public static class AddressAdapter extends SetBaseAdapter<PoiItem>{
		
		private Context mContext;
		private ListView mListView;
		
		public AddressAdapter(Context context,ListView lv){
			mContext = context;
			mListView = lv;
			ViewGroup.LayoutParams lp = mListView.getLayoutParams();
			// The list starts with zero height, and notifyDataSetChanged sets the real height.
			lp.height = 0;
			mListView.setLayoutParams(lp);
		}
		
		@Override
		public int getCount() {
			return super.getCount() == 0?1:super.getCount();
		}
		
		@Override
		public int getItemViewType(int position) {
			return mListObject.size() == 0?0:1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			int count = getCount();
			ViewGroup.LayoutParams lp = mListView.getLayoutParams();
			// Each row gets 65dp, up to three rows. For example, 2 rows give 130dp and 5 rows give
			// 195dp, and the list scrolls. An empty list still counts 1 and gets 65dp.
			if(count >= 3){
				lp.height = SystemUtils.dipToPixel(mContext, 195);
			}else if(count == 2){
				lp.height = SystemUtils.dipToPixel(mContext, 130);
			}else{
				lp.height = SystemUtils.dipToPixel(mContext, 65);
			}
			mListView.setLayoutParams(lp);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(getItemViewType(position) == 0){
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(),
							R.layout.fields_chooselocation_adapter_poi_empty);
				}
			}
			else{
				ViewHolder holder = null;
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(),
							R.layout.fields_chooselocation_adapter_poi);
					holder = new ViewHolder();
					FinalActivity.initInjectedView(holder, convertView);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				PoiItem poiItem = (PoiItem)getItem(position);
				if(isSelected(poiItem)){
					holder.mViewSelect.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE rather than GONE keeps the space of the selection mark in
					// unselected rows.
					holder.mViewSelect.setVisibility(View.INVISIBLE);
				}
				holder.mTextViewName.setText(poiItem.getTitle());
				
				// Builds the same address text as the OK result: city, district and snippet, or
				// just the snippet if city or district is empty.
				if(!TextUtils.isEmpty(poiItem.getCityName()) && !TextUtils.isEmpty(poiItem.getAdName())){
					holder.mTextViewAddress.setText(poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
				}else{
					holder.mTextViewAddress.setText(poiItem.getSnippet());
				}
			}
			return convertView;
		}
		
	}
	
	private static class ViewHolder{
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="tvAddress")
		TextView mTextViewAddress;
		@ViewInject(idString="ivSelect")
		View mViewSelect;
	}
	
	/**
	 * Adds a placeholder row when the wrapped adapter is empty.
	 */
	private static class SearchAdapterWrapper extends AdapterWrapper{

		public SearchAdapterWrapper(ListAdapter wrapped) {
			super(wrapped);
		}
		
		@Override
		public int getCount() {
			return super.getCount() == 0?1:super.getCount();
		}
		
		@Override
		public int getItemViewType(int position) {
			// The placeholder sits at the position equal to the wrapped count, which is reached
			// only when that count is 0. It takes the next free view type; for example, if the
			// wrapped adapter has 1 type, the placeholder gets type 1.
			return position == super.getCount()?super.getViewTypeCount():super.getItemViewType(position);
		}
		
		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return position == super.getCount()?
					(convertView==null?SystemUtils.inflate(parent.getContext(),
							R.layout.fields_chooselocation_adapter_poi_empty):convertView)
							:super.getView(position, convertView, parent);
		}
	}
	
}
