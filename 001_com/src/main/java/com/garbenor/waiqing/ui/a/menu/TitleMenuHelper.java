/*
 * Turns a title TextView into a drop-down toggle over a list overlay added to the activity's
 * content below the title bar. create builds the overlay once and must run before the other
 * methods, which otherwise hit null fields. Title clicks flip the overlay and swap the
 * drop-up/drop-down arrow icon, and clicks on the dimmed background close it. Picking a String
 * entry closes the menu and, only when it differs from the adapter's current selection, stores it
 * and notifies every registered OnMenuSelectListener in registration order.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.AdjustHeightListView;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 标题菜单帮助类
 */
public class TitleMenuHelper implements OnClickListener,OnItemClickListener{
	
	private TitleMenuAdapter mTitleMenuAdapter;
	private TextView mTextViewTitle;
	private View mViewTitleMenu;

	/**
	 * Listeners are called in insertion order on each new selection; one added twice is called
	 * twice.
	 */
	private List<OnMenuSelectListener> mOnMenuSelectListeners = new ArrayList<OnMenuSelectListener>();
	
	private int mDropDownResId;
	private int mDropUpResId;
	
	public static interface OnMenuSelectListener{
		/**选择某菜单, item为菜单名*/
		public void OnMenuSelected(String item);
	}
	
	/**
	 * Only the first call does anything; later calls return this without touching the new title
	 * view or adding the listener.
	 */
	public TitleMenuHelper create(Activity activity, TextView textViewTitle, OnMenuSelectListener listener) {
		if (mTextViewTitle == null) {
			mTextViewTitle = textViewTitle;
			mTextViewTitle.setOnClickListener(this);
			mOnMenuSelectListeners.add(listener);
			// Arrow icons come from the theme's TitleDropDown attributes, falling back to the
			// bundled nav_drop_down and nav_drop_up drawables.
			TypedArray a = activity.getTheme().obtainStyledAttributes(null, R.styleable.TitleDropDown, 0, 0);
			mDropDownResId = a.getResourceId(R.styleable.TitleDropDown_dropDownIcon, R.drawable.nav_drop_down);
			mDropUpResId = a.getResourceId(R.styleable.TitleDropDown_dropUpIcon, R.drawable.nav_drop_up);
			
			FrameLayout fl = new FrameLayout(activity);
			fl.setBackgroundColor(0x7d000000);
			
			AdjustHeightListView listview = new AdjustHeightListView(activity);
			listview.setMaxHeight(SystemUtils.dipToPixel(activity, 290));
			WUtils.initListView(listview);
			listview.setOnItemClickListener(this);
			fl.addView(listview, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT));
			
			listview.setAdapter(mTitleMenuAdapter = new TitleMenuAdapter());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.TOP;
			// Offsets the overlay by the title bar height so the title stays visible and clickable
			// above it.
			lp.topMargin = (int)(activity.getResources().getDimensionPixelSize(R.dimen.title_height));
			// Starts hidden; updateTitle(true) shows it.
			fl.setVisibility(View.GONE);
			fl.setOnClickListener(this);
			activity.addContentView(fl, lp);
			mViewTitleMenu = fl;
		}
		return this;
	}
	
	/**
	 * Replaces every listener, including the one passed to create.
	 */
	public TitleMenuHelper setOnMenuSelectListener(OnMenuSelectListener listener){
		mOnMenuSelectListeners.clear();
		mOnMenuSelectListeners.add(listener);
		return this;
	}
	
	public TitleMenuHelper addOnMenuSelectListener(OnMenuSelectListener listener){
		mOnMenuSelectListeners.add(listener);
		return this;
	}
	
	public TextView getTextViewTitle(){
		return mTextViewTitle;
	}
	
	public TitleMenuAdapter getAdapter(){
		return mTitleMenuAdapter;
	}
	
	public TitleMenuHelper updateTitle(boolean bShowMenu){
		if(bShowMenu){
			mViewTitleMenu.setVisibility(View.VISIBLE);
			mViewTitleMenu.bringToFront();
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, mDropUpResId, 0);
		}else{
			mViewTitleMenu.setVisibility(View.GONE);
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, mDropDownResId, 0);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		if(mTextViewTitle == v){
			int count = mTitleMenuAdapter.getCount();
			// An empty menu never opens.
			if(count > 0 ){
				updateTitle(mViewTitleMenu.getVisibility() != View.VISIBLE);
			}
		}else if(mViewTitleMenu == v){
			updateTitle(false);
		}
	}

	public boolean isMenuShowing(){
		return mViewTitleMenu.getVisibility() == View.VISIBLE;
	}

	public void setEnable(boolean bEnable) {
		if(bEnable){
			mTextViewTitle.setOnClickListener(this);
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, mDropDownResId, 0);
		}else{
			// Disabling detaches the click handler and hides the overlay directly, without going
			// through updateTitle.
			mTextViewTitle.setOnClickListener(null);
			mTextViewTitle.setClickable(false);
			mViewTitleMenu.setVisibility(View.GONE);
			Drawable d = mTextViewTitle.getResources().getDrawable(mDropDownResId);
			// mutate keeps the alpha of 127 (about half) off other views sharing this drawable's
			// state.
			d = d.mutate();
			d.setAlpha(127);
			mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof String){
			String item = (String)obj;
			updateTitle(false);
			// Re-picking the current item only closes the menu; listeners fire only for a change.
			if(!item.equals(mTitleMenuAdapter.getSelectItem())){
				mTitleMenuAdapter.setSelectItem(item);
				for(OnMenuSelectListener l : mOnMenuSelectListeners){
					l.OnMenuSelected(item);
				}
			}
		}
	}
}
