/*
 * A multi-level picker for alarm types, loaded through "/alarm/index/typeList". Without a
 * "root_id" extra it browses from the top and retitles itself by depth; with one it starts at that
 * id and treats every level as a root. Single-choice mode returns a tapped leaf in the "result"
 * extra. Multi-choice mode hides the horizontal list, replaces the stock choose-button plugins
 * with one that shows the count on OK, and, when started from the top, uses a custom row adapter.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.activity.ChooseBtnActivityPlugin;
import com.garbenor.waiqing.activity.MultiChooseUserAdapter;
import com.garbenor.waiqing.adapter.BaseUserAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_xunfang.R;

import java.util.Collection;

import net.tsz.afinal.annotation.view.ViewInject;

public class JQChooseTypeActivity extends BaseUserMultiLevelActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered under the same code that onGetExcuteEventCode returns, so requests for that
		// code are handled by GetRunner.
		mEventManager.registerEventRunner("/alarm/index/typeList", new GetRunner());
		
		setNoResultTextId(R.string.xunfang_type_noresult);
		
		if(WUtils.isChoose(this)){
			handleInputData();
		}
		if(isMultiChoose()){
			mHListView.setVisibility(View.GONE);
			// Every existing ChooseBtnActivityPlugin is removed first, so the replacement
			// registered below is the only one of these bound to mBtnOK.
			Collection<ChooseBtnActivityPlugin> plugin = getPlugins(ChooseBtnActivityPlugin.class);
			if(plugin != null){
				for (ChooseBtnActivityPlugin p : plugin) {
					
					removePlugin(p);
					
				}
			}
			registerPlugin(new JQChosseTypeChooseBtnActivityPlugin<>(mBtnOK));
		}
	}
	@Override
	public Event pushEvent(String eventCode, Object... params) {
		Event event = null;
		if(!isFromRootRequst()){
			// With a "root_id" extra, the first parameter of every pushed event is overwritten.
			// Callers must pass at least one parameter. For example, with root_id "12",
			// pushEvent(code, "5") sends "12".
			params[0] = getIntent().getStringExtra("root_id");
			event = super.pushEvent(eventCode, params);
		}else{
			event = super.pushEvent(eventCode, params);
		}
		return event;
	}
	
	@Override
	protected void onLevelCountChanged() {
		super.onLevelCountChanged();
		
		// The title changes only when started from the top. Deeper than one level shows the
		// small-type heading; a single level shows the big-type heading.
		if (isFromRootRequst()) {
			if(mLevelInfos.size() > 1){
				mTextViewTitle.setText(R.string.xunfang_selecttype_small);
			}else{
				mTextViewTitle.setText(R.string.xunfang_selecttype_big);
			}
		}
		
	}
	
	@Override
	public boolean isRootLevel(String departId) {
		// When a "root_id" is given, any id counts as a root level.
		return !isFromRootRequst() ? true : super.isRootLevel(departId);
	}
	
	protected boolean isFromRootRequst(){
		// The mode depends only on whether the intent lacks the "root_id" extra.
		return !getIntent().hasExtra("root_id");
	}
	
	@Override
	public Class<?> getItemClass() {
		return JQType.class;
	}
	
	@Override
	protected String onGetExcuteEventCode() {
		return "/alarm/index/typeList";
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		BaseUserAdapter adapter = null;
		// The custom adapter is used only for multi-choice from the top. Both branches hide
		// avatars.
		if (isMultiChoose() && isFromRootRequst() ) {
			adapter = new JQChosseTypeMultiChooseUserAdapter(this);
		}else{
			adapter = super.onCreateUserAdapter();
		}
		adapter.setShowAvatar(false);
		return adapter;
	}
	
	@Override
	protected void onOKBtnClick(View v) {
		buildResultDatasAndFinish(false);
	}
	
	@Override
	protected void onItemClicked(BaseUserAdapter adapter, BaseUser user) {
		if(isMultiChoose()){
			super.onItemClicked(adapter, user);
		}else{
			// In single-choice mode, a type with children (have_child) is opened as the next
			// level. A leaf ends the activity with a DataContext holding its id, level name and
			// the item itself.
			if(user.isDept()){
				super.onItemClicked(adapter, user);
			}else{
				Intent data = new Intent();
				DataContext result = new DataContext(user.getId(), user.getLevelName());
				result.object = user;
				data.putExtra("result", result);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}
	
	
	/**
	 * Sends the level being opened under the "type_id" request key.
	 */
	private static class GetRunner extends SimpleMultiLevelHttpRunner{
		public GetRunner() {
			super("/alarm/index/typeList", JQType.class);
			setDepartIdHttpKey("type_id");
		}
	}
	
	private class JQChosseTypeMultiChooseUserAdapter extends MultiChooseUserAdapter{
		
		private BaseUserMultiLevelActivity activity;

		public JQChosseTypeMultiChooseUserAdapter(BaseUserMultiLevelActivity activity) {
			super(activity);
			this.activity = activity;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChosseTypeViewHolder holder = null;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), getLayoutResId());
				holder = new ChosseTypeViewHolder(convertView);
				convertView.setTag(holder);
				onSetViewHolder(holder, convertView);
				holder.mViewForClick.setOnClickListener(activity);
			}else{
				holder = (ChosseTypeViewHolder)convertView.getTag();
			}
			BaseUser user = (BaseUser)getItem(position);
			onUpdateView(convertView, holder, user);
			return convertView;
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.xunfang_adapter_baseuser;
		}
		
		@Override
		protected void onUpdateView(View convertView, ViewHolder holder, BaseUser user) {
			// The avatar is always hidden, and the info line is shown only when the type has
			// non-empty info.
			holder.mImageViewAvatar.setVisibility(View.GONE);
			holder.mTextViewName.setText(user.getName());
	        if(TextUtils.isEmpty(user.getInfo())){
	        	holder.mTextViewInfo.setVisibility(View.GONE);
	        }else{
	        	holder.mTextViewInfo.setVisibility(View.VISIBLE);
	        	holder.mTextViewInfo.setText(user.getInfo());
	        }
	        // Both click views are tagged with the type, so a click can recover which row was hit.
	        // Types with children also show a gray arrow in the check image.
	        if(mShowUser){
	        	holder.mViewForClick.setTag(user);
	        	((ChosseTypeViewHolder)holder).clickview.setTag(user);
	        	holder.mViewForClick.setVisibility(View.VISIBLE);
	        	((ChosseTypeViewHolder)holder).clickview.setVisibility(View.VISIBLE);
	        	setImageCheckByChoose((ImageView)holder.mViewForClick, user);
	        	if(user.isDept()){
	        		holder.mImageViewCheck.setVisibility(View.VISIBLE);
	        		holder.mImageViewCheck.setImageResource(com.garbenor.waiqing.ui.daka.R.drawable.gen_arrow_gray);
	        	}else{
	        		holder.mImageViewCheck.setVisibility(View.GONE);
	        	}
	        	
	        }else{
	        	holder.mViewForClick.setVisibility(View.GONE);
	        	((ChosseTypeViewHolder)holder).clickview.setVisibility(View.GONE);
	        	holder.mImageViewCheck.setVisibility(View.GONE);
	        }
	        // A selected row gets white text and a highlighted background. Other rows have their
	        // normal colours reset, because recycled views keep the old ones.
	        if(isSelected(user)){
	        	SystemUtils.setTextColorResId(holder.mTextViewName, com.garbenor.waiqing.ui.daka.R.color.white);
	        	convertView.setBackgroundResource(com.garbenor.waiqing.ui.daka.R.drawable.gen_organization_s);
	        }else{
	        	SystemUtils.setTextColorResId(holder.mTextViewName, com.garbenor.library.R.color.normal_black);
	        	convertView.setBackgroundResource(com.garbenor.library.R.drawable.selector_list_item_bg);
	        }
		}
		
	}
	
	/**
	 * Binds its views directly by id. The name and click views use this module's R; the others use
	 * the shared daka R.
	 */
	private static class ChosseTypeViewHolder extends BaseUserAdapter.ViewHolder {
		@ViewInject(idString = "clickview")
		public View clickview; 
		public ChosseTypeViewHolder(View view) {
			mImageViewAvatar = (RoundAngleImageView)view.findViewById(com.garbenor.waiqing.ui.daka.R.id.ivAvatar);
			mTextViewName = (TextView)view.findViewById(R.id.tvName);
			mTextViewInfo = (TextView)view.findViewById(com.garbenor.waiqing.ui.daka.R.id.tvInfo);
			mImageViewCheck = (ImageView)view.findViewById(com.garbenor.waiqing.ui.daka.R.id.ivCheck);
			mViewForClick = view.findViewById(com.garbenor.waiqing.ui.daka.R.id.viewForClick);
			mViewInfo = view.findViewById(com.garbenor.waiqing.ui.daka.R.id.viewInfo);
			clickview = view.findViewById(R.id.clickview);
		}
		
	}
	
	private class JQChosseTypeChooseBtnActivityPlugin<T> extends ActivityPlugin<BaseActivity> implements ChooseActivityPlugin.ChooseChangePlugin<T>{
		
		private TextView mBtn;
		
		public JQChosseTypeChooseBtnActivityPlugin(TextView btn) {
			mBtn = btn;
		}
		
		@Override
		public void onChooseChanged(ChooseActivityPlugin<T> ap) {
			updateOKBtn(ap);
		}
		
		protected void updateOKBtn(ChooseActivityPlugin<T> ap){
			if(mBtn != null){
				// With, say, 3 chosen, the button reads the OK text followed by "(3)". It is
				// disabled at zero unless "can_choose_empty" is true, in which case its enabled
				// state is left untouched.
				int count = ap.getChooseCount();
				if(!mActivity.getIntent().getBooleanExtra("can_choose_empty", false)){
					WUtils.setViewEnable(mBtn, count > 0);
				}
				mBtn.setText(WUtils.getString(com.garbenor.waiqing.ui.task.R.string.ok)+"("+count+")");
			}
		}
		
	}
	
	@JsonImplementation(idJsonKey = "id,uid")
	public static class JQType extends BaseUser{

		private static final long serialVersionUID = 1L;
		public JQType(String id) {
			super(id);
		}
		public boolean is_choose;
		public boolean have_child;
		
		/**
		 * having a child decides whether a tap opens a deeper level or returns the type.
		 */
		@Override
		public boolean isDept() {
			return have_child;
		}
		
		/**
		 * hashCode and equals use only the id, so two instances with the same id match whatever
		 * their other fields. equals also accepts instances of subclasses of this object's runtime
		 * class.
		 */
		@Override
		public int hashCode() {
			return getId().hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			return (o == this) || (o != null && getClass().isInstance(o)
					&& getId().equals(((BaseUser)o).getId()));
		}
	}

}
