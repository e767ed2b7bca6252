/*
 * Builds and refreshes the rows of an info-item list. getView inflates a row only when no recycled
 * view is passed in, and runs any registered ViewIniters on that new row. It then sets the row's
 * top padding from the blank state of the row above, and calls updateView to bind the InfoItem's
 * name, info text, arrow or check icon, refresh indicator, delete button and long-click highlight.
 * Items that are editable and show an arrow go through setUseEditUI, which swaps the TextView for
 * an EditText while the item is marked as editing. The provider keeps one editing EditText and
 * item shared across all rows, and a focus listener clears that item's editing flag.
 */
package com.garbenor.waiqing.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter.BlankChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.SpacingChecker;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class DefaultInfoItemViewProvider implements FillItemViewProvider, BlankChecker,
														SpacingChecker,OnGlobalFocusChangeListener{
	
	/**
	 * When true, getView resets the row's top padding on every bind; when false, the padding is
	 * left as it is.
	 */
	protected boolean mIsCheckTopSpace = true;
	/**
	 * Makes sure the provider is added only once as a global focus listener, on the view tree of
	 * the first EditText put into editing.
	 */
	private boolean mGlobalFocusListenerAdded;
	/**
	 * The EditText and item currently being edited; both are set together in setEditingStatus and
	 * cleared together in setUseEditUI.
	 */
	private EditText mEditingEditText;
	private InfoItem mEditingInfoItem;
	/**
	 * Created on the first addViewIniter call; each entry runs once on every newly inflated row,
	 * before any binding.
	 */
	protected List<ViewIniter> mViewIniters;
	
	/**
	 * Returns this so that calls can be chained.
	 */
	public DefaultInfoItemViewProvider setIsCheckTopSpace(boolean bCheck){
		mIsCheckTopSpace = bCheck;
		return this;
	}
	
	public DefaultInfoItemViewProvider addViewIniter(ViewIniter viewIniter){
		if (mViewIniters == null) {
			mViewIniters = new ArrayList<DefaultInfoItemViewProvider.ViewIniter>();
		}
		mViewIniters.add(viewIniter);
		return this;
	}
	
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		
		InfoItem i = item;
		if (convertView == null) {
			// Only new rows are inflated; a recycled convertView keeps the holder made for it
			// here.
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_infoitem);
			// The holder stores itself as the view's tag, and the shared tag read below depends on
			// that, for new and recycled rows alike.
			ViewHolder holder = new ViewHolder(convertView);
			// The adapter handles delete clicks; updateView puts the row's item in the delete
			// view's tag so the click can find it.
			holder.mViewDel.setOnClickListener(adapter);
			if(adapter.isNameLimitWidth()){
				// A fixed name width of 90 dp is set, once per inflated row.
				WUtils.setViewLayoutParamsWidth(holder.mTextViewName, SystemUtils.dipToPixel(parent.getContext(),90));
			}
			if(mViewIniters != null){
				for(ViewIniter viewIniter : mViewIniters){
					viewIniter.onInitView(holder);
				}
			}
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if(mIsCheckTopSpace){
			// Example: if the row above is blank and the adapter reports no top space here, the
			// row gets 14 dp of top padding. In every other case it gets 0.
			if(adapter.isBlank(position - 1)){
				if(adapter.hasTopSpace(position)){
					WUtils.setPaddingTop(holder.getConvertView(), 0);
				}else{
					WUtils.setPaddingTop(holder.getConvertView(), WUtils.dipToPixel(14));
				}
			}else{
				WUtils.setPaddingTop(holder.getConvertView(), 0);
			}
		}
		updateView(adapter, holder, i);
		holder.mViewBackground.setFocusable(!adapter.isEnable());
		// Reads the arrow visibility after updateView has set it, so it must stay after that call.
		// The non-short-circuit & still gives a plain AND of the two flags.
		boolean bPressable = holder.mViewArrow.getVisibility() == View.VISIBLE 
								& adapter.isEnable();
		adapter.setBackground(holder.mViewBackground, position,bPressable);
		return convertView;
	}
	
	public void updateView(InfoItemAdapter adapter,ViewHolder holder,InfoItem i){
		Context context = holder.getConvertView().getContext();
		// Tagging the check icon with the item lets the adapter's click listener find which item
		// was tapped.
		holder.mImageViewCheck.setTag(i);
		holder.mTextViewName.setText(i.mName);
		
		SystemUtils.setTextColorResId(holder.mTextViewName, i.mNameColorResId);
		SystemUtils.setTextColorResId(holder.mTextViewInfo, i.mInfoColorResId);
		// Only a value of exactly 1 gives a single line with an end ellipsis; any other value
		// allows multiple lines but sets no line limit.
		if(i.mMaxLines == 1){
			holder.mTextViewInfo.setSingleLine();
			holder.mTextViewInfo.setEllipsize(TextUtils.TruncateAt.END);
			
		}else{
			holder.mTextViewInfo.setSingleLine(false);
		}
		// An arrow resource of 0 uses the built-in arrow view. A non-zero resource is drawn in the
		// check icon, which becomes clickable through the adapter. Listeners and clickability are
		// cleared in the hidden cases because rows are recycled.
		if(i.mArrowResId == 0){
			holder.mViewArrow.setVisibility(i.mShowArrow ? View.VISIBLE : View.GONE);
			holder.mImageViewCheck.setVisibility(View.GONE);
			holder.mImageViewCheck.setOnClickListener(null);
			holder.mImageViewCheck.setClickable(false);
		}else{
			holder.mViewArrow.setVisibility(View.GONE);
			if(i.mShowArrow){
				holder.mImageViewCheck.setVisibility(View.VISIBLE );
				holder.mImageViewCheck.setImageResource(i.mArrowResId);
				holder.mImageViewCheck.setOnClickListener(adapter);
			}else{
				holder.mImageViewCheck.setVisibility(View.GONE );
				holder.mImageViewCheck.setOnClickListener(null);
				holder.mImageViewCheck.setClickable(false);
			}
		}
		// Resets the visibility and hint on every bind, because a recycled row may still show
		// another item's EditText or hint.
		holder.mTextViewInfo.setVisibility(View.VISIBLE);
		holder.mEditTextInfo.setVisibility(View.GONE);
		holder.mTextViewInfo.setHint(null);
		// The refresh state overrides the arrow and check visibility set above. It shows the
		// refresh text with 20 dp of right padding.
		if(i.mIsRefresh){
			holder.mViewRefresh.setVisibility(View.VISIBLE);
			
			holder.mTextViewInfo.setText(i.mRefreshInfo);
			WUtils.setPaddingRight(holder.mTextViewInfo, SystemUtils.dipToPixel(context,20));
			holder.mViewArrow.setVisibility(View.GONE);
			holder.mImageViewCheck.setVisibility(View.GONE);
		}else {
			holder.mViewRefresh.setVisibility(View.GONE);
			// Editing is offered only when the item both uses edit and shows an arrow; the arrow
			// is then replaced by the edit field.
			if(i.mUseEdit && i.mShowArrow){
				holder.mViewArrow.setVisibility(View.GONE);//不显示箭头
				setUseEditUI(holder.mEditTextInfo, holder.mTextViewInfo, i);
			}else{
				InfoItemAdapter.setInfoItemInfo(i,holder.mTextViewInfo);
			}
			// Clears any right padding a recycled row kept from the refresh branch.
			WUtils.setPaddingRight(holder.mTextViewInfo, 0);
		}
		
		if(i.mIsShowDel){
			holder.mViewDel.setTag(i);
			holder.mViewDel.setVisibility(View.VISIBLE);
		}else{
			holder.mViewDel.setVisibility(View.GONE);
		}
		// Placed after the icon setup so that a disabled adapter removes any click listener that
		// was just attached.
		if(!adapter.isEnable()){
			holder.mImageViewCheck.setOnClickListener(null);
			holder.mImageViewCheck.setClickable(false);
		}
		if(i.mIsOnLongClick){
			holder.mTextViewInfo.setBackgroundResource(R.color.longclick_comment);
		}else{
			// Resource 0 removes the highlight a recycled row may carry from a long-clicked item.
			holder.mTextViewInfo.setBackgroundResource(0);
		}
	}
	
	/**
	 * Looks up each child view of the row layout once, so rebinding does not search the layout
	 * again.
	 */
	public static class ViewHolder extends SimpleViewHolder{

		public View mViewBackground;
		public TextView mTextViewName;
		public TextView mTextViewInfo;
		public EditText mEditTextInfo;
		public View mViewRefresh;
		public ImageView mViewArrow;
		public ImageView mImageViewCheck;
		public View mViewDel;
		
		public ViewHolder(View convertView) {
			super(convertView);
			convertView.setTag(this);
			mViewBackground = findView(R.id.viewBg);
			mTextViewName = (TextView)findView(R.id.tvName);
			mTextViewInfo = (TextView)findView(R.id.tvInfo);
			mEditTextInfo = (EditText)findView(R.id.etInfo);
			mViewRefresh = findView(R.id.pb);
			mViewArrow = (ImageView) findView(R.id.ivArrow);
			mImageViewCheck = (ImageView) findView(R.id.ivCheck);
			mViewDel = findView(R.id.viewDel);
		}
		
	}

	/**
	 * Every item is reported as not blank.
	 */
	@Override
	public boolean isBlank(InfoItemAdapter adapter,InfoItem ii, int position) {
		return false;
	}
	
	/**
	 * Every item is reported as having no spacing.
	 */
	@Override
	public boolean hasSpacing(InfoItemAdapter adapter,InfoItem ii, int positon) {
		return false;
	}

	/**
	 * When the item is not being edited and it was the shared editing item, the shared state is
	 * cleared so the focus listener no longer acts on it. An empty info value shows the default
	 * hint.
	 */
	protected void setUseEditUI(EditText et,TextView tv,InfoItem i){
		if(i.mIsEditing){
			setEditingStatus(et, tv, i);
		}else{
			if(i == mEditingInfoItem){
				mEditingEditText = null;
				mEditingInfoItem = null;
			}
			
			et.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			InfoItemAdapter.setInfoItemInfo(i,tv);
			
			if(TextUtils.isEmpty(i.mInfo)){
				tv.setHint(R.string.info_item_hint);
			}else{
				tv.setHint(null);
			}
		}
	}
	
	/**
	 * Returns the item being edited, or null when setUseEditUI has cleared it.
	 */
	protected InfoItem getEditingInfoItem(){
		return mEditingInfoItem;
	}
	
	@SuppressWarnings("unchecked")
	protected void setEditingStatus(final EditText et,TextView tv,InfoItem ii){
		tv.setVisibility(View.GONE);
		et.setVisibility(View.VISIBLE);
		et.setInputType(ii.mEditInputType);
		
		// The EditText's tag holds the list of watchers attached on the previous bind, which may
		// belong to another item.
		List<TextWatcher> tws = (List<TextWatcher>) et.getTag();
		if(tws != null){
			for(TextWatcher tw : tws){
				et.removeTextChangedListener(tw);
			}
		}
		et.setText(ii.mInfo);
		if(ii.mEditInputFilters == null){
			// An empty filter array removes filters left by an item bound earlier to this recycled
			// EditText.
			et.getEditableText().setFilters(new InputFilter[0]);
		}else{
			et.getEditableText().setFilters(ii.mEditInputFilters);
		}
		if(tws == null){
			tws = new ArrayList<TextWatcher>();
			et.setTag(tws);
		}
		// The same list object is reused as the tag, so it is cleared before it is refilled.
		tws.clear();
		if(ii.mEditTextWatchers != null){
			tws.addAll(ii.mEditTextWatchers);
		}
		for(TextWatcher tw : tws){
			et.addTextChangedListener(tw);
		}
		
		et.requestFocus();
		if(!mGlobalFocusListenerAdded){
			mGlobalFocusListenerAdded = true;
			et.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
		}
		mEditingEditText = et;
		mEditingInfoItem = ii;
		
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
		
		// Posted so that it runs after the current layout pass. It toggles the cursor and moves
		// the selection to the end of the text.
		et.post(new Runnable() {
			
			@Override
			public void run() {
				et.setCursorVisible(false);
				et.setCursorVisible(true);
				et.setSelection(et.getText().length());
			}
		});
	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		if(mEditingInfoItem != null 
			&& oldFocus == mEditingEditText 
			&& newFocus instanceof EditText){
			mEditingInfoItem.mIsEditing = false;
		}
	}
	
	/**
	 * Hook for customising a newly inflated row once, before its first bind.
	 */
	public static interface ViewIniter{
		public void onInitView(ViewHolder holder);
	}
}
