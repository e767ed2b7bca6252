/*
 * Static helpers for collect screens: one styles a status label from a numeric status code, one
 * tells collect drafts apart among JingQing drafts.
 */
package com.garbenor.waiqing.xunfang.ui.collect;

import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.xunfang.ui.jingqing.JingQing;
import com.garbenor.waiqing_xunfang.R;

public class CollectUtils {

	public static void setStatus(TextView tvStatus,int status){
		// The view is made visible first so that a recycled label hidden by an earlier unknown
		// status shows again.
		tvStatus.setVisibility(View.VISIBLE);
		// Statuses 1 and 2 share the same blue label. Any code other than 1 to 5 hides the label
		// with INVISIBLE, so it still takes up space.
		if(status == 1||status == 2){
			tvStatus.setBackgroundResource(R.drawable.gen_tag_blue);
			tvStatus.setText(R.string.xf_collect_status_1);
			tvStatus.setTextColor(0xFF45A0E6);
		}else if(status == 5){
			tvStatus.setBackgroundResource(R.drawable.shape_btn_frame_red);
			tvStatus.setText(R.string.xf_collect_status_5);
			tvStatus.setTextColor(0xFFE36043);
		}else if(status == 3){
			tvStatus.setBackgroundResource(R.drawable.gen_tag_grey);
			tvStatus.setText(R.string.xf_collect_status_3);
			tvStatus.setTextColor(0xFFAAAAAA);
		}else if(status == 4){
			tvStatus.setBackgroundResource(R.drawable.gen_tag_org);
			tvStatus.setText(R.string.xf_collect_status_4);
			tvStatus.setTextColor(0xFFFE861B);
		}else{
			tvStatus.setVisibility(View.INVISIBLE);
		}
	}
	
	public static boolean isCollectDraft(JingQing jq){
		if(jq.isDraft()){
			String jq_type = jq.mPropertys.getStringValue("jq_type");
			// Uses "1".equals, so a missing jq_type gives false instead of throwing. "1" is the
			// value CollectFillActivity adds to offline values.
			if("1".equals(jq_type)){
				return true;
			}
		}
		return false;
	}
}
