/*
 * Adapts a BaseAdapter to the LetterSortInterface of LetterSortAdpaterWrapper by forwarding every
 * ListAdapter call unchanged, so the wrapped adapter keeps its own views, ids and observers. Only
 * the two letter-sort methods add behavior: item names come from items that carry a VCard name,
 * and each position reports itself as top.
 */
package com.garbenor.waiqing.adapter.wrapper;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.im.vcard.VCardProvider;

public class LetterSortInterfaceTopWrapper implements LetterSortAdpaterWrapper.LetterSortInterface{

    /**
     * Receives every forwarded call; it is set once in the constructor and never replaced.
     */
    BaseAdapter mWrapAdapter;

    public LetterSortInterfaceTopWrapper(BaseAdapter adapter){
        mWrapAdapter = adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mWrapAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mWrapAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mWrapAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mWrapAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mWrapAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mWrapAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mWrapAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mWrapAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mWrapAdapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mWrapAdapter.isEmpty();
    }

    @Override
    public String getItemName(int position) {
        // Items that implement VCardProvider.NameProtocol supply their own name, while null or
        // other items fall back to the fixed name "top".
        Object obj = mWrapAdapter.getItem(position);
        String name;
        if(obj != null && obj instanceof VCardProvider.NameProtocol){
            VCardProvider.NameProtocol np = (VCardProvider.NameProtocol)obj;
            name = np.getName();
        }else{
            name = "top";
        }
        return name;
    }

    @Override
    public boolean isTop(int position) {
        // Returns true for every position, so all rows of the wrapped adapter are reported as top
        // entries.
        return true;
    }
}
