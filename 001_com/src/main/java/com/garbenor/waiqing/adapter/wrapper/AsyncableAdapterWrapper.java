/*
 * Recomputes derived data off the UI thread whenever the data changes. notifyDataSetChanged shows
 * the activity's progress dialog and runs onProcessInBackground on a background thread. On the UI
 * thread it then dismisses the dialog, passes the result to onPostProcess and only then notifies
 * the base observers, so they are told of the change after onPostProcess has applied the result.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.database.DataSetObserver;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.WQApplication;

public abstract class AsyncableAdapterWrapper extends AdapterWrapper{
	
	BaseActivity mActivity;
	/**
	 * Routes the wrapped adapter's changes through the asynchronous notifyDataSetChanged.
	 */
	DataSetObserver mObserver = new DataSetObserver() {
		
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public AsyncableAdapterWrapper(BaseActivity activity,ListAdapter wrapped) {
		super(wrapped);
		mActivity = activity;
	}
	
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		getWrappedAdapter().registerDataSetObserver(mObserver);
		superRegisterDataSetObserver(observer);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		getWrappedAdapter().unregisterDataSetObserver(mObserver);
		superUnregisterDataSetObserver(observer);
	}
	
	@Override
	public void notifyDataSetChanged() {
		mActivity.showXProgressDialog();
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				final Object param = onProcessInBackground();
				WQApplication.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						mActivity.dismissXProgressDialog();
						onPostProcess(param);
						superNotifyDataSetChanged();
					}
				});
			}
		});
	}
	
	protected abstract Object onProcessInBackground();
	
	protected void onPostProcess(Object param){}
	
	/**
	 * These helpers call the base implementation directly, skipping any subclass overrides that
	 * change the count or the item mapping.
	 */
	protected void superNotifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	
	protected int superGetCount(){
		return super.getCount();
	}
	
	protected Object superGetItem(int position){
		return super.getItem(position);
	}
}
