/*
 * Creates an InfoItemAdapter by forwarding to the creator passed to the constructor; subclasses
 * can reach that creator through the protected field.
 */
package com.garbenor.waiqing.adapter;

public class InfoItemAdapterCreatorWrapper implements InfoItemAdapterCreator {

	protected InfoItemAdapterCreator mInfoItemAdapterWrapper;
	
	public InfoItemAdapterCreatorWrapper(InfoItemAdapterCreator wrap){
		mInfoItemAdapterWrapper = wrap;
	}
	
	@Override
	public InfoItemAdapter onCreateInfoItemAdapter() {
		return mInfoItemAdapterWrapper.onCreateInfoItemAdapter();
	}

}
