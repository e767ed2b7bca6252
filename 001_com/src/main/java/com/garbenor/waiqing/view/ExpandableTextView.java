/*
 * Shows text in an inner TextView, cut while collapsed to a set number of lines ending in "...",
 * with a second TextView overlaid at the bottom right as the expand/collapse label. setText stores
 * the text and state and calls setTextInternal, which measures the text with a StaticLayout at
 * this view's measured width. If that width is still 0, a flag makes onMeasure post the text again
 * once a width exists. Clicks on the frame or the inner TextView reach onClick, which either
 * forwards them to an outside listener or toggles the state and animates the height.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.ViewExpandAnimator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ExpandableTextView extends FrameLayout implements View.OnClickListener{

    private TextView mTextView;
    private CharSequence mText;
    private boolean mCollapsed = true; // Show short version as default.
    private TextView mBtnExpand;
    private int mMaxCollapsedLines = 3;
    private Rect bounds = new Rect();
    /**
     * Set when text arrives before the view has a width; onMeasure clears it and re-applies the
     * text.
     */
    private boolean mSetTextAfterMeasure;
    /**
     * When set, it takes every click and the built-in expand/collapse toggle never runs.
     */
    private OnClickListener mOnClickListener;
    /**
     * When true, the label is hidden whenever setTextInternal shows the expanded text.
     */
    private boolean mExpandHideBtnMode;

    public ExpandableTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Passing attrs lets XML attributes such as text size and color apply to the inner
        // TextView.
        mTextView = new TextView(getContext(), attrs);
        try{
        	// If reading or parsing the spacing resource throws, the multiplier falls back to 1.2.
        	mTextView.setLineSpacing(1, 
        			WUtils.safeParseFloat(getResources().getString(R.dimen.multiline_spacingmultiplier)));
        }
        catch(Exception e){
        	mTextView.setLineSpacing(1, 1.2f);
        }
        addView(mTextView, new LayoutParams(-1, -2));
        
        mBtnExpand = new TextView(getContext());
        mBtnExpand.setVisibility(View.GONE);
        mBtnExpand.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextView.getTextSize());
        SystemUtils.setTextColorResId(mBtnExpand, R.color.gray);
        LayoutParams lp = new LayoutParams(-2, -2);
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lp.bottomMargin = SystemUtils.dipToPixel(getContext(), 4);
        lp.rightMargin = SystemUtils.dipToPixel(getContext(), 4);
        addView(mBtnExpand,lp);
        
        // The overridden setOnClickListener only stores a listener, so the superclass method is
        // called directly to keep this view as its own click handler.
        super.setOnClickListener(this);
        mTextView.setOnClickListener(this);
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {
    	mOnClickListener = l;
    }
    
    public void setExpandHideBtnMode(boolean b){
    	mExpandHideBtnMode = b;
    }
    
    public TextView getTextView(){
    	return mTextView;
    }
    
    public void setMaxCollapsedLines(int lines){
    	mMaxCollapsedLines = lines;
    }
    
    private void setTextAfterMeasure(CharSequence text) {/*默认折起*/
    	mText = text;
        mCollapsed = true;
        setTextInternal();
    }
    
    public void setText(CharSequence text){
    	setText(text, true);
    }

    public void setText(CharSequence text, boolean bCollapsed) {
    	mText = text;
        mCollapsed = bCollapsed;
        // The tag keeps the full, uncut text.
        mTextView.setTag(mText);
        setTextInternal();
    }

    private void setTextInternal() {
    	if(mCollapsed){
    		mBtnExpand.setText(R.string.view_expand_all);
    		if(TextUtils.isEmpty(mText)){
    			mTextView.setText(mText);
    			hideBtnExpand();
    		}
    		else if(getMeasuredWidth() == 0){
    			mSetTextAfterMeasure = true;
    		}
    		else{
    			int width = getMeasuredWidth();
    			TextPaint paint = mTextView.getPaint();
    			String content = mText.toString();
    			StaticLayout sl = createStaticLayout(content ,paint, width);
    			// Example: with mMaxCollapsedLines 3 and a five-line layout, only line index 2 is
    			// trimmed and everything after it is dropped.
    			if(sl.getLineCount() > mMaxCollapsedLines){
    				mBtnExpand.setVisibility(View.VISIBLE);
    				int start = sl.getLineStart(mMaxCollapsedLines - 1);
    				int end = sl.getLineEnd(mMaxCollapsedLines - 1);
    				measureExpandBtn();
    				// The last visible line must leave room for the label; e.g. width 600, label
    				// 100, "..." 30 gives 600 - 100 - 60 = 440.
    				int availWidth = width - mBtnExpand.getMeasuredWidth();
    				paint.getTextBounds("...", 0, "...".length(), bounds);
    				availWidth -= bounds.width() * 2;/**多留两点的空间*/
    				// Drops characters from the end of that line until the remaining run fits
    				// availWidth.
    				for(;end > start;end--){
    					paint.getTextBounds(content, start , end, bounds);
    					if(availWidth >= bounds.width()){
    						break;
    					}
    				}
    				CharSequence cs = mText.subSequence(0, end);
    				// The cut text is laid out again because its line breaks can differ from the
    				// full text's, and its new last line is trimmed against the same width.
    				sl = createStaticLayout(cs, paint, width);
    				start = sl.getLineStart(sl.getLineCount() - 1);
    				end = sl.getLineEnd(sl.getLineCount() - 1);
    				for(;end > start;end--){
    					paint.getTextBounds(cs.toString(), start , end, bounds);
    					if(availWidth >= bounds.width()){
    						break;
    					}
    				}
    				cs = cs.subSequence(0, end);
    				// Appending to the builder keeps mText's spans; string concatenation in the
    				// other branch drops them.
    				if(cs instanceof SpannableStringBuilder){
    					SpannableStringBuilder ssb = (SpannableStringBuilder)cs;
        				ssb.append("...");
        				mTextView.setText(ssb);
    				}
    				else{
    					mTextView.setText(cs + "...");
    				}
    			}
    			else{
    				hideBtnExpand();
    				mTextView.setText(mText);
    			}
    		}
        } 
    	else {
    		if(mExpandHideBtnMode){
    			mBtnExpand.setVisibility(View.GONE);
    		}
            setExpandText();
        }
    }
    
    private StaticLayout createStaticLayout(CharSequence content , TextPaint paint , int width){
    	return new StaticLayout(content ,  paint, width, Layout.Alignment.ALIGN_NORMAL,
                1.0F, 1.0F, true);
    }
    
    /**
     * True only while collapsed with the label showing, i.e. when the text was actually cut.
     */
    public boolean canExpand(){
    	return mCollapsed && mBtnExpand.getVisibility() == View.VISIBLE;
    }
    
    protected void hideBtnExpand(){
    	mBtnExpand.setVisibility(View.GONE);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	if(mSetTextAfterMeasure){
    		mSetTextAfterMeasure = false;
    		// Posting defers the re-layout until after this measure pass, when getMeasuredWidth is
    		// non-zero.
    		post(new Runnable() {
				
				@Override
				public void run() {
					setTextAfterMeasure(mText);
				}
			});
    	}
    }

	@Override
	public void onClick(View v) {
		if(mOnClickListener != null){
			mOnClickListener.onClick(this);
		}
		else{
			// Without a visible label there is nothing to toggle, so the click is ignored.
			if(mBtnExpand.getVisibility() == View.VISIBLE){
				mCollapsed = !mCollapsed;
				if(mCollapsed){
					// setText collapses by default, so the state just set to collapsed is kept.
					this.setText(mText);
					new ViewExpandAnimator(this)
			           .setToMeasureHeight(getMeasuredWidth())
			           .setWrapContentOnAnimEnd()
			           .setDuration(200)
			           .start();
				}
				else{
					setExpandText();
					new ViewExpandAnimator(this)
			           .setToMeasureHeight(getMeasuredWidth())
			           .setWrapContentOnAnimEnd()
			           .setDuration(200)
			           .start();
				}
			}
		}
	}
	
	protected void setExpandText(){
		mBtnExpand.setText(R.string.view_collapse);
		
		measureExpandBtn();
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(mText)){
			ssb.append(mText);
		}
		{
			// A "#" placeholder is covered by a transparent drawable sized from the label (width +
			// 4dp, height - 5dp), so the last line ends with blank space under the label instead
			// of text hidden by it.
			int start = ssb.length();
			ssb.append("#");
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
			cd.setBounds(0, 0, mBtnExpand.getMeasuredWidth() + SystemUtils.dipToPixel(getContext(), 4), 
					mBtnExpand.getMeasuredHeight() - SystemUtils.dipToPixel(getContext(), 5));
			ssb.setSpan(new ImageSpan(cd,ImageSpan.ALIGN_BASELINE), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mTextView.setText(ssb);
	}
	
	private void measureExpandBtn(){
		// UNSPECIFIED specs let the label report its natural size before the frame lays it out.
		mBtnExpand.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}
