package com.garbenor.waiqing.adapter.wrapper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

/**
 * Puts each row into a swipe layout (its content goes into viewContent): swiping the row to the
 * left shows the layout's buttons, swiping right hides them again.
 */
public class SwipAdapterWrapper extends AdapterWrapper{
	
	/**
	 * Binds the swipe layout's own views to the row's item.
	 */
	public interface SwipeLayoutUpdater{
		public void onUpdateSwipeLayout(View swipeLayout,Object item);
	}
	
	/**
	 * The swipe layout's btnDelete gets the listener, with the item as its tag.
	 */
	public static class DeleteSwipeLayoutCallback implements SwipeLayoutUpdater{
		
		private View.OnClickListener mListener;
		
		public DeleteSwipeLayoutCallback(View.OnClickListener listener){
			mListener = listener;
		}

		@Override
		public void onUpdateSwipeLayout(View swipeLayout, Object item) {
			View btn = swipeLayout.findViewById(R.id.btnDelete);
			btn.setOnClickListener(mListener);
			btn.setTag(item);
		}
	}
	
	private int mSwipLayoutId = R.layout.swip_delete;
	private SwipeLayoutUpdater mSwipeLayoutUpdater;
	
	public SwipAdapterWrapper(ListAdapter wrapped){
		super(wrapped);
	}
	
	public SwipAdapterWrapper setSwipLayoutId(int layoutId){
		mSwipLayoutId = layoutId;
		return this;
	}
	
	public SwipAdapterWrapper setSwipeLayoutUpdater(SwipeLayoutUpdater updater){
		mSwipeLayoutUpdater = updater;
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup content;
		View child = null;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), mSwipLayoutId);
			convertView.setOnTouchListener(new SwipeTouchListener());
			content = (ViewGroup) convertView.findViewById(R.id.viewContent);
		}else{
			content = (ViewGroup) convertView.findViewById(R.id.viewContent);
			child = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		}
		View view = super.getView(position, child, content);
		if(view != child){
			content.removeAllViews();
			content.addView(view);
		}
		setButtonsShown(convertView, false);
		if(mSwipeLayoutUpdater != null){
			mSwipeLayoutUpdater.onUpdateSwipeLayout(convertView, getItem(position));
		}
		return convertView;
	}
	
	private static void setButtonsShown(View swipeLayout,boolean shown){
		View btn = swipeLayout.findViewById(R.id.btnDelete);
		if(btn != null){
			btn.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
	
	private static class SwipeTouchListener implements View.OnTouchListener{
		private float mDownX;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				mDownX = event.getX();
				return true;
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				float dx = event.getX() - mDownX;
				int min = SystemUtils.dipToPixel(v.getContext(), 40);
				if(Math.abs(dx) > min){
					setButtonsShown(v, dx < 0);
					return true;
				}
				// A tap: the list, which no longer gets the down, is told of the item click.
				AdapterView<?> list = (AdapterView<?>)v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return true;
			}
			return false;
		}
	}
}
