/*
 * Base for pull-to-refresh address book screens. The list is a SectionAdapter built as a button
 * row, then any sections a subclass adds, then a letter-sorted wrapper around the subclass's
 * adapter with letter headers. The wrapper reports its letters to the side SectionIndexerView.
 * Picking a letter there scrolls the list to that letter's row, offset by the sections above it.
 */
package com.garbenor.waiqing.addressbooks;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SectionIndexerView;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public abstract class BaseAddressBooksActivity<T extends BaseAddressBooksActivity.BaseAdb> extends PullToRefreshActivity
						implements SectionIndexerView.OnSectionListener,LetterSortAdpaterWrapper.OnLettersChangeListener,View.OnClickListener{

	protected SectionIndexerView mSectionIndexerView;
	protected TextView mTextViewLetter;
	protected SectionAdapter mSectionAdapter;
	protected BtnAdapter mBtnAdapter;
	protected LetterSortAdpaterWrapper mLetterSortAdapter;
	protected BaseAdbAdapter<T> mAdbAdapter;
	
	/**
	 * BtnAdapter's constructor passes this class and its inflated row to afinal's injector, so
	 * these buttons are looked up in that row and must exist before onCreate sets their listeners.
	 */
	@ViewInject(idString="btnAdd")
	View mBtnAdd;
	@ViewInject(idString="btnSearch")
	View mBtnSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionIndexerView = (SectionIndexerView)findViewById(R.id.si);
		mTextViewLetter = (TextView)findViewById(R.id.tvLetter);
		
		mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
		mSectionIndexerView.setOnSectionListener(this);
		mBtnAdd.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		WUtils.initBottomTabUI(this);
		
		// mAdbAdapter is assigned in onCreateAdapter, so that must have run by this point or the
		// plugin gets null.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdbAdapter)
								.setLoadEventCode(getLoadEventCode()));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.adb_activity;
	}
	
	public abstract String getLoadEventCode();
	protected abstract SetBaseAdapter<T> onCreateSetAdapter();
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		// The button row is always the first section.
		mSectionAdapter.addSection(mBtnAdapter = new BtnAdapter(this));

		mLetterSortAdapter = new LetterSortAdpaterWrapper();
		// Subclass sections land between the button row and the letter-sorted list.
		onAddSection(mSectionAdapter);
		// Unchecked cast: the subclass's set adapter has to extend BaseAdbAdapter.
		mSectionAdapter.addSection(mLetterSortAdapter
	    		.addAdapter(mAdbAdapter = (BaseAdbAdapter<T>) onCreateSetAdapter())
	    		.setSectionAdapter(new HeadAdapter())
	    		.setOnLettersChangeListener(this));
		
		return mSectionAdapter;
	}
	
	@Override
	public void onLettersChanged(List<String> letters) {
		// Guards against letters arriving before the indexer view has been looked up.
		if(mSectionIndexerView != null){
			mSectionIndexerView.setSections(letters);
		}
	}
	
	public View getSectionIndexerView(){
		return mSectionIndexerView;
	}
	
	protected void onAddSection(SectionAdapter sectionAdapter){}
	
	public static class HeadAdapter extends SetBaseAdapter<String>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A recycled row is reused; only its text is reset.
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_section);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.tvName);
			tv.setText((String)getItem(position));
			return convertView;
		}
	}
	
	public static class BtnAdapter extends HideableAdapter{
		private View mConvertView;
		
		public BtnAdapter(Context context){
			// One inflated row serves every position, and getView ignores convertView.
			mConvertView = SystemUtils.inflate(context, R.layout.adb_adapter_btn);
			FinalActivity.initInjectedView(context, BaseAddressBooksActivity.class, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}
	
	@Override
	public void onSectionSelected(SectionIndexerView view, int section) {
		// The letter position counts only within the sorted wrapper. For example, a button row of
		// 1, an added section of 3, letter position 5 and 1 header view select row 1+3+5+1=10.
		int pos = mLetterSortAdapter.getLetterSectionPos(section);
		int offset = 0;
		for(BaseAdapter ba : mSectionAdapter.getAllSectionAdapter()){
			if(ba == mLetterSortAdapter){
				break;
			}
			// Sums the counts of every section placed before the letter list.
			offset += ba.getCount();
		}
		setSelection(offset + pos + getListView().getHeaderViewsCount());
	}
	
	public static abstract class BaseAdbAdapter<T extends BaseAdb> extends SetBaseAdapter<T> 
												implements LetterSortAdpaterWrapper.LetterSortInterface{
		
		List<String> mSections = new ArrayList<String>();
		SparseIntArray mMapSectionToPos = new SparseIntArray();
		
		protected BaseAdbAdapter(){}
		
		protected abstract View getAdbView(int position, View convertView, ViewGroup parent);
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getAdbView(position,convertView,parent);
		}

		@Override
		public boolean isTop(int position) {
			// No entry is pinned above the letter groups.
			return false;
		}

		@Override
		public String getItemName(int position) {
			// The wrapper sorts and groups entries by this name.
			return ((BaseAdb)getItem(position)).getName();
		}
	}
	
	public static class BaseAdb extends BaseUser{

		private static final long serialVersionUID = 1L;

		public BaseAdb(String id) {
			super(id);
		}
		
	}
	
}
