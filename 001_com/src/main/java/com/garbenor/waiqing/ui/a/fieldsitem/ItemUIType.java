package com.garbenor.waiqing.ui.a.fieldsitem;

/**
 * The screen kind that a FieldsItem builds its InfoItems for.
 */
public enum ItemUIType{
	Fill,
	FillVersion2,
	Detail,
	DetailVersion2,
	Detail_list1
}
