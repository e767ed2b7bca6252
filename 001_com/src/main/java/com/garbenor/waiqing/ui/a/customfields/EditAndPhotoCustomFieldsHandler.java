/*
 * Sends a field that combines typed text with photos as one JSON object under the field's name,
 * and counts the field as filled when either part is present.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFillItemHandler;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditAndPhotoCustomFieldsHandler extends PhotoFillItemHandler{
		
	private CustomFields mFields;
	private Propertys mTempValues = new Propertys();

	public EditAndPhotoCustomFieldsHandler(CustomFields cf) {
		mFields = cf;
	}
	
	@Override
	public void onBuildFillHttpValue(String itemId, DataContext result,Propertys p) {
		mTempValues.clear();
		// The photo handler writes into the scratch map so its output can be nested. Example: id
		// "hi" and the photo key holding "[\"p\"]" give {"text":"hi", key:["p"]}.
		super.onBuildFillHttpValue(itemId, result, mTempValues);
		JSONObject jo = new JSONObject();
		try {
			jo.put("text", result.getId());
			for(Map.Entry<String, String> e : mTempValues.toMap().entrySet()){
				// The photo value arrives as a JSON array string and is parsed so it nests as an
				// array. If anything throws, p gets no entry for this field.
				if(e.getKey().equals(getHttpKey())){
					jo.put(getHttpKey(), new JSONArray(e.getValue()));
				}else{
					jo.put(e.getKey(), e.getValue());
				}
			}
			p.put(mFields.name,jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCheckShowCancelFillDialog() {
		DataContext fr = mActivity.getFindResult(getId());
		// Typed text alone is enough to warn before cancelling; with no text the photo handler
		// decides.
		return (fr != null && !TextUtils.isEmpty(fr.getId())) ? true : super.onCheckShowCancelFillDialog();
	}
	
	@Override
	public boolean onCheckEmpty(FillActivity activity, DataContext fr) {
		return TextUtils.isEmpty(fr.getId()) ? super.onCheckEmpty(activity, fr) 
				: false;
	}
	
}
