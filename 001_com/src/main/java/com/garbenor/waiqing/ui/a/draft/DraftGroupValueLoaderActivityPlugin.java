/*
 * Marks TextViews in an adapter view with a draft prefix when the draft-group table holds a row
 * for the bound id. doInBackground runs the query, and onUpdateView saves the undecorated text per
 * id and prepends the marker. putHolder and removeHolder keep a two-way map between views and ids.
 * On Notify_DraftGroupChanged the cached flag for that id is replaced, and the view showing it is
 * reset to its saved text and decorated again.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

/**
 * @see DraftGroup
 * 为TextView加标记草稿
 */
public class DraftGroupValueLoaderActivityPlugin extends AdapterViewValueLoader<TextView, String, Boolean>
		implements BaseActivity.ActivityEventHandler{

	/**
	 * Lets an id from an event find the view now showing it; putHolder drops the id's old binding
	 * first, so an id maps to one view.
	 */
	private DualHashBidiMap<TextView, String> mMapViewToId;
	
	/**
	 * Text before decoration, keyed by id, so a refresh can restore it before prepending the
	 * marker again instead of stacking prefixes.
	 */
	private HashMap<String, CharSequence> mMapIdToOldText;
	
	private BaseActivity mActivity;
	private String mDraftGroupTableName;
	
	public DraftGroupValueLoaderActivityPlugin(BaseActivity activity,String draftGroupTableName) {
		mMapViewToId = new DualHashBidiMap<TextView, String>();
		mMapIdToOldText = new HashMap<String, CharSequence>();
		mActivity = activity;
		mDraftGroupTableName = draftGroupTableName;
		mActivity.registerActivityEventHandlerEx(WQEventCode.Notify_DraftGroupChanged, this);
	}
	
	@Override
	protected Boolean doInBackground(String item) {
		// 转义单引号，防止SQL注入
		Cursor c = XDB.getInstance().readCursor(new XDB.ReadConfig(mDraftGroupTableName)
		.setWhere("id='"+String.valueOf(item).replace("'", "''")+"'"));
		try{
			if(c != null && c.getCount() > 0){
				return true;
			}else{
				return false;
			}
		}finally{
			if(c != null){
				c.close();
			}
		}
	}

	@Override
	public void onUpdateView(TextView holder, String item, Boolean result) {
		CharSequence cs = holder.getText();
		// Saved before the marker is added; the event handler resets the view to this text before
		// calling here again, so the saved text stays undecorated.
		mMapIdToOldText.put(item, cs);
		if(result){
			SpannableStringBuilder ssb = WUtils.buildDraftShowString();
			ssb.append(cs);
			holder.setText(ssb);
		}
	}
	
	@Override
	protected void putHolder(TextView holder, String item) {
		super.putHolder(holder, item);
		// Removes whichever view was still mapped to this id before binding the new holder.
		mMapViewToId.removeValue(item);
		mMapViewToId.put(holder, item);
	}

	@Override
	protected void removeHolder(TextView holder) {
		super.removeHolder(holder);
		mMapViewToId.remove(holder);
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.getEventCode() == WQEventCode.Notify_DraftGroupChanged){
			DraftGroup dg = event.findParam(DraftGroup.class);
			if(dg != null){
				String id = dg.getId();
				// The stale cache entry is dropped and replaced with the event's count (count 0
				// gives false), so later binds of this id skip the query.
				removeCache(id);
				TextView tv = mMapViewToId.getKey(id);
				if(tv != null){
					boolean bDraft = dg.getDraftCount() > 0;
					addCache(id, bDraft);
					CharSequence cs = mMapIdToOldText.get(id);
					// Only views decorated before have saved text; other views are left for the
					// next normal load.
					if(cs != null){
						tv.setText(cs);
						onUpdateView(tv, id, bDraft);
					}
				}
			}
		}
	}
}
