package com.garbenor.waiqing.function;

import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;

/**
 * Adds fields items to the fill and detail screens of the function it is registered for.
 */
public interface AddFieldsItemFunPlugin extends FunIdBasePlugin{
	public void onAddFieldsItem(FieldsBaseActivity activity);
}
