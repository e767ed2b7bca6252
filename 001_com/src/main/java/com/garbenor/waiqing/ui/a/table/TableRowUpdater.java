package com.garbenor.waiqing.ui.a.table;

import android.view.View;
import android.widget.TextView;

/**
 * Fills one cell of a table row from its item; column -1 is the row's name cell.
 */
public interface TableRowUpdater<Item>{
	public void onUpdateTableRow(int column,int row,View convertView,TextView tv,Item item);
}
