package com.garbenor.waiqing.addressbooks;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that adds one entry to the top of the internal address book and handles its click.
 */
public interface AddressBookTopItemPlugin extends AppBaseListener{

	public InternalAddressBooksActivity.Plugin onCreateAddressBookPluginItem(BaseActivity act);

	public void onAddressBookPluginClicked(BaseActivity act, InternalAddressBooksActivity.Plugin plugin);
}
