package com.garbenor.waiqing.ui.a.statistic;

import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.adapter.DataGroupAdapter;

/**
 * A titled group of a statistic list: its name, the type its icon is looked up by, a colour
 * ("rrggbb") and its counts (num people, person_num and time_num as shown).
 */
public abstract class SimpleDataGroup<Item> implements DataGroupAdapter.DataGroupInterface<Item>,VCardProvider.NameProtocol{
	
	public String name;
	public int type;
	public String color;
	public int num;
	public String person_num;
	public String time_num;
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
}
