package com.garbenor.waiqing.addressbooks;

import android.app.Activity;
import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that adds a tab after the internal one in the address book; null adds none.
 */
public interface AddressBookTabPlugin extends AppBaseListener{

	public TabPlugin onCreateAddressBookTabPlugin(Activity act);
}
