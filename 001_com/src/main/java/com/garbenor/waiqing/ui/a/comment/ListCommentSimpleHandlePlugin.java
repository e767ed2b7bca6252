package com.garbenor.waiqing.ui.a.comment;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.activity.fun.ListItemActivity;

/**
 * Puts a ListCommentPlugin's comment rows under the items of a list screen. Register it at the
 * head, so that it wraps the list's own item adapter before other wrappers do.
 */
public class ListCommentSimpleHandlePlugin<E extends IDObject & ListCommentPlugin.ListCommentItemBase> 
	extends ActivityPlugin<ListItemActivity<E>> implements ListItemActivity.SetAdapterWrapPlugin{
	
	private ListCommentPlugin<E> mListCommentPlugin;
	private ListCommentPlugin.CommentAdapterCallback<E> mCallback;
	
	public ListCommentSimpleHandlePlugin(ListCommentPlugin<E> plugin,ListCommentPlugin.CommentAdapterCallback<E> cb){
		mListCommentPlugin = plugin;
		mCallback = cb;
	}

	@SuppressWarnings("unchecked")
	@Override
	public BaseAdapter onWrapSetAdapter(BaseAdapter adapter) {
		return mListCommentPlugin.wrapListItemAdapter((SetBaseAdapter<E>)adapter, mCallback);
	}
}
