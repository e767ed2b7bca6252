package com.garbenor.waiqing.ui.a.statistic;

public class CircleItem{
	public int type;
	public String name;
	public int num;
	public String color;
	
	/**
	 * Two items are equal when their names hash the same. name must not be null.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if(this != o){
			if(o instanceof CircleItem){
				result = hashCode() == o.hashCode();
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
