package com.garbenor.waiqing.ui.a.statistic;

public class CircleItem{
	public int type;
	public String name;
	public int num;
	public String color;
	
	/**
	 * Two items are equal when their names are equal. name must not be null.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if(this != o){
			if(o instanceof CircleItem){
				result = name.equals(((CircleItem) o).name);
			}else{
				result = false;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
