/*
 * Builds itself in init from the inflated edit view and a ViewPager of send plugins below it, then
 * wires the buttons found by id to onClick and the press-to-talk view to a RecordViewHelper. Typed
 * text, a finished voice clip and a clicked plugin all go to the one OnEditListener, while text
 * changes go to every registered SendBtnShowHandler. Pull-up views are kept in a list so that
 * showing one hides the others and the keyboard. The host calls setSendPlugins to fill the panel
 * and passes its onResume, onPause and onDestroy on; they reach the record helper.
 */
package com.garbenor.im.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar of a chat: a text field with send, a press-to-talk button the switch button
 * swaps in, and the "more" panel of send plugins the add button pulls up. Views it finds in its
 * edit view by id: etTalk, btnSend, btnAdd, btnSwitch, viewPressTalk. The pull-up views (the
 * panel, or a subclass's) show one at a time under the bar.
 */
public class XChatEditView extends LinearLayout implements View.OnClickListener,AdapterView.OnItemClickListener,
		RecordViewHelper.OnRecordListener{
	
	public static interface OnEditListener{
		public void onSendText(String text);
		
		public void onSendVoice(String path);
		
		public void onSendPlugin(SendPlugin plugin);
	}
	
	/**
	 * Told whether there is text to send.
	 */
	public static interface SendBtnShowHandler{
		public void onHasText(boolean hasText);
	}
	
	/**
	 * Shows the send button while there is text, else the add button.
	 */
	public static class SimpleSendBtnShowHandler implements SendBtnShowHandler{
		private final View mBtnSend;
		private final View mBtnAdd;
		
		public SimpleSendBtnShowHandler(View btnSend,View btnAdd){
			mBtnSend = btnSend;
			mBtnAdd = btnAdd;
			// Starts as if there were no text: send hidden, add shown.
			onHasText(false);
		}

		@Override
		public void onHasText(boolean hasText) {
			if(mBtnSend != null){
				mBtnSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
			}
			if(mBtnAdd != null){
				mBtnAdd.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}
		}
	}
	
	/**
	 * The send plugins in pages of grids, eight a page.
	 */
	public static class MorePagerAdapter extends PagerAdapter{
		
		private static final int PageSize = 8;
		
		private final List<SendPlugin> mPlugins;
		private final AdapterView.OnItemClickListener mListener;
		
		public MorePagerAdapter(List<SendPlugin> listPlugin,AdapterView.OnItemClickListener ocl){
			mPlugins = listPlugin;
			mListener = ocl;
		}
		
		public GridView onCreateGridView(Context ctx){
			GridView gv = new GridView(ctx);
			gv.setNumColumns(4);
			return gv;
		}

		@Override
		public int getCount() {
			// Rounds up: 9 plugins make (9 + 7) / 8 = 2 pages, and no plugins make no pages.
			return (mPlugins.size() + PageSize - 1) / PageSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int start = position * PageSize;
			// The page's slice is copied; for 9 plugins page 1 is subList(8, 9), a single plugin.
			final List<SendPlugin> page = new ArrayList<SendPlugin>(
					mPlugins.subList(start, Math.min(mPlugins.size(), start + PageSize)));
			GridView gv = onCreateGridView(container.getContext());
			gv.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return page.size();
				}

				@Override
				public Object getItem(int position) {
					return page.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Reuses a recycled TextView and draws the plugin's icon above its name.
					TextView tv = convertView instanceof TextView ? (TextView)convertView : new TextView(parent.getContext());
					SendPlugin p = page.get(position);
					tv.setGravity(Gravity.CENTER);
					tv.setText(p.getName());
					tv.setCompoundDrawablesWithIntrinsicBounds(0, p.getIcon(), 0, 0);
					return tv;
				}
			});
			// All pages share one listener; the grid's items are the plugins, which onItemClick
			// reads with getItemAtPosition.
			gv.setOnItemClickListener(mListener);
			container.addView(gv);
			return gv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The grid returned by instantiateItem is both the page's key and its view, which is
			// why isViewFromObject compares identity.
			container.removeView((View)object);
		}
	}
	
	private View mEditView;
	private EditText mEditText;
	private View mBtnPressTalk;
	private ViewPager mViewMore;
	private final List<View> mPullUpViews = new ArrayList<View>();
	private final List<SendBtnShowHandler> mSendBtnShowHandlers = new ArrayList<SendBtnShowHandler>();
	private RecordViewHelper mRecordViewHelper;
	private OnEditListener mOnEditListener;
	
	public XChatEditView(Context context) {
		super(context);
		init();
	}
	
	public XChatEditView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		setOrientation(VERTICAL);
		// The edit view is added before the findViewById calls below, so they find its ids; the
		// panel sits under it, 180 dp high, and starts hidden.
		mEditView = onCreateEditView();
		addView(mEditView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mViewMore = new ViewPager(getContext());
		mViewMore.setId(R.id.vpMore);
		addView(mViewMore, new LayoutParams(LayoutParams.MATCH_PARENT, SystemUtils.dipToPixel(getContext(), 180)));
		addPullUpView(mViewMore);
		mViewMore.setVisibility(View.GONE);
		
		mEditText = (EditText)findViewById(R.id.etTalk);
		if(mEditText != null){
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Whitespace alone counts as no text.
					boolean hasText = s.toString().trim().length() > 0;
					for(SendBtnShowHandler h : mSendBtnShowHandlers){
						h.onHasText(hasText);
					}
				}
			});
			mEditText.setOnClickListener(this);
		}
		setClick(R.id.btnSend);
		setClick(R.id.btnAdd);
		setClick(R.id.btnSwitch);
		mBtnPressTalk = findViewById(R.id.viewPressTalk);
		// The helper is made even without a press-to-talk view, so onResume, onPause and onDestroy
		// can always call it; it is attached only when the view exists.
		mRecordViewHelper = onCreateRecordViewHelper();
		if(mBtnPressTalk != null){
			mRecordViewHelper.setOnRecordListener(this);
			mRecordViewHelper.onCreate(mBtnPressTalk);
		}
	}
	
	private void setClick(int id){
		View v = findViewById(id);
		if(v != null){
			v.setOnClickListener(this);
		}
	}
	
	protected View onCreateEditView(){
		return SystemUtils.inflate(getContext(), R.layout.xlibrary_chatedit);
	}
	
	protected RecordViewHelper onCreateRecordViewHelper(){
		return new RecordViewHelper();
	}
	
	protected MorePagerAdapter onCreateMorePagerAdapter(List<SendPlugin> listPlugin){
		return new MorePagerAdapter(listPlugin, this);
	}
	
	public void setOnEditListener(OnEditListener listener){
		mOnEditListener = listener;
	}
	
	public void setSendPlugins(List<SendPlugin> plugins){
		// A new adapter on each call; the pages read the list given here.
		mViewMore.setAdapter(onCreateMorePagerAdapter(plugins));
	}
	
	public void registerSendBtnShowHandler(SendBtnShowHandler handler){
		mSendBtnShowHandlers.add(handler);
		if(mEditText != null){
			// A handler added late is told the current state at once.
			handler.onHasText(mEditText.getText().toString().trim().length() > 0);
		}
	}
	
	public EditText getEditText(){
		return mEditText;
	}
	
	public void onResume(){
		mRecordViewHelper.onResume();
	}
	
	public void onPause(){
		mRecordViewHelper.onPause();
	}
	
	public void onDestroy(){
		mRecordViewHelper.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnSend){
			String text = mEditText == null ? "" : mEditText.getText().toString();
			// Whitespace-only text is not sent and stays in the field; otherwise the untrimmed
			// text is passed on and the field cleared after.
			if(!TextUtils.isEmpty(text.trim()) && mOnEditListener != null){
				mOnEditListener.onSendText(text);
				mEditText.setText("");
			}
		}else if(id == R.id.btnAdd){
			// The add button toggles the panel.
			if(isPullUpViewVisible(mViewMore)){
				hidePullUpView(mViewMore, true);
			}else{
				showPullUpview(mViewMore);
			}
		}else if(id == R.id.btnSwitch){
			onClickSwitchBtn(v);
		}else if(id == R.id.etTalk){
			// Tapping the text field hides every pull-up view.
			hideAllPullUpView(true);
		}
	}
	
	/**
	 * Swaps the text field and the press-to-talk button.
	 */
	protected void onClickSwitchBtn(View v){
		if(mBtnPressTalk == null || mEditText == null){
			return;
		}
		// talk is true when the talk button is hidden now, so each click swaps the two.
		boolean talk = mBtnPressTalk.getVisibility() != View.VISIBLE;
		mBtnPressTalk.setVisibility(talk ? View.VISIBLE : View.GONE);
		mEditText.setVisibility(talk ? View.GONE : View.VISIBLE);
		hideAllPullUpView(true);
		// The keyboard is hidden only when switching to voice; switching back does not show it.
		if(talk){
			hideInputMethod();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// The panel closes before the listener runs; with no listener a click does nothing.
		if(item instanceof SendPlugin && mOnEditListener != null){
			hideAllPullUpView(true);
			mOnEditListener.onSendPlugin((SendPlugin)item);
		}
	}
	
	public void addPullUpView(View v){
		// Duplicates are skipped, so each view is hidden once per loop.
		if(!mPullUpViews.contains(v)){
			mPullUpViews.add(v);
		}
	}
	
	public boolean isPullUpViewVisible(View v){
		return v.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Shows the view and hides the other pull-up views and the keyboard.
	 */
	public void showPullUpview(View v){
		// Only one pull-up view shows at a time.
		for(View other : mPullUpViews){
			if(other != v){
				other.setVisibility(View.GONE);
			}
		}
		hideInputMethod();
		v.setVisibility(View.VISIBLE);
	}
	
	public void hidePullUpView(View v,boolean anim){
		v.setVisibility(View.GONE);
	}
	
	public void hideAllPullUpView(boolean anim){
		for(View v : mPullUpViews){
			hidePullUpView(v, anim);
		}
	}
	
	public void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public void showInputMethod(){
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null && mEditText != null){
			mEditText.requestFocus();
			imm.showSoftInput(mEditText, 0);
		}
	}

	@Override
	public boolean onRecordCheck() {
		// Always lets recording start.
		return true;
	}

	@Override
	public void onRecordStarted() {
	}

	@Override
	public void onRecordEnded(String strRecordPath) {
		if(mOnEditListener != null){
			// Only a clip the helper judged long enough and not cancelled reaches here.
			mOnEditListener.onSendVoice(strRecordPath);
		}
	}

	@Override
	public void onRecordFailed() {
	}
}
