/*
 * Lists subordinates whose data is held by the parent BaseLocusTabActivity under this activity's
 * class name, with refresh and title disabled. Starting a load clears the list. Stopping it
 * reloads the rows from the parent, switches the no-result view on or off, and tells every
 * AutoChangeListViewHeaderViewPlugin to stop too. Each row shows an avatar, the name with a
 * smaller gray department and duty suffix, and the status text. Tapping a row's phone icon reaches
 * onClick, which opens the contact dialog for that person.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LocationUserInfo;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ExceptionWorkActivity extends PullToRefreshActivity 
		implements LookSubordinateViewAnimateListener,OnClickListener{
	
	private ExceptionWorkAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calling stopLoadingProgressAnimate at once fills the list from the parent's data; the
		// adapter must already exist by then, because that method uses it.
		disableRefresh();
		stopLoadingProgressAnimate();
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// The header plugin reports margin changes back to this activity, which is its
		// LookSubordinateViewAnimateListener.
		registerPlugin(new AutoChangeListViewHeaderViewPlugin()
							.setMarginListener(this));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.pulltorefresh;
		mBaseAttribute.mHasTitle = false;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		adapter = new ExceptionWorkAdapter();
		// The activity handles clicks on every row's phone icon.
		adapter.listener = this;
		return adapter;
	}

	@Override
	public void startLoadingProgressAnimate() {
		adapter.clear();
	}

	@Override
	public void stopLoadingProgressAnimate() {
		// A null parent fails the instanceof test, so a standalone activity only forwards the stop
		// to the header plugins.
		if(getParent() != null && getParent() instanceof BaseLocusTabActivity){
			adapter.replaceAll(((BaseLocusTabActivity)getParent()).getSubordinateLocation(getClass().getName()));
			// An empty result shows the no-result view with the "no exception data" text.
			if(adapter.getCount() <= 0){
				showNoResultView();
				setNoResultTextId(R.string.locus_realtimereview_noexcptiondata);
			}else{
				hideNoResultView();
			}
		}
		for(AutoChangeListViewHeaderViewPlugin item : getPlugins(AutoChangeListViewHeaderViewPlugin.class)){
			item.stopLoadingProgressAnimate();
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// update() tags the icon with sublocation.subordinate; only a LocationUserInfo tag opens
		// the dialog, and any other tag is ignored.
		if(tag != null && tag instanceof LocationUserInfo){
			LocationUserInfo ui = (LocationUserInfo) tag;
			WUtils.showClickContactDialog(this, ui.getId(), ui.phone);
		}
		
	}
	
	
	/**
	 * Being static, the adapter keeps no hidden reference to the activity; its listener is set
	 * from outside in onCreateAdapter.
	 */
	private static class ExceptionWorkAdapter extends SetBaseAdapter<SubordinateLocation>{
		
		private OnClickListener listener;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; a recycled row reuses the
			// holder stored in its tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_realtimereview_adapter_offwork);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The listener is set again on every bind, because a recycled holder may come from
			// before the listener was set.
			holder.listener = listener;
			holder.update((SubordinateLocation) getItem(position));
			
			return convertView;
		}
		
		public static class ViewHolder extends SimpleViewHolder{
			RoundAngleImageView head;
			TextView name;
			TextView status;
			ImageView phoneicon;
			private OnClickListener listener;
			
			public ViewHolder(View convertView) {
				super(convertView);
				head = (RoundAngleImageView) findView(R.id.head);
				name = (TextView) findView(R.id.name);
				status = (TextView) findView(R.id.status);
				phoneicon = (ImageView) findView(R.id.icon);
			}
			
			public void update(SubordinateLocation sublocation){
				XApplication.setBitmap(head, 
						sublocation.subordinate.getPicUrl(), 
						R.drawable.avatar_user);

				// Joins department and duty with "-", e.g. "Sales" and "Lead" give "Sales-Lead",
				// duty alone gives "Lead", and neither gives an empty suffix.
				StringBuffer depduty = new StringBuffer(TextUtils.isEmpty(sublocation.subordinate.statu.dept_name)?"":sublocation.subordinate.statu.dept_name);
                if(!TextUtils.isEmpty(sublocation.subordinate.statu.duty_name)){
                	if(depduty.length() > 0){
                		depduty.append("-");
                	}
                	depduty.append(sublocation.subordinate.statu.duty_name);
                }
                
                // For name "Li" the text becomes "Li (Sales-Lead)", and both spans cover index 2
                // to the end; with no suffix their range is empty.
                SpannableString spanstr = new SpannableString(sublocation.subordinate.getName() + 
                											(depduty.length() >0?" ("+depduty.toString()+")":""));
                // The true flag makes 14 a density-independent size.
                spanstr.setSpan(new AbsoluteSizeSpan(14, true), sublocation.subordinate.getName().length(), spanstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanstr.setSpan(new ForegroundColorSpan(name.getResources().getColor(R.color.gray)), sublocation.subordinate.getName().length(), spanstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(spanstr);

				status.setText(sublocation.subordinate.statu.text);
				
				phoneicon.setOnClickListener(listener);
				// The tag carries the person to onClick, which reads the id and phone.
				phoneicon.setTag(sublocation.subordinate);
			}
		}
		
	}

}
