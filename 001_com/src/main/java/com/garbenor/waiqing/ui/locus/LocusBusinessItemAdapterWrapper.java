/*
 * Wraps a list adapter and appends one footer row after the wrapped rows: a "look detail" link
 * plus a separator line for one business data group. setDataGroup must be called before the footer
 * is rendered, because getView reads the group's fun_id. getCount, getViewTypeCount and
 * getItemViewType each add one slot, so the footer has its own view type and is never recycled as
 * a wrapped row. In single mode the line sits above a centered link; otherwise a right-aligned
 * link sits above the line.
 */
package com.garbenor.waiqing.ui.locus;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DataGroupAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class LocusBusinessItemAdapterWrapper extends AdapterWrapper implements DataGroupAdapter.ItemAdapterInterface<BusinessDataGroup>{

	/**
	 * Group passed to the detail-link plugin check and stored as the link's tag.
	 */
	private BusinessDataGroup mGroup;
	/**
	 * User id passed to the plugin's canLaunchDetail check.
	 */
	private String mUid;
	/**
	 * Shared click listener for the detail link; it finds the clicked group through the view's
	 * tag.
	 */
	private View.OnClickListener	mClickListener;
	/**
	 * Chooses the footer layout when the footer view is first built.
	 */
	private boolean	mSingleMode;
	
	public LocusBusinessItemAdapterWrapper(ListAdapter wrapped,String uid,View.OnClickListener listener) {
		super(wrapped);
		mUid = uid;
		mClickListener = listener;
	}
	
	/**
	 * Returns this for chaining. Call it before the footer is first built, because a recycled
	 * footer keeps the layout it was created with.
	 */
	public LocusBusinessItemAdapterWrapper setSingleMode(boolean b){
		this.mSingleMode = b;
		return this;
	}
	
	@Override
	public int getCount() {
		return super.getCount()+1;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount()+1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The footer's type is the first unused type number. For example, with 3 wrapped rows and
		// 2 wrapped types, position 3 gets type 2 and positions 0 to 2 keep their wrapped types.
		return position == super.getCount()?super.getViewTypeCount():super.getItemViewType(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The extra last row is the "look detail" footer
		if(position == super.getCount()){
			// The views are built only when nothing is recycled. Visibility and the tag below are
			// refreshed on every call, because a recycled footer may have shown another group.
			if(convertView == null){
				LinearLayout ll = new LinearLayout(parent.getContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				TextView tv = new TextView(parent.getContext());
				tv.setId(R.id.tvDetail);
				tv.setTextColor(0xff302f2f);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setCompoundDrawablePadding(WUtils.dipToPixel(3));
				tv.setText(R.string.look_detail);
				tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_arrow_gray, 0);
				tv.setOnClickListener(mClickListener);
				if(mSingleMode){
					View v = SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line);
					v.setId(R.id.viewLine);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = WUtils.dipToPixel(8);
					ll.addView(v, lp);
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER_HORIZONTAL;
					lp.topMargin = WUtils.dipToPixel(8);
					lp.bottomMargin = WUtils.dipToPixel(8);
					ll.addView(tv, lp);
				}else{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.RIGHT;
					lp.topMargin = WUtils.dipToPixel(11);
					ll.addView(tv, lp);
					View v = SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line);
					v.setId(R.id.viewLine);
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = WUtils.dipToPixel(12);
					ll.addView(v, lp);
				}
				
				convertView = ll;
			}
			
			LinearLayout ll = (LinearLayout) convertView;
			View viewLine = ll.findViewById(R.id.viewLine);
			View tv = ll.findViewById(R.id.tvDetail);
			
			// A plugin registered for the group's fun_id can hide the link. With no plugin, the
			// link is shown.
			LocusBusinessUIPlugin p = FunctionManager.getSingleFunIdPlugins(mGroup.fun_id, LocusBusinessUIPlugin.class);
			boolean visible = p == null?true:p.canLaunchDetail(mUid, mGroup);
			tv.setVisibility(visible?View.VISIBLE:View.GONE);
			if(mSingleMode){
				// In single mode the line goes with the link, so a hidden link leaves no orphan
				// separator.
				viewLine.setVisibility(visible?View.VISIBLE:View.GONE);
			}else{
				// In list mode the line stays as the row separator even when the link is hidden.
				viewLine.setVisibility(View.VISIBLE);
			}
			// The tag lets the shared listener tell which group was clicked.
			tv.setTag(mGroup);
		}else{
			convertView = super.getView(position, convertView, parent);
		}
		return convertView;
	}

	@Override
	public void setDataGroup(BusinessDataGroup group) {
		this.mGroup = group;
	}
	
}
