/*
 * Sets a track screen title from a name and the given time, formatted as a dotted month-day date.
 */
package com.garbenor.waiqing.xunfang.ui;

import android.widget.TextView;

import com.garbenor.waiqing.ui.locus.LocusTitlePlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_xunfang.R;

public class XFLocusTitlePlugin implements LocusTitlePlugin{

	@Override
	public void onUpdateLocusTitle(TextView tvTitle, String name, long time) {
		// The time is divided by 1000 before formatting, so a value of 1,700,000,000,000 reaches
		// the formatter as 1,700,000,000.
		tvTitle.setText(tvTitle.getContext().getString(R.string.xunfang_locus_title, name , DateFormatUtils.format(time/1000, DateFormatUtils.getDotMd())));
	}

}
