/*
 * Keeps every button in mAllItems in insertion order and rebuilds mShowItems from it on each
 * notifyDataSetChanged, leaving out the hidden ones. The add, insert, remove, clear, hide, show
 * and enable methods all change mAllItems or an info and then call notifyDataSetChanged, so the
 * list refreshes. getCount, getItem and getView read only mShowItems, so positions count shown
 * buttons only. getView stores each button's info in its view's tag, and onClick reads it back to
 * decide what to do. Lookups by id or by text resource return the first button in mAllItems that
 * matches.
 */
package com.garbenor.waiqing.ui.a.tabbutton;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of the bottom tab bar (an HListView). Each button has an id, by default its text,
 * that clicks are matched by. The back button closes the activity; clicks on the others go to
 * the OnChildViewClickListener. Hidden buttons stay in the adapter but are not shown, and
 * disabled buttons are shown dimmed and ignore clicks.
 */
public class TabButtonAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * Its fields are public and can be changed directly, but the bar only shows the change after
	 * the adapter's notifyDataSetChanged runs; the id has no setter and never changes.
	 */
	public static class TabButtonInfo{
		private String mId;
		public String mText;
		public int mIcon;
		public boolean mEnable = true;
		public boolean mIsHide;
		/**
		 * The unread badge, encoded as WUtils.updateUnreadUI reads it.
		 */
		public int mUnreadNumber;
		
		public TabButtonInfo(String text,int icon){
			// The text also serves as the id, so the int-resource lookups below compare ids
			// against the resolved text; two buttons with the same text share an id, and only the
			// first one is found.
			this(text, text, icon);
		}
		
		public TabButtonInfo(String id,String text,int icon){
			mId = id;
			mText = text;
			mIcon = icon;
		}
		
		public String getId(){
			return mId;
		}
		
		public void setmNureadUnbmer(int unread){
			mUnreadNumber = unread;
		}
	}
	
	/**
	 * onClick and setAllEnable compare against this id, so any TabButtonInfo built with it acts as
	 * the back button.
	 */
	private static final String ID_BACK = "tab_back";
	
	private Activity mActivity;
	private AdapterView<?> mListView;
	private List<TabButtonInfo> mAllItems = new ArrayList<TabButtonInfo>();
	/**
	 * Derived from mAllItems in notifyDataSetChanged; the list view's positions index this list,
	 * not mAllItems.
	 */
	private List<TabButtonInfo> mShowItems = new ArrayList<TabButtonInfo>();
	private OnChildViewClickListener mOnChildViewClickListener;
	
	public TabButtonAdapter(Activity activity,AdapterView<?> listView){
		mActivity = activity;
		mListView = listView;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		mOnChildViewClickListener = listener;
	}
	
	public TabButtonInfo addBackItem(){
		return addItem(new TabButtonInfo(ID_BACK, WUtils.getString(R.string.back), R.drawable.nav_btn_back));
	}
	
	public TabButtonInfo addChooseTimeItem(){
		return addItem(R.string.choose_time, R.drawable.tab_btn_history);
	}
	
	public TabButtonInfo addItem(int textId,int icon){
		return addItem(new TabButtonInfo(WUtils.getString(textId), icon));
	}
	
	public TabButtonInfo addItem(String text,int icon){
		return addItem(new TabButtonInfo(text, icon));
	}
	
	public TabButtonInfo addItem(String id,int textId,int icon){
		return addItem(new TabButtonInfo(id, WUtils.getString(textId), icon));
	}
	
	public TabButtonInfo addItem(TabButtonInfo info){
		mAllItems.add(info);
		notifyDataSetChanged();
		return info;
	}
	
	/**
	 * pos counts all buttons, the back button and hidden ones included.
	 */
	public TabButtonInfo insertItem(int pos,int textId,int icon){
		TabButtonInfo info = new TabButtonInfo(WUtils.getString(textId), icon);
		// A pos past the end appends: with 3 buttons, pos 10 becomes index 3. A negative pos makes
		// List.add throw IndexOutOfBoundsException.
		mAllItems.add(Math.min(pos, mAllItems.size()), info);
		notifyDataSetChanged();
		return info;
	}
	
	public TabButtonInfo getItemById(String id){
		for(TabButtonInfo info : mAllItems){
			if(info.getId().equals(id)){
				return info;
			}
		}
		return null;
	}
	
	public TabButtonInfo findTabButtonInfo(String id){
		return getItemById(id);
	}
	
	public TabButtonInfo findTabButtonInfo(int textId){
		return getItemById(WUtils.getString(textId));
	}
	
	public TabButtonInfo removeItemById(String id){
		TabButtonInfo info = getItemById(id);
		if(info != null){
			mAllItems.remove(info);
			notifyDataSetChanged();
		}
		return info;
	}
	
	/**
	 * Removes every button.
	 */
	public void clear(){
		mAllItems.clear();
		notifyDataSetChanged();
	}
	
	public void hideItem(int textId){
		hideItem(WUtils.getString(textId));
	}
	
	public void hideItem(String id){
		setItemHide(id, true);
	}
	
	public void showItem(int textId){
		showItem(WUtils.getString(textId));
	}
	
	public void showItem(String id){
		setItemHide(id, false);
	}
	
	/**
	 * Shows the button when show is true, else hides it.
	 */
	public void showItem(int textId,boolean show){
		setItemHide(WUtils.getString(textId), !show);
	}
	
	private void setItemHide(String id,boolean hide){
		TabButtonInfo info = getItemById(id);
		// Rebuilds the list only when the hidden flag actually changes.
		if(info != null && info.mIsHide != hide){
			info.mIsHide = hide;
			notifyDataSetChanged();
		}
	}
	
	public void setEnableItem(int textId,boolean enable){
		setEnableItem(WUtils.getString(textId), enable);
	}
	
	public void setEnableItem(String id,boolean enable){
		TabButtonInfo info = getItemById(id);
		if(info != null){
			// Unlike setItemHide, this notifies even when the flag is unchanged.
			info.mEnable = enable;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The back button stays enabled.
	 */
	public void setAllEnable(boolean enable){
		for(TabButtonInfo info : mAllItems){
			if(!ID_BACK.equals(info.getId())){
				info.mEnable = enable;
			}
		}
		notifyDataSetChanged();
	}
	
	public boolean isItemEnable(int textId){
		return isItemEnable(WUtils.getString(textId));
	}
	
	public boolean isItemEnable(String id){
		TabButtonInfo info = getItemById(id);
		return info != null && info.mEnable;
	}
	
	/**
	 * The screen point at the top centre of the button, or null when it is not on screen.
	 */
	public Point getItemViewPoint(int textId){
		TabButtonInfo info = findTabButtonInfo(textId);
		// Uses the index among shown buttons, because hidden buttons have no view.
		int pos = info == null ? -1 : mShowItems.indexOf(info);
		if(pos < 0 || mListView == null){
			return null;
		}
		// Child views exist only for visible rows, so the adapter position is shifted by the first
		// visible position. For example, button 5 with row 3 first on screen is child 2. A button
		// scrolled off screen gives null.
		View v = mListView.getChildAt(pos - mListView.getFirstVisiblePosition());
		if(v == null){
			return null;
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// x is the horizontal centre of the view and y is its top edge, in screen coordinates.
		return new Point(location[0] + v.getWidth() / 2, location[1]);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Every change to the buttons goes through here, so mShowItems always matches mAllItems
		// minus the hidden buttons before the list view is told to redraw.
		mShowItems.clear();
		for(TabButtonInfo info : mAllItems){
			if(!info.mIsHide){
				mShowItems.add(info);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mShowItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever a button before it is hidden or
		// shown.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.tabbutton_adapter_item);
			// The listener is set only on newly inflated views; recycled views keep it, and the
			// tag set below tells onClick which button the view shows now.
			convertView.setOnClickListener(this);
		}
		TabButtonInfo info = mShowItems.get(position);
		((ImageView)convertView.findViewById(R.id.ivIcon)).setImageResource(info.mIcon);
		((TextView)convertView.findViewById(R.id.tvName)).setText(info.mText);
		WUtils.updateUnreadUI((TextView)convertView.findViewById(R.id.tvNum), 
				convertView.findViewById(R.id.ivUnread), info.mUnreadNumber);
		convertView.setEnabled(info.mEnable);
		// setEnabled alone does not dim the view, so a disabled button is also drawn at 40%
		// opacity.
		convertView.setAlpha(info.mEnable ? 1f : 0.4f);
		convertView.setTag(info);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		TabButtonInfo info = (TabButtonInfo) v.getTag();
		// The tag is the info object itself, so mEnable is read as it stands at click time.
		if(info == null || !info.mEnable){
			return;
		}
		if(ID_BACK.equals(info.getId())){
			mActivity.onBackPressed();
		}else if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(this, info, v.getId(), v);
		}else if(mActivity instanceof com.garbenor.core.BaseActivity){
			// without a listener (WUtils.initBottomTabUI) the activity's plugins take the click
			TabButtonActivityPluginListener.notifyTabButtonClickActivityPlugin((com.garbenor.core.BaseActivity)mActivity, this, info);
		}
	}
}
