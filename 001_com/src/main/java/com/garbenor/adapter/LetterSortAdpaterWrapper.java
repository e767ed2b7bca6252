/*
 * Merges several LetterSortInterface adapters into one alphabetised list, rebuilt by build on
 * every notifyDataSetChanged and on each source change through mObserver. build keeps each row
 * whose name matches the filter key. Rows marked top come first in their collected order; the rest
 * are sorted by letter, then by pinyin spelling. When a section adapter is set, a header row goes
 * before each new letter, and before the top group if a top name is set too. The header texts then
 * go to the section adapter, each letter's start position is recorded, and the letters listener
 * hears of any change.
 */
package com.garbenor.adapter;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Joins the rows of several adapters into one list sorted by the first letter of each row's name
 * (the pinyin initial for Chinese), with a header row before each letter. Rows whose adapter
 * calls them top come first, under the top name. Header rows are drawn by the section adapter,
 * which holds the header texts.
 */
public class LetterSortAdpaterWrapper extends BaseAdapter{
	
	public static interface LetterSortInterface extends ListAdapter{
		public String getItemName(int position);
		
		public boolean isTop(int position);
	}
	
	public static interface OnLettersChangeListener{
		public void onLettersChanged(List<String> letters);
	}
	
	/**
	 * Letter for names that start with neither A..Z nor a mapped Chinese character; these sort
	 * after Z.
	 */
	private static final String OTHER_LETTER = "#";
	
	private List<LetterSortInterface> mAdapters = new ArrayList<LetterSortInterface>();
	private SetBaseAdapter<String> mSectionAdapter;
	private OnLettersChangeListener mOnLettersChangeListener;
	private String mTopName;
	private String mFilterKey;
	
	/** Rows in list order. */
	private List<Row> mRows = new ArrayList<Row>();
	/**
	 * Each letter once, in list order. mLetterPositions holds where each letter starts: at its
	 * header row when a section adapter is set, otherwise at its first item.
	 */
	private List<String> mLetters = new ArrayList<String>();
	private List<Integer> mLetterPositions = new ArrayList<Integer>();
	
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
		
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};
	
	private static class Row{
		/**
		 * A row is either a header, whose headerIndex points into the section adapter's items, or
		 * an item, with adapterIndex and position in its source adapter. A headerIndex of -1 marks
		 * an item.
		 */
		int adapterIndex = -1;
		int position;
		String name;
		String letter;
		int headerIndex = -1;
	}
	
	public LetterSortAdpaterWrapper addAdapter(LetterSortInterface adapter){
		mAdapters.add(adapter);
		// Registering here makes a change in any source adapter rebuild the merged list.
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
		return this;
	}
	
	public LetterSortAdpaterWrapper setSectionAdapter(SetBaseAdapter<String> adapter){
		mSectionAdapter = adapter;
		notifyDataSetChanged();
		return this;
	}
	
	public LetterSortAdpaterWrapper setOnLettersChangeListener(OnLettersChangeListener listener){
		mOnLettersChangeListener = listener;
		if(listener != null){
			// A new listener is told the current letters at once, as a copy.
			listener.onLettersChanged(new ArrayList<String>(mLetters));
		}
		return this;
	}
	
	public LetterSortAdpaterWrapper setTopName(String name){
		mTopName = name;
		notifyDataSetChanged();
		return this;
	}
	
	/**
	 * Shows only the rows whose name matches the key; an empty key shows all.
	 */
	public void setFilterKey(String key){
		mFilterKey = key;
		notifyDataSetChanged();
	}
	
	/**
	 * The position of the header row of the letter at index section of the letters last
	 * reported, or -1.
	 */
	public int getLetterSectionPos(int section){
		// With headers on and no top rows, the list A-header, two A rows, C-header gives section 1
		// = 3.
		return section >= 0 && section < mLetterPositions.size() ? mLetterPositions.get(section) : -1;
	}
	
	public List<String> getLetters(){
		return mLetters;
	}
	
	public static String getLetter(String name){
		if(TextUtils.isEmpty(name)){
			return OTHER_LETTER;
		}
		char c = name.charAt(0);
		// Only U+4E00..U+9FA5 is looked up, and the first reading is used. If no reading is found,
		// the character stays as it is and falls under #.
		if(c >= 0x4e00 && c <= 0x9fa5){
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			if(pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0){
				c = pinyins[0].charAt(0);
			}
		}
		c = Character.toUpperCase(c);
		// Anything outside A..Z after upper-casing, such as a digit, gives #.
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : OTHER_LETTER;
	}
	
	/**
	 * The name spelled in pinyin, to order names of one letter.
	 */
	private static String getSortKey(String name){
		if(name == null){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < name.length();++i){
			char c = name.charAt(i);
			// Each Chinese character adds its first reading and other characters add themselves.
			// Lower-casing makes Latin names sort without regard to case.
			String[] pinyins = c >= 0x4e00 && c <= 0x9fa5 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
			if(pinyins != null && pinyins.length > 0){
				sb.append(pinyins[0]);
			}else{
				sb.append(c);
			}
		}
		return sb.toString().toLowerCase(Locale.ENGLISH);
	}
	
	private boolean isMatch(String name){
		// A null or empty key matches every name, including null names.
		if(TextUtils.isEmpty(mFilterKey)){
			return true;
		}
		if(name == null){
			return false;
		}
		String key = mFilterKey.toLowerCase(Locale.ENGLISH);
		// Tries the name itself, then its pinyin spelling, then its string of initials. A name
		// whose first two characters read with b and j matches key bj through the initials.
		if(name.toLowerCase(Locale.ENGLISH).contains(key)){
			return true;
		}
		String sortKey = getSortKey(name);
		if(sortKey.contains(key)){
			return true;
		}
		StringBuilder initials = new StringBuilder();
		for(int i = 0;i < name.length();++i){
			initials.append(getLetter(name.substring(i, i + 1)));
		}
		return initials.toString().toLowerCase(Locale.ENGLISH).contains(key);
	}
	
	private void build(){
		List<Row> tops = new ArrayList<Row>();
		List<Row> items = new ArrayList<Row>();
		for(int adapterIndex = 0;adapterIndex < mAdapters.size();++adapterIndex){
			LetterSortInterface adapter = mAdapters.get(adapterIndex);
			final int count = adapter.getCount();
			for(int position = 0;position < count;++position){
				Row row = new Row();
				row.adapterIndex = adapterIndex;
				row.position = position;
				row.name = adapter.getItemName(position);
				// Non-matching rows are dropped before grouping, so a letter with no matching row
				// gets no header and no entry in letters.
				if(!isMatch(row.name)){
					continue;
				}
				// Top rows get no letter, are not sorted, and never appear in letters.
				if(adapter.isTop(position)){
					tops.add(row);
				}else{
					row.letter = getLetter(row.name);
					items.add(row);
				}
			}
		}
		Collections.sort(items, new Comparator<Row>() {
			@Override
			public int compare(Row lhs, Row rhs) {
				// "#" goes after Z.
				boolean lo = OTHER_LETTER.equals(lhs.letter);
				boolean ro = OTHER_LETTER.equals(rhs.letter);
				if(lo != ro){
					return lo ? 1 : -1;
				}
				int c = lhs.letter.compareTo(rhs.letter);
				// Within one letter, rows are ordered by pinyin spelling; Collections.sort is
				// stable, so equal keys keep their collected order.
				return c != 0 ? c : getSortKey(lhs.name).compareTo(getSortKey(rhs.name));
			}
		});
		
		List<Row> rows = new ArrayList<Row>();
		List<String> headers = new ArrayList<String>();
		List<String> letters = new ArrayList<String>();
		List<Integer> letterPositions = new ArrayList<Integer>();
		if(tops.size() > 0){
			// Without a top name or a section adapter, the top rows still come first, but with no
			// header.
			if(mTopName != null && mSectionAdapter != null){
				rows.add(createHeader(headers.size()));
				headers.add(mTopName);
			}
			rows.addAll(tops);
		}
		String letter = null;
		for(Row row : items){
			// Because the items are sorted, each letter starts exactly one section here.
			if(!row.letter.equals(letter)){
				letter = row.letter;
				letters.add(letter);
				// Recorded before the header is added, so it points at the header, or at the first
				// item when there is no section adapter.
				letterPositions.add(rows.size());
				if(mSectionAdapter != null){
					rows.add(createHeader(headers.size()));
					headers.add(letter);
				}
			}
			rows.add(row);
		}
		mRows = rows;
		mLetterPositions = letterPositions;
		if(mSectionAdapter != null){
			// Header texts go in the same order as the headerIndex values given above.
			mSectionAdapter.replaceAll(headers);
		}
		// The listener hears only when the letter list actually differs, not on every rebuild.
		if(!letters.equals(mLetters)){
			mLetters = letters;
			if(mOnLettersChangeListener != null){
				mOnLettersChangeListener.onLettersChanged(new ArrayList<String>(letters));
			}
		}
	}
	
	private Row createHeader(int headerIndex){
		Row row = new Row();
		row.headerIndex = headerIndex;
		return row;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Rebuilding first means observers read the new rows.
		build();
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mRows.size();
	}
	
	private Row getRow(int position){
		return position >= 0 && position < mRows.size() ? mRows.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		Row row = getRow(position);
		if(row == null){
			return null;
		}
		if(row.headerIndex >= 0){
			// A header row's item is the section adapter's item, its header text.
			return mSectionAdapter.getItem(row.headerIndex);
		}
		return mAdapters.get(row.adapterIndex).getItem(row.position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private int getSectionTypeCount(){
		return mSectionAdapter == null ? 0 : mSectionAdapter.getViewTypeCount();
	}
	
	@Override
	public int getViewTypeCount() {
		// Type numbers run through the section adapter's types first, then each source adapter's
		// in turn. Math.max keeps at least one type.
		int count = getSectionTypeCount();
		for(LetterSortInterface adapter : mAdapters){
			count += adapter.getViewTypeCount();
		}
		return Math.max(count, 1);
	}
	
	@Override
	public int getItemViewType(int position) {
		Row row = getRow(position);
		if(row == null){
			return Adapter.IGNORE_ITEM_VIEW_TYPE;
		}
		if(row.headerIndex >= 0){
			return mSectionAdapter.getItemViewType(row.headerIndex);
		}
		int base = getSectionTypeCount();
		for(int index = 0;index < row.adapterIndex;++index){
			base += mAdapters.get(index).getViewTypeCount();
		}
		int type = mAdapters.get(row.adapterIndex).getItemViewType(row.position);
		// Shifts a source type past the types before it. With a 1-type section adapter and sources
		// of 2 and 3 types, type 1 of the second source becomes 1 + 2 + 1 = 4. Negative types such
		// as IGNORE_ITEM_VIEW_TYPE pass through unchanged.
		return type < 0 ? type : base + type;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		Row row = getRow(position);
		// Header rows are never enabled, so they can't be clicked.
		if(row == null || row.headerIndex >= 0){
			return false;
		}
		return mAdapters.get(row.adapterIndex).isEnabled(row.position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = getRow(position);
		// Header rows are drawn by the section adapter at their headerIndex, and items by their
		// own adapter at their own position; convertView is passed through as given.
		if(row.headerIndex >= 0){
			return mSectionAdapter.getView(row.headerIndex, convertView, parent);
		}
		return mAdapters.get(row.adapterIndex).getView(row.position, convertView, parent);
	}
}
