/*
 * Renders info items as two-line rows, with a name label above a value field, and animates the
 * value field open or closed when it gains or loses text. getView reuses rows through ViewHolder
 * and picks separators by checking whether the previous item uses this same provider class. It
 * then compares the value's current emptiness with the emptiness stored for the same item id on
 * the previous bind in mLastInfoEmpty. Going from empty to filled runs AddAnimation, which grows
 * the field and shrinks the name from 16sp to 14sp. Going from filled to empty runs
 * RemoveAnimation, which does the reverse. On an id's first bind the map has no entry, so only the
 * editing cases can animate.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class Version2InfoItemViewProvider extends DefaultInfoItemViewProvider{
	
	/**
	 * Keyed by item id and holding whether the value text was empty on the last bind. getView
	 * reads it before binding and writes it afterwards, so a change between two binds of the same
	 * id is what starts an animation.
	 */
	private HashMap<String, Boolean>mLastInfoEmpty = new HashMap<String, Boolean>();
	
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		ViewHolder holder = null;
		// The ViewHolder constructor stores itself as the row's tag, so the cast in the else
		// branch depends on every recycled row having been inflated here.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(item.canClick()){
			holder.mViewBg.setBackgroundResource(R.drawable.selector_list_item_no_separator);
		}else{
			holder.mViewBg.setBackgroundColor(0xffffffff);
		}
		InfoItem prev = adapter.getPrevItem(position);
		// The top line shows only between consecutive rows of this provider. The separator shows
		// only when the adapter reports no top space and the previous item uses a different
		// provider. For example, a row after another provider's row with no top space gets no line
		// and a visible separator.
		boolean bSameProvider = prev != null && adapter.getInfoItemViewProvider(prev) instanceof Version2InfoItemViewProvider;
		if(bSameProvider){
			holder.mViewTopLine.setVisibility(View.VISIBLE);
		}else{
			holder.mViewTopLine.setVisibility(View.GONE);
		}
		if(adapter.hasTopSpace(position)){
			holder.mViewTopSperator.setVisibility(View.GONE);
		}else{
			if(bSameProvider){
				holder.mViewTopSperator.setVisibility(View.GONE);
			}else{
				holder.mViewTopSperator.setVisibility(View.VISIBLE);
			}
		}
		holder.mTextViewName.setText(item.mName);
		// A zero mArrowResId keeps the plain arrow, shown per mShowArrow. A nonzero id swaps the
		// arrow for an icon that the adapter handles on click, tagged with the item so the handler
		// can find it.
		if(item.mArrowResId == 0){
			holder.mViewArrow.setVisibility(item.mShowArrow ? View.VISIBLE : View.GONE);
			holder.mImageViewIcon.setVisibility(View.GONE);
		}else{
			holder.mViewArrow.setVisibility(View.GONE);
			if(item.mShowArrow){
				holder.mImageViewIcon.setVisibility(View.VISIBLE);
				holder.mImageViewIcon.setImageResource(item.mArrowResId);
				holder.mImageViewIcon.setOnClickListener(adapter);
				holder.mImageViewIcon.setTag(item);
			}else{
				holder.mImageViewIcon.setVisibility(View.GONE);
				holder.mImageViewIcon.setOnClickListener(null);
				holder.mImageViewIcon.setClickable(false);
			}
		}
		// Read before this row is bound; below it marks the item that was just being edited, whose
		// rebind should animate even without a stored emptiness flag.
		final InfoItem lastEditingInfoItem = getEditingInfoItem();
		if(item.mShowArrow && item.mUseEdit){
			holder.mViewArrow.setVisibility(View.GONE);
			setUseEditUI(holder.mEditTextInfo, holder.mTextViewInfo, item);
			holder.mTextViewInfo.setHint(null);
		}else{
			holder.mEditTextInfo.setVisibility(View.GONE);
			InfoItemAdapter.setInfoItemInfo(item, holder.mTextViewInfo);
		}
		// Read from the text view after binding, so it reflects whatever setUseEditUI or
		// setInfoItemInfo put there, not the raw item field.
		final boolean bInfoEmpty = TextUtils.isEmpty(holder.mTextViewInfo.getText());
		// While editing, an empty value animates the edit field open. Otherwise the row goes
		// straight to its final state: name at 14sp and edit field at wrap_content.
		if(item.mIsEditing){
			if(bInfoEmpty){
				new AddAnimation().start(holder,true);
			}else{
				holder.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				WUtils.setViewLayoutParamsHeight(holder.mEditTextInfo, LayoutParams.WRAP_CONTENT);
			}
		}else if(bInfoEmpty){
			Boolean bInfoEmptyTemp = mLastInfoEmpty.get(item.getId());
			// Not editing and empty: the field collapses with animation if this is the item just
			// edited, or if the last bind stored false (it had text). Otherwise it is hidden at
			// once, with the name at 16sp. Example: an id bound with text and then bound empty
			// finds false in the map and runs RemoveAnimation.
			if(item.equals(lastEditingInfoItem) || (bInfoEmptyTemp != null && !bInfoEmptyTemp)){
				new RemoveAnimation().start(holder);
			}else{
				holder.mTextViewInfo.setVisibility(View.GONE);
				holder.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
		}else{
			holder.mTextViewInfo.setVisibility(View.VISIBLE);
			Boolean bInfoEmptyTemp = mLastInfoEmpty.get(item.getId());
			// For the item just edited through the edit UI, the stored flag is replaced by whether
			// the edit field's text is currently empty, but only if the map already holds an entry
			// for this id.
			if(bInfoEmptyTemp != null && item.mUseEdit  && item.equals(lastEditingInfoItem)){
				bInfoEmptyTemp = TextUtils.isEmpty(holder.mEditTextInfo.getText());
			}
			// Only a known earlier empty state grows the field. A null flag (first bind) or false
			// applies the final sizes directly.
			if(bInfoEmptyTemp != null && bInfoEmptyTemp){
				new AddAnimation().start(holder,false);
			}else{
				WUtils.setViewLayoutParamsHeight(holder.mTextViewInfo, LayoutParams.WRAP_CONTENT);
				holder.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
		}
		// Written after all comparisons so that the next bind of this id compares against this
		// one.
		mLastInfoEmpty.put(item.getId(), bInfoEmpty);
		// isMustFit items get the same accent name colour whether empty or not; all other items
		// get grey.
		if(item.isMustFit()){
			if(bInfoEmpty){
				holder.mTextViewName.setTextColor(0xffe66e53);
			}else{
				holder.mTextViewName.setTextColor(0xffe66e53);
			}
		}else{
			holder.mTextViewName.setTextColor(0xff979797);
		}
		// When the adapter is not in fill mode, each bind re-decides visibility: an empty row with
		// no arrow is hidden and any other row is shown.
		if(!adapter.isFill()){
			if(bInfoEmpty && !item.mShowArrow){
				adapter.hideItem(item);
			}else{
				adapter.showItem(item);
			}
		}
		// Runs after the icon binding above so that a disabled adapter overrides any click
		// listener set there.
		if(!adapter.isEnable()){
			holder.mImageViewIcon.setOnClickListener(null);
			holder.mImageViewIcon.setClickable(false);
		}
		if(item.mIsOnLongClick){
			holder.mTextViewInfo.setBackgroundResource(R.color.longclick_comment);
		}else{
			holder.mTextViewInfo.setBackgroundResource(0);
		}
		return convertView;
	}
	
	/**
	 * Grows the edit field (bEdit) or the info text view from height 0 to its natural height over
	 * 200 ms while the name shrinks from 16sp to 14sp. At the end it releases the height to
	 * wrap_content. Each frame sets the height to getValueAnimatorStartPercetage times the target;
	 * a value of 0.5 with a 48px target gives 24px.
	 */
	static class AddAnimation{
		private AddAnimation(){
		}
		
		public void start(final ViewHolder holder,final boolean bEdit){
			final TextView mEditTextInfo;
			if(bEdit){
				mEditTextInfo = holder.mEditTextInfo;
			}else{
				mEditTextInfo = holder.mTextViewInfo;
			}
			final TextView tvName = holder.mTextViewName;
			int etHeight = mEditTextInfo.getMeasuredHeight();
			// A view not yet laid out reports a measured height of 0, so it is measured with
			// UNSPECIFIED specs to get its unconstrained natural height.
			if(etHeight == 0){
				mEditTextInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
				etHeight = mEditTextInfo.getMeasuredHeight();
	            
			}
			final int targetHeight = etHeight;
			ValueAnimator anim = ValueAnimator.ofFloat(16, 14).setDuration(200);
			// Collapsed to 0 and the name set to 16sp before start(), so the row is already in its
			// starting state when the first frame is drawn.
			WUtils.setViewLayoutParamsHeight(mEditTextInfo, 0);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			anim.addUpdateListener(new AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float cur = (Float) animation.getAnimatedValue();  
	                tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, cur);
					WUtils.setViewLayoutParamsHeight(mEditTextInfo, (int) (WUtils.getValueAnimatorStartPercetage(animation)*targetHeight));
				}
			});
			anim.addListener(new AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Back to wrap_content so later text changes can resize the field; the fixed
					// pixel height only applies during the animation.
					WUtils.setViewLayoutParamsHeight(mEditTextInfo, LayoutParams.WRAP_CONTENT);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			anim.start();
		}
	}
	
	/**
	 * Collapses the info text view from its natural height to 0 over 200 ms while the name grows
	 * from 14sp to 16sp, then hides the view and restores wrap_content. The view is first made
	 * visible at wrap_content so that the measurement reflects its text rather than a leftover
	 * animated height.
	 */
	static class RemoveAnimation{
		private RemoveAnimation(){
		}
		
		public void start(final ViewHolder holder){
			final TextView tvInfo = holder.mTextViewInfo;
			final TextView tvName = holder.mTextViewName;
			tvInfo.setVisibility(View.VISIBLE);
			WUtils.setViewLayoutParamsHeight(tvInfo, LayoutParams.WRAP_CONTENT);
			tvInfo.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
            final int startHeight = tvInfo.getMeasuredHeight();
			ValueAnimator anim = ValueAnimator.ofFloat(14, 16).setDuration(200);
			WUtils.setViewLayoutParamsHeight(tvInfo, startHeight);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			anim.addUpdateListener(new AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float cur = (Float) animation.getAnimatedValue();  
	                tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, cur);
					// The height is the start height minus the scaled share, so with a 40px start
					// and 0.25 the view is 30px.
					WUtils.setViewLayoutParamsHeight(tvInfo, startHeight - (int)(WUtils.getValueAnimatorStartPercetage(animation)*startHeight));
				}
			});
			anim.addListener(new AnimatorListener(){

				@Override
				public void onAnimationStart(Animator animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					WUtils.setViewLayoutParamsHeight(tvInfo, LayoutParams.WRAP_CONTENT);
					tvInfo.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			});
			anim.start();
		}
	}
	
	/**
	 * Looks up the row's subviews once and stores itself as the row's tag, so recycled rows skip
	 * the lookups.
	 */
	public static class ViewHolder extends SimpleViewHolder{
		
		public View mViewTopSperator;
		public View mViewBg;
		public TextView mTextViewName;
		public TextView mTextViewInfo;
		public EditText mEditTextInfo;
		public View mViewRefresh;
		public ImageView mViewArrow;
		public ImageView mImageViewIcon;
		public View mViewTopLine;
		
		public ViewHolder(View itemView){
			super(itemView);
			itemView.setTag(this);
			
			mViewTopSperator = findView(R.id.viewSeperator);
			mViewBg = findView(R.id.viewBg);
			mTextViewName = (TextView)findView(R.id.tvName);
			mTextViewInfo = (TextView)findView(R.id.tvInfo);
			mEditTextInfo = (EditText)findView(R.id.etInfo);
			mViewRefresh = findView(R.id.pb);
			mViewArrow = (ImageView)findView(R.id.ivArrow);
			mImageViewIcon = (ImageView)findView(R.id.ivIcon);
			mViewTopLine = findView(R.id.viewLine);
		}
	}

}
