package com.garbenor.waiqing.ui.a.customfields;

import android.content.res.Resources;

/**
 * The app's resources with the company's own words put into strings: "{kehu}" and the like are
 * replaced through CustomTextManager.
 */
public class ResourcesWrapper extends Resources{
	
	@SuppressWarnings("deprecation")
	public ResourcesWrapper(Resources res){
		super(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration());
	}
	
	@Override
	public CharSequence getText(int id) throws NotFoundException {
		CharSequence text = super.getText(id);
		if(text != null && text.toString().indexOf('{') >= 0){
			return CustomTextManager.getInstance().formatCustomText(text.toString());
		}
		return text;
	}
	
	@Override
	public String getString(int id) throws NotFoundException {
		return getText(id).toString();
	}
}
