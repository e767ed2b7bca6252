/*
 * Builds the list of filter views from the activity's view type: type 3 gives only "me". Types 1,
 * 4 and 5 add "all"; type 2 adds "subordinates and me" for leaders, or "subordinates" labelled
 * "all" otherwise. Other values give only "me".
 */
package com.garbenor.waiqing.xunfang.ui;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.ui.a.filteritem.LookType;
import com.garbenor.waiqing.ui.a.filteritem.LookTypeGenerator;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class XFLookTypeGenerator implements LookTypeGenerator{

	@Override
	public List<LookType> onCreateLookTypes(BaseActivity activity) {
		int viewType = WUtils.getViewType(activity);
        List<LookType> lts = new ArrayList<LookType>();
        
        if(viewType == 3){
            lts.add(new LookType.MeLookType());
        }else {
            switch (viewType) {
			case 1:
			case 4:
			case 5:
				lts.add(new LookType.AllLookType().setName(WUtils.getString(R.string.all)));
				break;
			case 2:
				if(WQApplication.isLeader()){
					lts.add(new LookType.SubordinateAndMeLookType());
				}else{
					lts.add(new LookType.SubordinateLookType().setName(WUtils.getString(R.string.all)));
				}
				break;
			}
            // "Me" is appended last in every case except type 3, so view type 1 yields [all, me].
            lts.add(new LookType.MeLookType());
        }
        return lts;
	}

}
