/*
 * Shows a detail panel for a single employee when their map marker is clicked. It fills in the
 * title, the location time, the address with accuracy and a status row. After a short delay it
 * places the panel above the marker and forwards the click to the fence plugins. The call and look
 * buttons carry the clicked subordinate as their view tag, and onClick reads that tag back. Hiding
 * the panel and starting the loading animation are also passed on to the other plugins of the same
 * activity. onAddSubViewInLinearLayout must run before onLocationUserInfoClicked, because it fills
 * the view fields that the click handler writes to.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.ui.locus.LocusBusinessNamePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LocationUserInfo;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MapViewMarkerDetailPluginWithTextView extends MapViewMarkerDetailPlugin{
	private TextView locationtime;
	private TextView currentposition;
	private LinearLayout tvinfo;
	private TextView tvinfo1;
	private LayoutParams tvinfo1Params;
	private TextView tvinfo2;
	private TextView call;
	private TextView look;
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
	}
	
	@Override
	protected void onAddSubViewInLinearLayout(LinearLayout ll) {
		super.onAddSubViewInLinearLayout(ll);
		//在LinearLayout上
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.topMargin = SystemUtils.dipToPixel(mActivity, 11);
		
		View view = LayoutInflater.from(mActivity).inflate(R.layout.locus_realtimereview_ampview_lookinfo, null);
		locationtime = (TextView) view.findViewById(R.id.locationtime);
		currentposition = (TextView) view.findViewById(R.id.currentposition);
		tvinfo = (LinearLayout) view.findViewById(R.id.tvinfo);
		tvinfo1 = (TextView) view.findViewById(R.id.tvinfo1);
		// The original params are kept so that status "1" can restore them after status "2" has
		// replaced them with side-margin params.
		tvinfo1Params = tvinfo1.getLayoutParams();
		tvinfo2 = (TextView) view.findViewById(R.id.tvinfo2);
		call = (TextView) view.findViewById(R.id.call);
		look = (TextView) view.findViewById(R.id.look);
		call.setOnClickListener(this);
		look.setOnClickListener(this);
		ll.addView(view, lp);
	}
	
	@Override
	public void hideMarkerDetailPlugin() {
		super.hideMarkerDetailPlugin();
		// Every list-view detail plugin attached to the same activity is hidden too, so both
		// panels close together.
		Collection<MapViewMarkerDetailPluginWithListView> plugins = ((XMapActivity)mActivity).getPlugins(MapViewMarkerDetailPluginWithListView.class);
		for(MapViewMarkerDetailPluginWithListView plugin:plugins){
			plugin.hideMarkerDetailPlugin();
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean onMarkerClicked(XMarker m) {
		MarkerClusterManager.MarkerCluster mc = (MarkerClusterManager.MarkerCluster) m.getObject();
		// Only a cluster holding exactly one user opens this panel, and only while the panel is
		// not visible; returning true consumes the click, and false leaves it to other handlers.
		if(mc != null && bg.getVisibility() != View.VISIBLE && mc.includeUsers.size() == 1){
			if(bg.getVisibility() != View.VISIBLE){
				onLocationUserInfoClicked(m, (SubordinateLocation) mc.showUser,mc.showUserPointLatLng);
				return true;
			}
			hideMarkerDetailPlugin();
		}
		return false;
	}
	
	public void onLocationUserInfoClicked(final XMarker m ,final SubordinateLocation info,final XLatLng position){
		// INVISIBLE still counts as not VISIBLE in onMarkerClicked, and the delayed runnable below
		// makes the panel visible once its content is filled.
		bg.setVisibility(View.INVISIBLE);
		// Builds "name-dept(phone)", dropping the dept or phone part when it is empty.
		title.setText(info.subordinate.getName()+(TextUtils.isEmpty(info.subordinate.statu.dept_name)?"":"-"+info.subordinate.statu.dept_name)+(TextUtils.isEmpty(info.subordinate.phone)?"":"("+info.subordinate.phone+")"));
		// statu.time is in seconds; for example 60 becomes 60000 ms, and the long literal keeps
		// the multiplication in long arithmetic.
		locationtime.setText(DateFormatUtils.getDateFormat(mActivity.getString(R.string.locus_realtimereview_yearmonthday)).format(new Date(info.subordinate.statu.time*1000L)));
		// Accuracy is truncated to int, and getRange adds nothing when it is 0 or less.
		currentposition.setText(info.lr.location+getRange((int)info.lr.acc));
		// Status "1" shows the business row in green. The row is hidden when the biz type is empty
		// or "1"; otherwise the name comes from a business-name plugin, falling back to FunUtils,
		// and if it is still empty both texts are cleared while the row stays visible.
		if(info.subordinate.statu.status.equals("1")){
			tvinfo1.setTextColor(Color.rgb(139, 216, 141));
			tvinfo2.setTextColor(Color.rgb(139, 216, 141));
			tvinfo1.setLayoutParams(tvinfo1Params);
			String bizType = info.subordinate.statu.biz_type;
			if(TextUtils.isEmpty(bizType) || "1".equals(bizType)){
				tvinfo.setVisibility(View.GONE);
			}else{
				tvinfo.setVisibility(View.VISIBLE);
				tvinfo2.setVisibility(View.VISIBLE);
				String funName = null;
				Collection<LocusBusinessNamePlugin> plugins = FunctionManager.getFunIdPlugins(bizType, LocusBusinessNamePlugin.class);
				// Only the first plugin registered for this biz type is asked.
				for(LocusBusinessNamePlugin p:plugins){
					funName = p.getBusinessName(bizType);
					break;
				}
				if(TextUtils.isEmpty(funName)){
					funName = FunUtils.getFunName(bizType);
				}
				if(TextUtils.isEmpty(funName)){
					tvinfo1.setText(null);
					tvinfo2.setText(null);
				}else{
					tvinfo1.setText(funName+":");
					tvinfo2.setText(info.subordinate.statu.cli_name);
				}
			}
		}else if(info.subordinate.statu.status.equals("2")){
			tvinfo.setVisibility(View.VISIBLE);
			tvinfo1.setTextColor(mActivity.getResources().getColor(R.color.red));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			lp.leftMargin = SystemUtils.dipToPixel(mActivity, 17);
			lp.rightMargin = lp.leftMargin;
			tvinfo2.setVisibility(View.GONE);
			tvinfo1.setLayoutParams(lp);
			tvinfo1.setText(info.subordinate.statu.text);
		}
		// After 100 ms the panel is shown, offset by the first marker icon's size (0,0 when there
		// is no icon), and the buttons are tagged with this subordinate.
		bg.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bg.setVisibility(View.VISIBLE);
				List<XBitmapDescriptor> icons = m.getIcons();
				Point offset = new Point(0,0);
				if(icons.size() > 0){
					offset.x = icons.get(0).getWidth();
					offset.y = icons.get(0).getHeight();
				}
				setPosition(position, offset);
				call.setTag(info.subordinate);
				look.setTag(info.subordinate);
				onSubMarkerClicked(info);
			}
		}, 100);
	}
	
	@SuppressWarnings("rawtypes")
	private void onSubMarkerClicked(SubordinateLocation m){
		Collection<MapViewWithMarkerFencePlugin> plugins = ((XMapActivity)mActivity).getPlugins(MapViewWithMarkerFencePlugin.class);
		for(MapViewWithMarkerFencePlugin plugin:plugins){
			plugin.onMarkerClicked(m);
		}
	}
	
	/**
	 * For example, 35 is formatted as the range string with "35" followed by the unit string; 0 or
	 * less gives "".
	 */
	protected String getRange(int range){
		return range <= 0?"":WUtils.getString(R.string.locus_realtimereview_range,range+WUtils.getString(R.string.mi));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The tag read here is set only in the delayed runnable of onLocationUserInfoClicked.
		if(call == v){
			LocationUserInfo user = (LocationUserInfo) v.getTag();
			WUtils.showClickContactDialog(mActivity,user.getId(),user.phone);
		}else if(look == v){
			LocationUserInfo user = (LocationUserInfo) v.getTag();
			SystemUtils.launchIDAndNameActivity(mActivity, LocusActivity.class, user.getId(), user.getName());
		}
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		super.startLoadingProgressAnimate();
		Collection<MapViewWithMarkerFencePlugin> plugins = ((XMapActivity)mActivity).getPlugins(MapViewWithMarkerFencePlugin.class);
		for(MapViewWithMarkerFencePlugin plugin:plugins){
			plugin.startLoadingProgressAnimate();
		}
	};
}
