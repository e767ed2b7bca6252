/*
 * Flattens the item adapter into mRows, one Row per list line, and getCount, getItem,
 * getItemViewType and getView all index that list. buildRows runs at construction and on every
 * notifyDataSetChanged, including those forwarded from the item adapter, so the rows follow both
 * the items and the plugin's comment info. Comment lines are drawn by comment adapters made per
 * item and cached by item id. Bar and more lines are inflated here and use the plugin as their
 * click listener.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.IDObject;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows each item of a list followed by its comment rows: a bar with the comment count
 * (tvCommentNum, tapped to show or hide the comments) and the comment button (tvComment), the
 * loaded comments when they are shown, and a load-more row while fewer comments are loaded than
 * the item has. Taps go to the ListCommentPlugin, with the item (or comment) as the view's tag.
 */
public class SimpleListItemAdapterWrapper2<T extends IDObject & ListCommentPlugin.ListCommentItemBase> extends BaseAdapter{
	
	/**
	 * The row kinds. Bar, Comment and More, as 1, 2 and 3, also pick the extra view types placed
	 * after the item adapter's own types.
	 */
	private static final int Row_Item 		= 0;
	private static final int Row_Bar 		= 1;
	private static final int Row_Comment 	= 2;
	private static final int Row_More 		= 3;
	
	/**
	 * mItemPos indexes mItemAdapter; mCommentPos indexes the item's comment adapter and is -1 for
	 * every other kind of row.
	 */
	private static class Row{
		int mType;
		int mItemPos;
		int mCommentPos;
		Row(int type,int itemPos,int commentPos){
			mType = type;
			mItemPos = itemPos;
			mCommentPos = commentPos;
		}
	}
	
	private SetBaseAdapter<T> 		mItemAdapter;
	private ListCommentPlugin<T> 	mPlugin;
	private List<Row>				mRows = new ArrayList<Row>();
	/**
	 * Keyed by item id. An entry stays once it is made and is refilled on each rebuild.
	 */
	private HashMap<String, SetBaseAdapter<Comment>> mMapIdToCommentAdapter = new HashMap<String, SetBaseAdapter<Comment>>();
	
	public SimpleListItemAdapterWrapper2(SetBaseAdapter<T> itemAdapter,ListCommentPlugin<T> plugin){
		mItemAdapter = itemAdapter;
		mPlugin = plugin;
		// The item adapter's changes go through this adapter's notifyDataSetChanged, so the rows
		// are rebuilt before the list hears of them.
		itemAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
		buildRows();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Rows must be rebuilt before super notifies, because the list asks getCount and getView
		// right after.
		buildRows();
		super.notifyDataSetChanged();
	}
	
	@SuppressWarnings("unchecked")
	private void buildRows(){
		mRows.clear();
		for(int i = 0,count = mItemAdapter.getCount();i < count;++i){
			mRows.add(new Row(Row_Item, i, -1));
			T item = (T)mItemAdapter.getItem(i);
			// With no callback, every item gets comment rows. An item the callback rejects gets
			// only its own row, with no bar.
			if(mPlugin.mCommentAdapterCallback != null && !mPlugin.mCommentAdapterCallback.isShowComment(item)){
				continue;
			}
			mRows.add(new Row(Row_Bar, i, -1));
			ListCommentPlugin.CommentInfo ci = mPlugin.mMapItemIdToCommentInfo.get(item.getId());
			// With no comment info for the item, or with show_comment false, the item has only its
			// bar.
			if(ci != null && ci.show_comment){
				SetBaseAdapter<Comment> ca = mMapIdToCommentAdapter.get(item.getId());
				if(ca == null){
					ca = mPlugin.createCommentAdapter();
					mMapIdToCommentAdapter.put(item.getId(), ca);
				}
				// Refilling the cached adapter on every rebuild keeps its positions in step with
				// the Row_Comment rows added below.
				ca.replaceAll(ci.comments);
				for(int j = 0;j < ci.comments.size();++j){
					mRows.add(new Row(Row_Comment, i, j));
				}
				// Example: 3 loaded comments out of 10 in total add a more row; 10 out of 10 add
				// none.
				if(ci.comments.size() < item.getTotalCommCount()){
					mRows.add(new Row(Row_More, i, -1));
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		// Comment rows return their Comment. Bar and more rows return the item itself, just as the
		// item row does.
		Row row = mRows.get(position);
		Object item = mItemAdapter.getItem(row.mItemPos);
		if(row.mType == Row_Comment){
			return mMapIdToCommentAdapter.get(((T)item).getId()).getItem(row.mCommentPos);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids change whenever the rows are rebuilt.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Three extra types: one each for bar, comment and more.
		return mItemAdapter.getViewTypeCount() + 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		Row row = mRows.get(position);
		if(row.mType == Row_Item){
			return mItemAdapter.getItemViewType(row.mItemPos);
		}
		// Example: an item adapter with 2 types gives bar 2, comment 3 and more 4, all below the
		// count of 5.
		return mItemAdapter.getViewTypeCount() + row.mType - 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = mRows.get(position);
		T item = (T)mItemAdapter.getItem(row.mItemPos);
		if(row.mType == Row_Item){
			// A list recycles views by view type, so convertView here always comes from an item
			// row of the item adapter.
			return mItemAdapter.getView(row.mItemPos, convertView, parent);
		}else if(row.mType == Row_Comment){
			return mMapIdToCommentAdapter.get(item.getId()).getView(row.mCommentPos, convertView, parent);
		}else if(row.mType == Row_Bar){
			// Listeners are set only when a view is inflated. The tags set below on each bind tell
			// the plugin which item was tapped.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_comment_bar);
				convertView.findViewById(R.id.tvCommentNum).setOnClickListener(mPlugin);
				convertView.findViewById(R.id.tvComment).setOnClickListener(mPlugin);
			}
			TextView tvNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
			// The count shown is the item's total, not the number of comments loaded.
			tvNum.setText(parent.getContext().getString(R.string.comment_num, item.getTotalCommCount()));
			tvNum.setTag(item);
			convertView.findViewById(R.id.tvComment).setTag(item);
			return convertView;
		}else{
			// The more row sets its text and hides its progress bar once, when inflated; on reuse
			// only the tag changes.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_comment_more);
				((TextView)convertView.findViewById(R.id.tv)).setText(R.string.bottom_load_loadmore);
				convertView.findViewById(R.id.pb).setVisibility(View.GONE);
				convertView.findViewById(R.id.viewLoadMore).setOnClickListener(mPlugin);
			}
			convertView.findViewById(R.id.viewLoadMore).setTag(item);
			return convertView;
		}
	}
}
