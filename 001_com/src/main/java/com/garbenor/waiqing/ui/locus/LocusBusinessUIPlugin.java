package com.garbenor.waiqing.ui.locus;

import com.garbenor.waiqing.function.FunIdBasePlugin;

/** A function's look of its business on the track: 0 from a getter means the default. */
public interface LocusBusinessUIPlugin extends FunIdBasePlugin{
	public int getMapMarkerResId(BusinessInfo bi);

	public int getMapMarkerTextSelectColor(BusinessInfo bi);

	public int getListModeIcon(BusinessInfo bi);

	public int getGroupDataIcon(BusinessDataGroup group);

	public boolean canLaunchDetail(String uid, BusinessDataGroup group);
}
