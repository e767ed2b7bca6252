/*
 * Loads a list of items through one event and shows it in a table with fixed header row and
 * column. onCreate sets up the bottom tabs, the optional month date bar and a hidden table. A
 * subclass then supplies the event code, adapter and empty-result text through setSimpleInfo, and
 * onPostCreate starts the first load. Each refresh clears the adapter and pushes a new event with
 * request values from plugins and the subclass hook. onEventRunEnd handles only the latest event,
 * then fills the table or shows the fail view. Header taps sort a copy of the rows on a background
 * task.
 */
package com.garbenor.waiqing.ui.a.table;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XException;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TableBaseActivity extends BaseActivity implements ChooseYMDateBar.OnChooseDateListener{
	
	protected TableFixHeaders mTableView;
	protected ChooseYMDateBar mChooseDateBar;
	protected TabButtonAdapter mTabButtonAdapter;
	private Event mCurrentEvent;
	protected String mEventCode;
	protected TableSetAdapter<?> mAdapter;
	protected String mNoResultText;
	private boolean mIsFirstLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before the table view is looked up, so this hook must not call setSimpleInfo or
		// touch mTableView.
		onInit();
		
		mTabButtonAdapter = WUtils.initBottomTabUI(this);
		
		mChooseDateBar = onCreateChooseDateBar();
		if(mChooseDateBar != null){
			// This activity is passed as the listener, so each date change ends in onDateChanged
			// and a refresh.
			mChooseDateBar.create(this, mTabButtonAdapter, this);
		}
		TableFixHeaders table = (TableFixHeaders) findViewById(R.id.table);
		// The table stays hidden until an event succeeds.
		table.setVisibility(View.INVISIBLE);
		mTableView = table;
		
		registerPlugin(new RefreshActivityPlugin(){

			@Override
			public void onRefresh() {
				TableBaseActivity.this.refresh();
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_table;
	}
	
	protected void onInit(){}
	
	protected ChooseYMDateBar onCreateChooseDateBar(){
		return new ChooseYMDateBar();
	}
	
	public void setSimpleInfo(int eventCode,TableSetAdapter<?> adapter,String noResultText){
		setSimpleInfo(String.valueOf(eventCode), adapter, noResultText);
	}
	
	public void setSimpleInfo(String eventCode,TableSetAdapter<?> adapter,String noResultText){
		mEventCode = eventCode;
		mAdapter = adapter;
		mNoResultText = noResultText;
		
		mTableView.setAdapter(adapter);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The first load starts here, so setSimpleInfo must have run by the end of the subclass's
		// onCreate; refresh uses mAdapter and mEventCode.
		refresh();
	}
    
    public ChooseYMDateBar getChooseDateBar() {
        return mChooseDateBar;
    }
    
    @Override
    public void onDateChanged(long date) {
        refresh();
    }
    
	public void refresh(){
		mAdapter.clear();
		// Only the newest event is remembered; results of earlier refreshes that finish later are
		// ignored by onEventRunEnd.
		mCurrentEvent = pushEvent(mEventCode, buildHttpValues());
	}
	
	public final HashMap<String,String> buildHttpValues(){
		HashMap<String,String> values = new HashMap<String,String>();
		
		WUtils.buildHttpValuesByPlugin(this, values);
		// Runs after the plugins, so a key put here replaces the plugin's value for the same key.
		onBuildHttpValues(values);
		
		return values;
	}
	
	public void onBuildHttpValues(HashMap<String,String> values){}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Events other than the latest refresh fall through with no change to the table.
		if(event.equals(mCurrentEvent)){
			if(event.isSuccess()){
				mTableView.setVisibility(View.VISIBLE);
				getBaseScreen().hideFailView();
				onGetEventSuccess(event);
			}else{
				// The fail view replaces a table that has never been shown or that the refresh
				// left empty. Otherwise a failed refresh leaves the table visible.
				if(mTableView.getVisibility() != View.VISIBLE || mAdapter.getRowCount() == 0){
					mTableView.setVisibility(View.INVISIBLE);
					Exception e = event.getFailException();
					// An XException's message is shown as is; a null or any other exception gets
					// the generic disconnect text.
					if(e == null){
						getBaseScreen().setFailText(getString(R.string.toast_disconnect));
					}else if(e instanceof XException){
						getBaseScreen().setFailText(e.getMessage());
					}else{
						getBaseScreen().setFailText(getString(R.string.toast_disconnect));
					}
					getBaseScreen().showFailView();
				}
			}
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void onGetEventSuccess(Event event){
		// The event's return value must hold a List; it is read without a null check.
		List items = event.findReturnParam(List.class);
		if(items.size() > 0){
			getBaseScreen().hideFailView();
		}else{
			getBaseScreen().showFailView();
			getBaseScreen().setFailText(mNoResultText);
		}
		
		// New data arrives unsorted, so no header shows a sort arrow; mAsc keeps its old value.
		mAdapter.mSortColumn = -1;
		mAdapter.replaceAll(items);
		
		// Only the first successful load sets the scroll position; later refreshes keep where the
		// user scrolled.
		if(mIsFirstLoad){
			mTableView.scrollTo(getFirstLoadScrollX(),0);
			mIsFirstLoad = false;
		}
	}
	
	public int getFirstLoadScrollX(){
	    return 0;
	}
	
	/**
	 * Row and column -1 are the fixed headers. Sorting works only for columns with a registered
	 * comparator, and header click handling is wired only once any comparator exists.
	 */
	public static abstract class TableSetAdapter<T> extends BaseTableAdapter implements View.OnClickListener{
		
		private SparseArray<Comparator<T>> mMapColumnToComparator;
		public List<T> mItems = new ArrayList<T>();
		public int mSortColumn = -1;
		public boolean mAsc = true;
		/**
		 * Bumped on every clear or replace, so a sort started on older data can tell its result is
		 * stale.
		 */
		private int mDataVersion;
		
		protected TableSetAdapter(){}
		
		public void registerColumnComparator(int column,Comparator<T> comparator){
			if(mMapColumnToComparator == null){
				mMapColumnToComparator = new SparseArray<Comparator<T>>();
			}
			mMapColumnToComparator.put(column, comparator);
		}
		
		public void replaceAll(Collection<T> items){
			mItems.clear();
			mItems.addAll(items);
			mDataVersion++;
			notifyDataSetChanged();
		}
		
		public void clear(){
			mItems.clear();
			mDataVersion++;
			notifyDataSetChanged();
		}
		
		@Override
		public Object getItem(int row) {
			// Out-of-range rows, including the header row -1, give null.
			if(row < 0 || row >= mItems.size()){
				return null;
			}
			return mItems.get(row);
		}
		
		public void updateCommonUI(View convertView, int row, int column) {
			if(mMapColumnToComparator != null){
				// Row and column are stored on the cell under these view ids so onClick can tell
				// which header was tapped.
				convertView.setTag(R.id.viewRightLine,row);
				convertView.setTag(R.id.viewBottomLine,column);
				TextView tv = (TextView) convertView.findViewById(R.id.tv);
				// Only column header cells are clickable; the corner cell (-1, -1) is not.
				if(row == -1 && column >= 0){
					convertView.setOnClickListener(this);
					if(mSortColumn == column){
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 
								mAsc?R.drawable.nav_btn_sort_up:R.drawable.nav_btn_sort_down);
					}else{
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}else{
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
			View viewRightLine = convertView.findViewById(R.id.viewRightLine);
			View viewBottomLine = convertView.findViewById(R.id.viewBottomLine);
			// Header rows get a bottom rule and header columns a right rule; body cells get
			// neither.
			if(row == -1){
				viewBottomLine.setVisibility(View.VISIBLE);
			}else{
				viewBottomLine.setVisibility(View.GONE);
			}
			if(column == -1){
				viewRightLine.setVisibility(View.VISIBLE);
			}else{
				viewRightLine.setVisibility(View.GONE);
			}
			// Body cells are white and header cells light grey.
			if(row != -1 && column != -1){
				convertView.setBackgroundColor(0xffffffff);
			}else{
				convertView.setBackgroundColor(0xfff7f7f7);
			}
		}

		@Override
		public int getRowCount() {
			return mItems.size();
		}

		@Override
		public int getWidth(int column) {
			// Every column is 85dp wide and every row 50dp high.
			return SystemUtils.dipToPixel(XApplication.getApplication(), 85);
		}

		@Override
		public int getHeight(int row) {
			return SystemUtils.dipToPixel(XApplication.getApplication(), 50);
		}

		@Override
		public int getItemViewType(int row, int column) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			final Object tagRow = v.getTag(R.id.viewRightLine);
			if(tagRow != null && tagRow instanceof Integer){
				Integer row = (Integer)tagRow;
				if(row == -1){
					final Object tagColumn = v.getTag(R.id.viewBottomLine);
					if(tagColumn != null && tagColumn instanceof Integer){
						Integer column = (Integer)tagColumn;
						int col = column;
						if(mMapColumnToComparator != null){
							Comparator<T> c = mMapColumnToComparator.get(col);
							if(c != null){
								// Tapping the sorted column flips the order, and a new column
								// starts descending. Example: tap column 2 → descending, tap it
								// again → ascending.
								if(mSortColumn == col){
									mAsc = !mAsc;
								}else{
									mSortColumn = column;
									mAsc = false;
								}
								final Context context = v.getContext();
								if(context instanceof BaseActivity){
									((BaseActivity)context).showXProgressDialog();
								}
								// Captured now so the result can be checked against data loaded
								// while sorting ran.
								final int dataVersion = mDataVersion;
								new SortAsyncTask<T>(c,col,mItems,mAsc){

									@Override
									protected void onPostExecute(Void result) {
										if(context instanceof BaseActivity){
											((BaseActivity)context).dismissXProgressDialog();
										}
										// only apply if the sort request is still the current one
										if(columnIndex == mSortColumn && asc == mAsc && dataVersion == mDataVersion){
											// Goes through replaceAll, so the version is bumped
											// again and the table redrawn.
											replaceAll(items);
										}
									}
								}.execute();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sorts a private copy off the main thread and leaves applying the result to onPostExecute in
	 * the adapter.
	 */
	private static class SortAsyncTask<T> extends AsyncTask<Void, Void, Void>{
		
		final List<T> items = new ArrayList<T>();
		final int columnIndex;
		final boolean asc;
		final Comparator<T> comparator;
		
		public SortAsyncTask(Comparator<T> comparator, int columnIndex, List<T> items, boolean asc) {
			super();
			this.comparator = comparator;
			this.columnIndex = columnIndex;
			// The copy is made on the calling thread, so the background sort never touches the
			// adapter's live list.
			this.items.addAll(items);
			this.asc = asc;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(asc){
				Collections.sort(items, comparator);
			}else{
				// Descending order reverses the column's comparator.
				Collections.sort(items, Collections.reverseOrder(comparator));
			}
			return null;
		}
	}
}
