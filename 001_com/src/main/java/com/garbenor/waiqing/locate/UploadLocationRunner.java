/*
 * Posts one location sample with device state to "/locus/timeupload". onEventRun takes the
 * LocateService.LocationInfo param and turns its fields into request params, booleans as "1" or
 * "0". It also lists which packages from a fixed list are installed. getInstallSecuritySoftwares
 * does the same package match and returns the matching PackageInfo objects instead.
 */
package com.garbenor.waiqing.locate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadLocationRunner extends XHttpRunner{
	
	/**
	 * Built by getSecuritySoftwares on first use and kept for the life of the process.
	 */
	private static List<String> packages;
	
	private static List<String> getSecuritySoftwares(){
		if(packages == null){
			packages = new ArrayList<String>();
			packages.add("com.lbe.security");
			packages.add("com.qihoo360.mobilesafe");
			packages.add("com.cleanmaster.mguard_cn");	//金山清理大师
			packages.add("com.tencent.qqpimsecure");
			packages.add("com.huawei.systemmanager");	//华为手机管家
			packages.add("com.ijinshan.mguard");
		}
		return packages;
	}
	
	public static List<PackageInfo> getInstallSecuritySoftwares(){
		PackageManager pm = XApplication.getApplication().getPackageManager();
		List<PackageInfo> pis = pm.getInstalledPackages(0);
		List<String> checkPackages = getSecuritySoftwares();
		List<PackageInfo> installed = new ArrayList<PackageInfo>();
		// A null package list yields an empty result.
		if(pis != null){
			for(PackageInfo pi : pis){
				if(checkPackages.contains(pi.packageName)){
					installed.add(pi);
				}
			}
		}
		return installed;
	}

	@Override
	public void onEventRun(Event event) throws Exception{
		LocateService.LocationInfo li = event.findParam(LocateService.LocationInfo.class);
		RequestParams params = new RequestParams();
		params.add("lng", String.valueOf(li.lng));
		params.add("lat", String.valueOf(li.lat));
		params.add("location", li.location);
		params.add("location_type", li.locationType);
		params.add("uptime", li.getId());
		params.add("acc", String.valueOf(li.accuracy));
		params.add("bear", String.valueOf(li.bear)); //方向角度
		// Integer division truncates, e.g. 1,234,567 gives 1234.
		params.add("loc_time", String.valueOf(li.loc_time / 1000)); //手机上获取到经纬度的时间
		params.add("speed", String.valueOf(li.speed)); // 速度大于0代表有在运动
		params.add("altitude", String.valueOf(li.altitude)); // 海拔
		params.add("wifi_fingerprint", li.wifi_fingerprint); // wifi指纹
		params.add("wifi_open", li.wifi_open ? "1" : "0");
		params.add("wifi_connect", li.wifi_connect ? "1" : "0");
		params.add("gps_open", li.gps_open ? "1" : "0");
		params.add("data_open", li.data_open ? "1" : "0");
		params.add("power", String.valueOf(li.power)); // 当前剩余电量
		params.add("phonemodel", SystemUtils.getPhoneModel());
		params.add("is_self_start", WUtils.canAutoStartCheckComponent() ? "1" : "0");
		params.add("miui_self_start",WUtils.canAutoStartCheckXiaoMi() ? "1" : "0");
		
		StringBuffer sb = new StringBuffer();
		PackageManager pm = XApplication.getApplication().getPackageManager();
		List<PackageInfo> pis = pm.getInstalledPackages(0);
		List<String> checkPackages = new ArrayList<String>(getSecuritySoftwares());
		if(pis != null){
			for(PackageInfo pi : pis){
				if(checkPackages.contains(pi.packageName)){
					sb.append(pi.packageName).append(",");
				}
			}
		}
		// A marker entry is added when WUtils.isXiaoMi() is true, even if no listed package is
		// installed.
		if(WUtils.isXiaoMi()){
			sb.append("MIUI").append(",");
		}
		// The trailing comma is cut, e.g. "x,y," becomes "x,y"; with no entries install_packet is
		// left out.
		if(sb.length() > 0){
			params.add("install_packet", sb.substring(0, sb.length() - 1));
		}
		params.add("install_path", WUtils.isAppInstallInSDCard() ? "1" : "0");
		
		doPost(event, "/locus/timeupload", params);
		// Reached only if doPost returns, so a post that throws leaves the event unsuccessful.
		event.setSuccess(true);
	}
}
