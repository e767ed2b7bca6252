/*
 * Builds and drives the visible frame of one activity as its BaseAttribute asks. onCreate wraps
 * the activity's layout in a vertical root with an optional title bar, whose title, back button
 * and right-hand buttons are set up from the attribute. Progress, fail and cover views are laid
 * over the content frame, or over android.R.id.content when this class set no content. The
 * progress view is reference-counted, so nested shows need matching dismisses. Yes/no dialogs use
 * the library dialog layout.
 */
package com.garbenor.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * The screen of one activity: lays out the title bar above the activity's layout and shows the
 * progress view, the fail view and the yes/no dialogs over the content.
 */
public class ActivityScreen implements BaseScreen {
	
	protected final Activity				mActivity;
	protected final Context					mContext;
	protected final BaseActivity.BaseAttribute mBaseAttribute;
	
	/**
	 * Null until onCreate lays out a title or initTitle finds or inflates one; hasTitle reads it.
	 */
	protected RelativeLayout	mViewTitle;
	protected TextView			mTextViewTitle;
	protected View				mButtonBack;
	protected View				mViewTitleRight;
	/**
	 * Stays null when onCreate did not set the content; getOverlayParent then falls back.
	 */
	protected FrameLayout		mViewContent;
	
	private View				mViewProgress;
	private TextView			mTextViewProgress;
	/**
	 * Number of showXProgressDialog calls not yet dismissed; the view hides only when it reaches
	 * 0.
	 */
	private int					mProgressCount;
	/**
	 * Kept so a progress view inflated later still gets the last focusable setting.
	 */
	private boolean				mProgressFocusable = true;
	private View				mViewFail;
	/**
	 * Null means the default disconnect text.
	 */
	private String				mFailText;
	
	public ActivityScreen(Activity activity,BaseActivity.BaseAttribute ba){
		mActivity = activity;
		mContext = activity;
		mBaseAttribute = ba;
	}
	
	/**
	 * Sets the activity's content: the title bar, when it has one, above its layout.
	 */
	public void onCreate(){
		// With mSetContentView off the activity sets its own content, and mViewContent stays null.
		if(!mBaseAttribute.mSetContentView){
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		if(mBaseAttribute.mHasTitle){
			mViewTitle = (RelativeLayout)inflater.inflate(R.layout.xlibrary_title, root, false);
			root.addView(mViewTitle);
		}
		mViewContent = new FrameLayout(mActivity);
		// Height 0 with weight 1 lets the content take all the height left below the title.
		root.addView(mViewContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// A layout id of 0 leaves the content frame empty.
		if(mBaseAttribute.mActivityLayoutId != 0){
			inflater.inflate(mBaseAttribute.mActivityLayoutId, mViewContent, true);
		}
		mActivity.setContentView(root);
		if(mViewTitle != null){
			setupTitle();
		}
	}
	
	/**
	 * Takes the title bar from the activity's own views, for a screen that did not lay them out.
	 */
	public void initTitle(){
		if(mViewTitle == null){
			// A layout with its own title bar under R.id.viewTitle supplies it; a view of another
			// type with that id is passed over and the library bar is inflated instead.
			View v = mActivity.findViewById(R.id.viewTitle);
			if(v instanceof RelativeLayout){
				mViewTitle = (RelativeLayout)v;
			}else{
				mViewTitle = (RelativeLayout)LayoutInflater.from(mActivity).inflate(R.layout.xlibrary_title, null);
			}
		}
		setupTitle();
	}
	
	private void setupTitle(){
		mTextViewTitle = (TextView)mViewTitle.findViewById(R.id.tvTitle);
		// A string id wins over the text; with neither, the layout's own text stays.
		if(mBaseAttribute.mTitleTextStringId != 0){
			mTextViewTitle.setText(mBaseAttribute.mTitleTextStringId);
		}else if(mBaseAttribute.mTitleText != null){
			mTextViewTitle.setText(mBaseAttribute.mTitleText);
		}
		// The null check keeps a repeated setup, such as initTitle after onCreate, from adding a
		// second back button.
		if(mBaseAttribute.mAddBackButton && mButtonBack == null){
			mButtonBack = onCreateTitleBackButton();
			mViewTitle.addView(mButtonBack, onCreateBackButtonLayoutParams());
			// A button without an id gets R.id.btnBack, so it can be found by that id.
			if(mButtonBack.getId() == View.NO_ID){
				mButtonBack.setId(R.id.btnBack);
			}
			// For a BaseActivity no click listener is set here.
			if(!(mActivity instanceof BaseActivity)){
				mButtonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.onBackPressed();
					}
				});
			}
		}
	}
	
	public void onDestory(){
		// Forgets every pending progress show.
		mProgressCount = 0;
	}
	
	@Override
	public BaseActivity.BaseAttribute getBaseAttribute() {
		return mBaseAttribute;
	}

	@Override
	public boolean hasTitle() {
		return mViewTitle != null;
	}

	@Override
	public RelativeLayout getViewTitle() {
		return mViewTitle;
	}

	@Override
	public TextView getTextViewTitle() {
		return mTextViewTitle;
	}

	@Override
	public View getButtonBack() {
		return mButtonBack;
	}
	
	@Override
	public View getViewTitleRight() {
		return mViewTitleRight;
	}

	@Override
	public View onCreateTitleBackButton() {
		TextView tv = (TextView)LayoutInflater.from(mActivity).inflate(R.layout.xlibrary_textview_titleright, mViewTitle, false);
		tv.setText(R.string.xlibrary_back);
		return tv;
	}

	@Override
	public RelativeLayout.LayoutParams onCreateBackButtonLayoutParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// 8 dp from the left edge of the bar, converted to pixels for the screen density.
		lp.leftMargin = SystemUtils.dipToPixel(mActivity, 8);
		return lp;
	}

	@Override
	public View createTitleRightTextButton(int textId) {
		TextView tv = (TextView)LayoutInflater.from(mActivity).inflate(R.layout.xlibrary_textview_titleright, mViewTitle, false);
		tv.setText(textId);
		return tv;
	}

	@Override
	public View createTitleRightImageButton(int resId) {
		ImageView iv = new ImageView(mActivity);
		iv.setImageResource(resId);
		int padding = SystemUtils.dipToPixel(mActivity, 8);
		iv.setPadding(padding, padding, padding, padding);
		return iv;
	}

	@Override
	public int getTitleRightTextButtonRightMargin() {
		return SystemUtils.dipToPixel(mActivity, 8);
	}

	@Override
	public int getTitleRightTextButtonTopMargin() {
		return 0;
	}

	@Override
	public int getTitleRightImageButtonRightMargin() {
		return SystemUtils.dipToPixel(mActivity, 4);
	}

	@Override
	public int getTitleRightImageButtonTopMargin() {
		return 0;
	}
	
	/**
	 * Each added view sits at the right edge; only the last one is kept as mViewTitleRight, and
	 * without a title bar the view is returned but not added.
	 */
	private View addInTitleRight(View v,int rightMargin,int topMargin){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.rightMargin = rightMargin;
		lp.topMargin = topMargin;
		if(mViewTitle != null){
			mViewTitle.addView(v, lp);
		}
		mViewTitleRight = v;
		return v;
	}

	@Override
	public View addTextButtonInTitleRight(int textId) {
		return addInTitleRight(createTitleRightTextButton(textId), 
				getTitleRightTextButtonRightMargin(), getTitleRightTextButtonTopMargin());
	}

	@Override
	public View addImageButtonInTitleRight(int resId) {
		return addInTitleRight(createTitleRightImageButton(resId), 
				getTitleRightImageButtonRightMargin(), getTitleRightImageButtonTopMargin());
	}
	
	/**
	 * Where the progress, fail and cover views go: over the activity's layout, below the title.
	 */
	protected FrameLayout getOverlayParent(){
		if(mViewContent != null){
			return mViewContent;
		}
		// May be null; the callers then skip adding their view.
		return (FrameLayout)mActivity.findViewById(android.R.id.content);
	}

	/**
	 * Shows the progress view; each call needs its own dismissXProgressDialog.
	 */
	@Override
	public void showXProgressDialog(String text) {
		// Counted before the parent check, so even a show that added no view needs its dismiss.
		// Two shows and one dismiss leave the view visible; the second dismiss hides it.
		++mProgressCount;
		if(mViewProgress == null){
			FrameLayout parent = getOverlayParent();
			if(parent == null){
				return;
			}
			// Inflated against the parent to get its layout params, then added by hand.
			mViewProgress = LayoutInflater.from(mActivity).inflate(R.layout.xlibrary_xprogress, parent, false);
			mTextViewProgress = (TextView)mViewProgress.findViewById(R.id.tvMessage);
			parent.addView(mViewProgress);
		}
		mViewProgress.setClickable(mProgressFocusable);
		mViewProgress.setVisibility(View.VISIBLE);
		// Brought to the front so it lies above the fail view and any cover views.
		mViewProgress.bringToFront();
		setXProgressText(text);
	}

	@Override
	public void setXProgressText(String text) {
		if(mTextViewProgress != null){
			mTextViewProgress.setText(text);
			// An empty or null text hides the message line.
			mTextViewProgress.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * A focusable progress view takes the touches on the content while it shows.
	 */
	@Override
	public void setIsXProgressFocusable(boolean bFocus) {
		mProgressFocusable = bFocus;
		if(mViewProgress != null){
			mViewProgress.setClickable(bFocus);
		}
	}

	@Override
	public void dismissXProgressDialog() {
		// Extra dismisses stop at 0 instead of going negative.
		if(mProgressCount > 0){
			--mProgressCount;
		}
		if(mProgressCount == 0 && mViewProgress != null){
			mViewProgress.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void dismissAllXProgressDialog() {
		// Drops every pending show at once, whatever the count.
		mProgressCount = 0;
		if(mViewProgress != null){
			mViewProgress.setVisibility(View.GONE);
		}
	}
	
	public boolean isXProgressDialogShowing(){
		return mViewProgress != null && mViewProgress.getVisibility() == View.VISIBLE;
	}

	@Override
	public void showFailView() {
		if(mViewFail == null){
			FrameLayout parent = getOverlayParent();
			if(parent == null){
				return;
			}
			mViewFail = LayoutInflater.from(mActivity).inflate(R.layout.xlibrary_view_fail, parent, false);
			parent.addView(mViewFail);
		}
		TextView tv = (TextView)mViewFail.findViewById(R.id.tvFail);
		// Without setFailText the disconnect string is shown.
		tv.setText(mFailText == null ? mActivity.getString(R.string.toast_disconnect) : mFailText);
		mViewFail.setVisibility(View.VISIBLE);
		mViewFail.bringToFront();
	}

	@Override
	public void hideFailView() {
		if(mViewFail != null){
			mViewFail.setVisibility(View.GONE);
		}
	}

	@Override
	public void setFailText(String text) {
		mFailText = text;
		if(mViewFail != null){
			((TextView)mViewFail.findViewById(R.id.tvFail)).setText(text);
		}
	}

	@Override
	public void showNetworkErrorTip() {
		ToastManager.getInstance(mActivity).show(R.string.toast_disconnect);
	}

	/**
	 * An empty layer over the content for the caller to fill.
	 */
	@Override
	public FrameLayout addCoverView() {
		// The cover is returned even when there is no parent to add it to.
		FrameLayout cover = new FrameLayout(mActivity);
		FrameLayout parent = getOverlayParent();
		if(parent != null){
			parent.addView(cover, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return cover;
	}

	@Override
	public Dialog showYesNoDialog(int messageId, DialogInterface.OnClickListener listener) {
		return showYesNoDialog(R.string.ok, R.string.cancel, messageId, listener);
	}

	@Override
	public Dialog showYesNoDialog(int yesId, int noId, int messageId,
			DialogInterface.OnClickListener listener) {
		// An id of 0 gives a null text, which hides that button: yesId 0 shows only the cancel
		// button.
		return showYesNoDialog(yesId == 0 ? null : mActivity.getString(yesId), 
				noId == 0 ? null : mActivity.getString(noId), 
				mActivity.getString(messageId), 0, null, listener);
	}

	/**
	 * A dialog with the message and up to two buttons (btnOK, btnCancel); a button without text is
	 * left out. A click dismisses the dialog, then tells the listener BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE.
	 */
	@Override
	public Dialog showYesNoDialog(String yes, String no, String message, int titleId, String title,
			final DialogInterface.OnClickListener listener) {
		final Dialog d = new Dialog(mActivity);
		d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.xlibrary_dialog);
		TextView tvTitle = (TextView)d.findViewById(R.id.tvTitle);
		// titleId wins over title; with neither, the title line is hidden.
		if(titleId != 0){
			tvTitle.setText(titleId);
		}else if(!TextUtils.isEmpty(title)){
			tvTitle.setText(title);
		}else{
			tvTitle.setVisibility(View.GONE);
		}
		((TextView)d.findViewById(R.id.tvMessage)).setText(message);
		setupButton(d, (TextView)d.findViewById(R.id.btnOK), yes, DialogInterface.BUTTON_POSITIVE, listener);
		setupButton(d, (TextView)d.findViewById(R.id.btnCancel), no, DialogInterface.BUTTON_NEGATIVE, listener);
		d.show();
		return d;
	}
	
	private void setupButton(final Dialog d,TextView btn,String text,final int which,
			final DialogInterface.OnClickListener listener){
		// Empty or null text hides the button, and it gets no listener.
		if(TextUtils.isEmpty(text)){
			btn.setVisibility(View.GONE);
			return;
		}
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog is already closed when the listener runs.
				d.dismiss();
				// A null listener only closes the dialog.
				if(listener != null){
					listener.onClick(d, which);
				}
			}
		});
	}
}
