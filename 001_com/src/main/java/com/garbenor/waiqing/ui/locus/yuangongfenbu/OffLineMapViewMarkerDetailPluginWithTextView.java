/*
 * Keeps the cluster behind the last clicked marker. When that cluster has one user whose status
 * shows a time-ago label, it returns a negative 17 dp Y offset for the detail view.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import com.garbenor.map.XMarker;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;

public class OffLineMapViewMarkerDetailPluginWithTextView extends MapViewMarkerDetailPluginWithTextView{
	
	private MarkerCluster<SubordinateLocation> cluster;
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onMarkerClicked(XMarker marker) {
		cluster = (MarkerCluster<SubordinateLocation>) marker.getObject();
		return super.onMarkerClicked(marker);
	}
	
	@Override
	protected int getFixOffsetY() {
		int offsetfix = 0;
		if(cluster != null){
			if(cluster.includeUsers.size() == 1 && cluster.showUser.subordinate.statu.showTimeAgo()){
				// Cleared after one use, so only the first offset request after a click is
				// shifted.
				cluster = null;
				offsetfix = -SystemUtils.dipToPixel(mActivity, 17);
			}
		}
		return offsetfix;
	}
}
