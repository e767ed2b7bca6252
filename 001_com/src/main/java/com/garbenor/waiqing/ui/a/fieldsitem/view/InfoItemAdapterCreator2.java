package com.garbenor.waiqing.ui.a.fieldsitem.view;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapterCreator;

/**
 * Fill adapters that show their rows in the version 2 look.
 */
public class InfoItemAdapterCreator2 implements InfoItemAdapterCreator{

	@Override
	public InfoItemAdapter onCreateInfoItemAdapter() {
		return new InfoItemAdapter().setForFill().setDefaultViewProvider(new Version2InfoItemViewProvider());
	}
}
