/*
 * Shows a numbered list of SafetyDetail entries that the caller passes in the launching Intent,
 * each with a title and a description. When the list is empty, a no-result message appears
 * instead. Tapping a row opens TutorialWebViewTabActivity with the whole list and the index of the
 * tapped entry. A caller builds the Intent with createIntent, and receiveIntent unpacks it before
 * the base class sets up the screen.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TutorialListActivity extends PullToRefreshTabButtonActivity{
	public final static String EXTRA_LIST="extra_list";
	public final static String EXTRA_TITLE="extra_title";
	public final static String MAP_LIST="map_list";
	
	private List<SafetyDetail>mDetailList=new ArrayList<SafetyDetail>();
	SectionAdapter mSectionAdapter;
	private String mTitle;
	
	@ViewInject(idString = "btn",click = "onClick")
	TextView mTextViewBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that mTitle and mDetailList are already filled if the base
		// class calls onInitAttribute or onCreateAdapter during its own setup.
		receiveIntent();
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		disableRefresh();
		//设置无数据
		setNoResultTextId(R.string.tutorial_no_result);
		if (mDetailList.size()==0) {
			showNoResultView();
		}else {
			hideNoResultView();
		}
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Inside a TutorialTabActivity the host supplies the title, so this screen shows none; on
		// its own, it uses the passed title, which may be null.
		if(getParent() instanceof TutorialTabActivity){
			ba.mHasTitle = false;
		}else{
			ba.mHasTitle = true;
			ba.mTitleText = mTitle;
		}
		
		ba.mActivityLayoutId = R.layout.setting_activity_tutorial_list;
		
	}
	/**
	 * 传递参数
	 */
	public static Intent createIntent(Activity context, List<SafetyDetail>list, String title){
		// The list travels inside a HashMap so it can be sent as one Serializable extra; Java
		// serialization needs the list and every SafetyDetail to be serializable too.
		Intent intent =new Intent(context,TutorialListActivity.class);
		HashMap<String, List<SafetyDetail>> map =new HashMap<String, List<SafetyDetail>>();
		map.put(MAP_LIST, list);
		intent.putExtra(EXTRA_LIST, map);
		intent.putExtra(EXTRA_TITLE, title);
		return intent;
	}
	//获取传递过来的数据
	private void receiveIntent(){
		// When the extra or its list is missing, mDetailList stays empty and the no-result view is
		// shown.
		HashMap<String, List<SafetyDetail>> map=(HashMap<String, List<SafetyDetail>>) getIntent().getSerializableExtra(EXTRA_LIST);
		if (map!=null) {
			List<SafetyDetail> list = map.get(MAP_LIST);
			if (list==null) {
				mDetailList.addAll(new ArrayList<SafetyDetail>());
			}else {
				mDetailList.addAll(list);
			}
		}
		mTitle=this.getIntent().getStringExtra(EXTRA_TITLE);
	}
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
		
		InfoItemAdapter infoItemAdapter =new InfoItemAdapter();
		infoItemAdapter.setDefaultViewProvider(new MobileTutorialViewProvider());
		for(SafetyDetail sd:mDetailList){
			// The title becomes the row name and the description becomes the row info; onItemClick
			// relies on both values to find the entry again.
			InfoItemAdapter.InfoItem ii =new InfoItemAdapter.InfoItem(sd.title);
			ii.mInfo=sd.desc;
			infoItemAdapter.addItem(ii);
		}
	
		mSectionAdapter.addSection(infoItemAdapter);
		return mSectionAdapter;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InfoItemAdapter.InfoItem){
			InfoItemAdapter.InfoItem ii =(InfoItemAdapter.InfoItem) item;
			// Finds the first entry whose title and description both match. With two identical
			// entries, both rows open the first one's index, and the index is 0 if nothing
			// matches.
			int position=0;
			for(int i=0;i<mDetailList.size();i++){
				if (ii.mName.equals(mDetailList.get(i).title)&&ii.mInfo.equals(mDetailList.get(i).desc)) {
					position=i;
					break;
				}
			}
			// Without a passed title, the web view uses the default mobile tutorial tab title.
			if(TextUtils.isEmpty(mTitle)){
				startActivity(TutorialWebViewTabActivity.createIntent(this, mDetailList, position,getString(R.string.tutorial_mobile_tab_title)));
				return;
			}
			startActivity(TutorialWebViewTabActivity.createIntent(this, mDetailList, position,mTitle));
		}
	}
	
	private static class MobileTutorialViewProvider implements InfoItemAdapter.FillItemViewProvider{

		@Override
		public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
			ViewHolder holder;
			if(convertView == null){
				View view = SystemUtils.inflate(parent.getContext(), R.layout.setting_tutorial_mobile_item);
				holder = new ViewHolder(view);
				view.setTag(holder);
				convertView = view;
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			updateUI(holder, item, position);

			adapter.setBackground(holder.mLinearLayoutContainer, position, true);
			return convertView;
		}
		
		private void updateUI(ViewHolder holder, InfoItemAdapter.InfoItem item,int position){
			holder.mTextViewTitle.setText(item.mName);
			holder.mTextViewSub.setText(item.mInfo);
			// Numbers are shown 1-based: position 0 displays "1".
			holder.mTextViewNum.setText(String.valueOf(position+1));
		}
		
		private static class ViewHolder{
			
			@ViewInject(idString = "ll_container")
			LinearLayout mLinearLayoutContainer;
			
			@ViewInject(idString = "tv_title")
			TextView mTextViewTitle;
			@ViewInject(idString = "tv_sub")
			TextView mTextViewSub;
			@ViewInject(idString ="tv_num")
			TextView mTextViewNum;
			@ViewInject(idString ="iv_arrow")
			ImageView mImageViewArrow;
			
			public ViewHolder(View view){
				FinalActivity.initInjectedView(this, view);
			}
		}

	}

}
