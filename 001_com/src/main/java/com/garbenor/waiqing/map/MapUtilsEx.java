package com.garbenor.waiqing.map;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtilsEx {

	/**
	 * Uses transit as the travel mode.
	 */
	public static void requestRoutePlanning(BaseActivity activity,XLocation myLocation,XLatLng toLocation,String toDesc){
		requestRoutePlanning(activity, myLocation, toLocation, toDesc, "transit");
	}

	/**
	 * @param activity 发起Activity
	 * @param myLocation 原定位,可为null
	 * @param toLocation 目的定位
	 * @param toDesc  目的描述
	 * @param mode transit,driving,walking
	 */
	public static void requestRoutePlanning(final BaseActivity activity, XLocation myLocation,
			 XLatLng toLocation, String toDesc,String mode){
		// intents and simpleList grow together, so a row position in the choice list is the index
		// of its intent.
		final ArrayList<Intent> intents=new ArrayList<Intent>();
		final List<Map<String, Object>> simpleList=new ArrayList<Map<String,Object>>();
		// Any exception in here, such as a URISyntaxException from Intent.parseUri, ends the call
		// with nothing launched or shown.
		try{
			StringBuffer sb=new StringBuffer("intent://map/direction?");
			// Without a location no origin is written, so only the destination is sent.
			if(myLocation!=null){
				sb.append("origin=latlng:"+myLocation.getLatitude()+","+myLocation.getLongitude()
						+"|name:"+
						Uri.encode(XLocationManager.getLocationDesc(myLocation))).append("&");
			}
			// Names go through Uri.encode so that characters such as '&' or '|' in a description
			// cannot split the query fields.
			sb.append("destination=latlng:"+toLocation.getLat()+","+toLocation.getLng()+"|name:"+Uri.encode(toDesc)+
					"&mode="+mode+
					"&coord_type=gcj02&src=DemoCorp|DemoFieldApp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			Intent baiduIntent = Intent.parseUri(sb.toString(),0);

			StringBuffer sbgaode=new StringBuffer("androidamap://route?sourceApplication=DemoCorp");
			if(myLocation!=null){
				sbgaode.append("&slat="+myLocation.getLatitude()+"&slon="+myLocation.getLongitude()+"&sname="+Uri.encode(XLocationManager.getLocationDesc(myLocation)));
			}
			// The mode maps to t: transit gives 1, driving gives 2, and any other value, walking
			// included, gives 4.
			sbgaode.append("&dlat="+toLocation.getLat()+"&dlon="+toLocation.getLng()+"&dname="+Uri.encode(toDesc)+"&dev=0&m=0&t="+
					("transit".equals(mode)?"1":"driving".equals(mode)?"2":"4")+"&showType=1");
			Intent gaodeIntent = new Intent("android.intent.action.VIEW", Uri.parse(sbgaode.toString()));
			gaodeIntent.setPackage("com.autonavi.minimap");
			
			// The androidamap intent is checked first, so it is row 0 when both apps resolve.
			if(WUtils.queryAppInfo(gaodeIntent,activity)){
				intents.add(gaodeIntent);
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("pic", R.drawable.tour_app_gaode);
				map.put("name", WUtils.getString(R.string.map_amap));
				simpleList.add(map);
			}
			if(WUtils.queryAppInfo(baiduIntent,activity)){
				intents.add(baiduIntent);
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("pic", R.drawable.tour_app_baidu);
				map.put("name", WUtils.getString(R.string.map_baidu));
				simpleList.add(map);
			}
			// No app-specific intent resolved, so try a plain geo: URI that carries only the
			// destination coordinates.
			if(intents.size()==0){
				Uri uri=Uri.parse("geo:"+toLocation.getLat()+","+toLocation.getLng());
				Intent it=new Intent(Intent.ACTION_VIEW, uri);
				if(WUtils.queryAppInfo(it,activity)){
					activity.startActivity(it);
				}else{
					// Nothing resolves: show a dialog whose two rows open download pages and whose
					// OK button closes it.
					final Dialog d = new Dialog(activity,R.style.dialog);
					View.OnClickListener listener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.btnOK) { 
								d.cancel();
							} else if (v.getId() == R.id.layout_amap) {
								WUtils.openViewUrl(activity, "http://mobile.amap.com/");
							} else if (v.getId() == R.id.layout_baidu) {
								WUtils.openViewUrl(activity, "http://wuxian.baidu.com/map/");
							}
						}
					};
					d.setContentView(R.layout.dialog_mapapp);
					d.findViewById(R.id.btnOK).setOnClickListener(listener);
					d.findViewById(R.id.layout_amap).setOnClickListener(listener);
					d.findViewById(R.id.layout_baidu).setOnClickListener(listener);
					d.show();
					d.setCanceledOnTouchOutside(false);
				}
			}else if(intents.size()==1){
				activity.startActivity(intents.get(0));
			}else if(intents.size()>1&&simpleList.size()>1){
				final Dialog d=new Dialog(activity, R.style.dialog);
				d.setContentView(R.layout.dialog_mapchoose);
				d.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.cancel();
						
					}
				});
				ListView listView=(ListView) d.findViewById(R.id.list_map);
				SimpleAdapter simpleAdapter = new SimpleAdapter(activity, simpleList, R.layout.dialog_adapter_map_item, 
						new String[] {"pic","name"},new int[]{R.id.map_pic,R.id.map_name});
				listView.setAdapter(simpleAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						activity.startActivity(intents.get(position));
						d.dismiss();
					}
				});
				d.show();
				d.setCanceledOnTouchOutside(false);
			}
		}catch(Exception e){
		}
	}
}
