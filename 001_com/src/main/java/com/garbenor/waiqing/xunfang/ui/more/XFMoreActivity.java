/*
 * Shows a fixed settings-style menu with four single-row sections: album, address book, leave
 * request and setup. Each section sits below a 14dp blank spacer. Pull-to-refresh is turned off
 * because nothing is loaded. A tap is routed by comparing the row's text resource id, so each id
 * used to build a row in onCreateAdapter must also appear in onItemClick, or the row does nothing.
 * When the activity is embedded in a parent activity, back goes to the home screen instead of
 * finishing.
 */
package com.garbenor.waiqing.xunfang.ui.more;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.addressbooks.WQAddressBooksActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.settings.SettingActivity;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.xunfang.ui.AlbumActivity;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class XFMoreActivity extends PullToRefreshActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getListView().setBackgroundColor(0xfff0f0f0);
		// The menu is built once in onCreateAdapter and never reloaded, so pulling down has
		// nothing to fetch.
		disableRefresh();

	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleTextStringId = com.garbenor.library.R.string.more;
	}
	
	@Override
	public void onBackPressed() {
		// getParent() is non-null when this activity runs as a child of another activity, such as
		// inside the tab host. Finishing there would leave the host without its tab, so the home
		// screen is launched instead.
		if(getParent() == null){
			super.onBackPressed();
		}else{
			SystemUtils.launchHome(this);
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Sections appear in the order they are added: spacer, album, spacer, contacts, spacer,
		// leave, spacer, setup. Moving a pair moves that row on screen.
		SectionAdapter sa = new SectionAdapter();
		MoreAdapter infoAdatepr = new MoreAdapter();
		infoAdatepr.addItem(InfoItem.build(com.garbenor.waiqing_xunfang.R.string.xunfang_album)
				.nameIcon(com.garbenor.waiqing_xunfang.R.drawable.setting_icon_album));
		// 14dp is converted to pixels for the current screen density before it is used as the
		// spacer height.
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		sa.addSection(infoAdatepr);
		
		
		MoreAdapter infoAdatepr1 = new MoreAdapter();
		infoAdatepr1.addItem(InfoItem.build(R.string.addressbooks).
				nameIcon(R.drawable.setting_icon_contacts));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		sa.addSection(infoAdatepr1);
		
		MoreAdapter infoAdatepr2 = new MoreAdapter();
		infoAdatepr2.addItem(InfoItem.build(com.garbenor.waiqing_core.R.string.fun_askleave).
				nameIcon(com.garbenor.waiqing_xunfang.R.drawable.setting_icon_absence));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		sa.addSection(infoAdatepr2);
		
		MoreAdapter infoAdatepr3 = new MoreAdapter();
		infoAdatepr3.addItem(InfoItem.build(com.garbenor.library.R.string.setup).
				nameIcon(R.drawable.setting_icon_set));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		sa.addSection(infoAdatepr3);
		
		return sa;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only InfoItem rows are acted on; taps on anything else fall through with no effect.
		if(item instanceof InfoItem){
			InfoItem ii = (InfoItem)item;
			if(ii.equalTextId(R.string.addressbooks)){
				SystemUtils.launchActivity(this, WQAddressBooksActivity.class);
			}else if(ii.equalTextId(com.garbenor.library.R.string.setup)){
				SystemUtils.launchActivity(this, SettingActivity.class);
			}else if(ii.equalTextId(com.garbenor.waiqing_xunfang.R.string.xunfang_album)){
				SystemUtils.launchActivity(this, AlbumActivity.class);
			}else if(ii.equalTextId(com.garbenor.waiqing_core.R.string.fun_askleave)){
				// Leave requests open through the shared function launcher with a fixed function
				// identifier, not a direct activity class.
				FunUtils.launchFunctionActivity(this, "2");	
			}
		}
	}

	/**
	 * Renders each InfoItem as a single menu row. Its name, left icon and unread marker come from
	 * the item.
	 */
	private static class MoreAdapter extends SetBaseAdapter<InfoItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and injects the holder only for a fresh row, then keeps the holder in the
			// view tag so recycled rows skip both steps.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_more);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
				// Icon padding is the same for every row, so it is set once when the row is
				// inflated and not on each bind.
				holder.mTextViewName.setCompoundDrawablePadding(SystemUtils.dipToPixel(parent.getContext(), 12));
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			InfoItem ii = (InfoItem)getItem(position);
			holder.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			holder.mTextViewName.setText(ii.mName);
			// The name icon is placed on the left, and the other three compound drawable slots are
			// cleared.
			holder.mTextViewName.setCompoundDrawablesWithIntrinsicBounds(ii.mNameIcon, 0, 0, 0);
			holder.mViewBackground.setBackgroundResource(com.garbenor.waiqing_xunfang.R.drawable.xunfang_selector_gen_table_single_lil);
			// The unread marker is shown only when the item's mIsRefresh flag is set; otherwise it
			// takes no space.
			holder.mViewUnread.setVisibility(ii.mIsRefresh?View.VISIBLE:View.GONE);
			return convertView;
		}
		
	}
	
	/**
	 * Fields are bound by view id strings in adapter_more through the afinal injector, so renaming
	 * a view in that layout breaks binding.
	 */
	private static class ViewHolder{
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="viewBg")
		View mViewBackground;
		@ViewInject(idString="ivUnread")
		View mViewUnread;
	}

}
