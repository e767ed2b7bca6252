/*
 * Shows a centred short toast with a custom layout and throttles repeats. The same text is
 * suppressed within 2000 ms of the last toast shown. A different text shows at once and restarts
 * the window.
 */
package com.garbenor.waiqing.ui.daka;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.utils.SystemUtils;

public class DakaToast {
	
	/**
	 * Holds the time of the last toast shown; because it starts at 0, the first call passes the
	 * 2000 ms check.
	 */
	private long lastTime;
	private String LastStr;
	
	public void tost(Context contxt,String tip){
		long time = System.currentTimeMillis();
		if(time - lastTime > 2000){
			// Empty text is ignored in both branches without updating lastTime or LastStr.
			if(TextUtils.isEmpty(tip))
	    		return;
			lastTime = time;
			LastStr = tip;
			Toast toast = new Toast(contxt);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			TextView text = (TextView)SystemUtils.inflate(contxt, R.layout.toast_daka);
			text.setText(LastStr);
			toast.setView(text);
			toast.show();
		}else{
			if(TextUtils.isEmpty(tip))
	    		return;
			// within 2 seconds only a different text is shown again
			if(tip.equals(LastStr)){
				return ;
			}
			lastTime = time;
			LastStr = tip;
			Toast toast = new Toast(contxt);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			TextView text = (TextView)SystemUtils.inflate(contxt, R.layout.toast_daka);
			text.setText(LastStr);
			toast.setView(text);
			toast.show();
		}
		
	}
}
