/*
 * Lays tabs out either at equal width or at content width with 14dp side margins, and drives a
 * TabLineIndicatorAnimator over both indicator views. It also acts as that animator's
 * TabViewProvider, measuring widths through the adapter it stores in onTabInited. Because of that,
 * width queries work only after initialisation.
 */
package com.garbenor.waiqing.ui.a.tab;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.XApplication;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class Tab2UIProvider implements SimpleTabAdapter.TabUIProvider,TabLineIndicatorAnimator.TabViewProvider{

	private boolean mIsMatchParent;
	private boolean mIsAddVericalLine;
	private ColorStateList mTabTextColor;
	
	private TabLineIndicatorAnimator mTabLineAnimatorHelper;
	
	private SimpleTabAdapter mTabAdapter;
	
	public Tab2UIProvider setIsMatchParent(boolean b){
		mIsMatchParent = b;
		return this;
	}
	
	public Tab2UIProvider setIsAddVericalLine(boolean b){
		mIsAddVericalLine = b;
		return this;
	}
	
	public Tab2UIProvider setTabTextColor(ColorStateList csl){
		mTabTextColor = csl;
		return this;
	}
	
	@Override
	public void addTab(SimpleTabAdapter adapter, String id, String text) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// In equal-width mode each tab takes an equal share; otherwise the 14dp margin on each
		// side is added back as 28dp in getTabWidth.
		if(mIsMatchParent){
			lp.weight = 1;
			lp.width = 0;
		}else{
			lp.leftMargin = lp.rightMargin = WUtils.dipToPixel(14);
		}
		adapter.addTabView(id, text, R.layout.common_tab2_textview, lp);
		
		TextView tv = null,tvSticky = null;
		// Every tab gets the line drawable, including the first. Both casts require
		// common_tab2_textview to be a TextView.
		if(mIsAddVericalLine){
			tv = (TextView) adapter.getTabView(adapter.getTabCount() - 1);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
			tvSticky = (TextView) adapter.getStickyTabView(adapter.getTabCount() - 1);
			tvSticky.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen_popout_line, 0, 0, 0);
		}
		
		if(mTabTextColor != null){
			// tv is still null when no line was added, so the last-added views are fetched here.
			if(tv == null){
				tv = (TextView) adapter.getTabView(adapter.getTabCount() - 1);
				tvSticky = (TextView) adapter.getStickyTabView(adapter.getTabCount() - 1);
			}
			tv.setTextColor(mTabTextColor);
			tvSticky.setTextColor(mTabTextColor);
		}
	}

	@Override
	public void onTabInited(SimpleTabAdapter adapter) {
		mTabAdapter = adapter;
		mTabLineAnimatorHelper = new TabLineIndicatorAnimator(this);
		
		// The indicator is 3dp tall. FIT_XY stretches the color drawable to whatever width the
		// animator sets, and both ImageViews share the one drawable.
		final int height = WUtils.dipToPixel(3);
		ImageView imageViewIndicator = (ImageView) adapter.getIndicatorView();
		imageViewIndicator.setScaleType(ScaleType.FIT_XY);
		ImageView stickyImageViewIndicator = (ImageView) adapter.getStickyIndicatorView();
		stickyImageViewIndicator.setScaleType(ScaleType.FIT_XY);
		
		WUtils.setViewLayoutParamsHeight(imageViewIndicator, height);
		WUtils.setViewLayoutParamsHeight(stickyImageViewIndicator, height);
		
		ColorDrawable cd = new ColorDrawable(0xffdf4a29);
		cd.setBounds(0, 0, height, height);
		imageViewIndicator.setImageDrawable(cd);
		stickyImageViewIndicator.setImageDrawable(cd);
		
		mTabLineAnimatorHelper.addAnimatorView(imageViewIndicator)
							  .addAnimatorView(stickyImageViewIndicator);
	}

	@Override
	public void onTabChanged(SimpleTabAdapter adapter) {
		mTabLineAnimatorHelper.startAnimation(adapter.getCurrentTab());
	}

	@Override
	public void setText(View v, String text) {
		// This cast assumes every tab view is a TextView.
		TextView tv = (TextView) v;
		tv.setText(text);
	}
	
	/**
	 * Before layout, the measured width is 0. In equal-width mode the width is then the screen
	 * width divided by the tab count, for example 1080 / 3 = 360 px. Otherwise the view is
	 * measured unconstrained to get its natural content width.
	 */
	@Override
	public int getLineWidth(int tabIndex) {
		View v = mTabAdapter.getTabView(tabIndex);
		if(v.getMeasuredWidth() == 0){
			if(mIsMatchParent){
				return XApplication.getScreenWidth() / mTabAdapter.getTabCount();
			}else{
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		}
		return v.getMeasuredWidth();
	}

	@Override
	public int getTabWidth(int tabIndex) {
		// In content-width mode the full slot is the line width plus both 14dp margins.
		return mIsMatchParent ? getLineWidth(tabIndex) : getLineWidth(tabIndex) + WUtils.dipToPixel(28);
	}
}
