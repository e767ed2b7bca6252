package com.garbenor.waiqing.infoitem.displayer;

import android.text.TextUtils;
import android.widget.TextView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;

import java.math.BigDecimal;

/**
 * Shows an amount of money with two decimals and the currency sign: "12.5" shows "¥12.50".
 */
public class MoneyInfoItemDisplayer implements InfoItemAdapter.InfoItemDisplayer{
	
	/**
	 * Empty or unreadable text is returned as it is.
	 */
	public static String formatCostShow(CharSequence cost){
		if(TextUtils.isEmpty(cost)){
			return cost == null ? "" : cost.toString();
		}
		try{
			return "¥" + new BigDecimal(cost.toString().trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		}catch(NumberFormatException e){
			return cost.toString();
		}
	}

	@Override
	public boolean displayInfo(TextView tv, CharSequence info) {
		tv.setText(formatCostShow(info));
		return true;
	}
}
