/*
 * Lists SubordinateLocation records that a parent BaseLocusTabActivity supplies under this class's
 * name. Each row shows an avatar, the name with a department-duty suffix, and an off-work
 * duration. Pull-to-refresh is disabled: startLoadingProgressAnimate empties the list, and
 * stopLoadingProgressAnimate refills it from the parent and forwards the stop to the
 * AutoChangeListViewHeaderViewPlugin, which has this activity as its margin listener. Tapping a
 * row opens LocusActivity for that record, and tapping the phone icon opens a contact dialog.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LocationUserInfo;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class OffWorkActivity extends PullToRefreshActivity 
		implements LookSubordinateViewAnimateListener,OnClickListener{

	/**
	 * Set in onCreateAdapter; both loading callbacks dereference it, so they rely on that having
	 * run first.
	 */
	private OffWorkAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();//先隐藏下拉刷新动画
		// Fills the list straight away from the parent's data, since no refresh is triggered here.
		stopLoadingProgressAnimate();
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		registerPlugin(new AutoChangeListViewHeaderViewPlugin().setMarginListener(this));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.pulltorefresh;
		mBaseAttribute.mHasTitle=false;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		adapter = new OffWorkAdapter();
		// The activity becomes the click listener for every row's avatar and phone icon.
		adapter.listener = this;
		return adapter;
	}

	@Override
	public void startLoadingProgressAnimate() {
		adapter.clear();//先手动清空list了
	}

	@Override
	public void stopLoadingProgressAnimate() {
		// When not hosted in a BaseLocusTabActivity, the list is left as it is, but the header
		// plugins are still told to stop.
		if(getParent() != null && getParent() instanceof BaseLocusTabActivity){
			adapter.replaceAll(((BaseLocusTabActivity)getParent()).getSubordinateLocation(getClass().getName()));
			if(adapter.getCount() <= 0){
				showNoResultView();
				setNoResultTextId(R.string.locus_realtimereview_nooffworkdata);
			}else{
				hideNoResultView();
			}
		}
		
		for(AutoChangeListViewHeaderViewPlugin plugin : getPlugins(AutoChangeListViewHeaderViewPlugin.class)){
			plugin.stopLoadingProgressAnimate();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		SystemUtils.launchIDAndNameActivity(this, LocusActivity.class,
				((SubordinateLocation)item).subordinate.getId(), ((SubordinateLocation)item).subordinate.getName());
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.icon){
			Object tag = v.getTag();
			// Acts only for R.id.icon; the tag is the subordinate set in ViewHolder.update, and a
			// tag that is not a LocationUserInfo is ignored.
			if(tag != null && tag instanceof LocationUserInfo){
				LocationUserInfo ui = (LocationUserInfo)tag;
				WUtils.showClickContactDialog(this, ui.getId(), ui.phone);
			}
		}
	}
	
	private static class OffWorkAdapter extends SetBaseAdapter<SubordinateLocation>{
		
		private OnClickListener listener;
		
		public static class ViewHolder extends SimpleViewHolder{
			RoundAngleImageView head;
			TextView name;
			ImageView phoneicon;
			TextView status;
			
			private OnClickListener listener;
			
			public ViewHolder(View convertView) {
				super(convertView);
				head = (RoundAngleImageView)findView(R.id.head);
				name = (TextView)findView(R.id.name);
				status = (TextView)findView(R.id.status);
				phoneicon = (ImageView)findView(R.id.icon);
			}
			
			public void update(SubordinateLocation sublocation){
				XApplication.setBitmap(head,
						sublocation.subordinate.getPicUrl(),
						R.drawable.avatar_user);
				
				// Department and duty are joined with "-" only when both are present: "Sales" and
				// "Lead" give "Sales-Lead", and only "Lead" gives "Lead".
				StringBuffer depduty = new StringBuffer(TextUtils.isEmpty(sublocation.subordinate.statu.dept_name)?"":sublocation.subordinate.statu.dept_name);
				if(!TextUtils.isEmpty(sublocation.subordinate.statu.duty_name)){
					if(depduty.length() > 0){
						depduty.append("-");
					}
					depduty.append(sublocation.subordinate.statu.duty_name);
				}
				
				SpannableString spanstr = new SpannableString(
						sublocation.subordinate.getName() + (depduty.length() > 0?" (" + depduty.toString() + ")":""));
				// Both spans start at the end of the name, so only the suffix is 14 dip and gray;
				// for "Amy (Sales-Lead)" they cover characters 3 to 16.
				spanstr.setSpan(new AbsoluteSizeSpan(14,true), sublocation.subordinate.getName().length(), spanstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanstr.setSpan(new ForegroundColorSpan(name.getResources().getColor(R.color.gray)),sublocation.subordinate.getName().length(), spanstr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				name.setText(spanstr);
				status.setText(getOffWorkTime(sublocation.subordinate.statu.offduty_time));
				phoneicon.setOnClickListener(listener);
				phoneicon.setTag(sublocation.subordinate);
				head.setOnClickListener(listener);
				head.setTag(sublocation.subordinate);
			}
			
			/**
			 * time is in seconds. Under an hour, 60 seconds or less shows as 1 minute, so 45 and
			 * 150 give 1 and 2 minutes. From an hour up, the leftover seconds follow the same
			 * rule, so 3700 gives 1 hour 1 minute and 7320 gives 2 hours 2 minutes.
			 */
			protected SpannableString getOffWorkTime(int time){
				String timestr = "";
				if(time == 0){
					timestr = "";
				}else if(time < 3600){
					if(time > 60)
						timestr += (time / 60) + WUtils.getString(R.string.fenzhong);
					else
						timestr += (1) + WUtils.getString(R.string.fenzhong);
				}else{
					timestr += (time / 3600) + WUtils.getString(R.string.hour);
					int offtime = time % 3600;
					if(offtime > 60)
						timestr += (offtime/60) + WUtils.getString(R.string.fenzhong);
					else
						timestr += (1) + WUtils.getString(R.string.fenzhong);
				}
				SpannableString text = new SpannableString(WUtils.getString(R.string.locus_realtimereview_offworktime, timestr));
				// From 30 minutes (1800 seconds) on, the formatted text is red from character 4 to
				// its end.
				if(time >= (30*60)){
					text.setSpan(new ForegroundColorSpan(status.getResources().getColor(R.color.red)),4,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return text;
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder; 
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_realtimereview_adapter_offwork);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Assigned on every bind, so a recycled holder uses the adapter's current listener
			// before update attaches it to the views.
			holder.listener = listener;
			holder.update((SubordinateLocation)getItem(position));
			return convertView;
		}
		
	}
}
