package com.garbenor.waiqing.xunfang.ui.wechat;

import com.gallerio.activity.VedioLiveDebugLog;
import com.garbenor.map.XLatLng;
import com.garbenor.waiqing.activity.WebViewActivity;
import com.garbenor.waiqing.map.MapUtilsEx;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatWebViewActivity extends WebViewActivity{
        
    @Override
	protected boolean onOverrideUrlLoading(String url) {
    	boolean isbeark=false;
        if(url.startsWith("xbwq://navigate.native.mapnavi")){            
            // Example: "...mapnavi?p={...}" yields "{...}". With no "=", indexOf gives -1, the
            // whole url is parsed, and the JSON error is logged.
            String mapurls=url.substring(url.indexOf("=")+1);                        
            try {
            	VedioLiveDebugLog.write("params:"+mapurls);
				JSONObject mapobj=new JSONObject(mapurls);
				
				MapUtilsEx.requestRoutePlanning(this, null, new XLatLng(mapobj.optDouble("lat"), mapobj.optDouble("lng")),
						mapobj.optString("placemark"), "driving");
			} catch (JSONException e) {
				VedioLiveDebugLog.write("params e:"+e.getMessage());
				e.printStackTrace();
			}       
            // True even after a parse failure, so a bad navigation link is consumed rather than
            // loaded.
            isbeark=true;
        }
		return isbeark;		
	}
}
