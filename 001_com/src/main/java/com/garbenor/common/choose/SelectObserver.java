/*
 * Callback told when a Selectable of elements changes its selection.
 */
package com.garbenor.common.choose;

public interface SelectObserver<E> {
	
	public void onSelectChanged(Selectable<E> selectable);
}
