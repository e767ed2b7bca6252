package com.garbenor.waiqing.addressbooks;

import android.widget.BaseAdapter;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.module.AppBaseListener;

/**
 * A manager that adds its own list (or letter-sorted entries) to the internal address book.
 */
public interface AddressBookAdapterPlugin extends AppBaseListener{

	public BaseAdapter onCreatePluginAdapter(BaseActivity act);
}
