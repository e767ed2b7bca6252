/*
 * Drives the action bar under each alarm entry: the like, reply, order and more buttons, plus
 * buttons supplied by plugins. setView binds an entry to a row view, building a ViewHolder once
 * per view and caching it in the view's tag. onClick then dispatches on the clicked button's id or
 * on an attached builder. The constructor registers a like runner and a delete runner keyed on
 * alarm_id with the shared event manager, and clicks reach them through the activity's pushEvent.
 * The "more" menu stores its entry in mTag so onMenuClicked can act on it after the dialog
 * returns, and an optional interrupt can replace icons, colors and plugin button views.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.SerializableLatLng;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.comment.CommentEditActivityPlugin;
import com.garbenor.waiqing.ui.task.TaskUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.ui.xftask.EditAndVoiceFieldsItemWithAutoLocation;
import com.garbenor.waiqing_xunfang.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class JQController implements View.OnClickListener,OnMenuClickListener{
	
	/**
	 * Menu ids that onMenuClicked matches on: 1 and 2 are offered only for entries from other
	 * users, 4 only when the entry allows deletion.
	 */
	final int MENU_1 = 1;
	final int MENU_2 = 2;
	final int MENU_3 = 3;
	final int MENU_4 = 4;
	
	BaseActivity mActivity;
	/**
	 * Entry whose "more" menu was opened last; onMenuClicked and the delete confirmation both read
	 * it later, so opening another menu first changes which entry they act on.
	 */
	JingQing mTag;
	boolean mIsDetail;
	private JQControllerUIUpdateInterrupt interruptUpdateUi;
	/**
	 * True puts icons above the text, false puts them to the left; plugin button views read it
	 * only when getViewHolder first builds them.
	 */
	private boolean virtical;
	public JingQingNewsMorePlugin plugin;
    /**
     * Posts the alarm id, then updates the JingQing passed in the event in place from the
     * response's is_like. It adds or removes the local user in like_list, so the list carries the
     * new state when the row is rebound; List.remove matches by equals, so removal depends on how
     * LikeUser compares.
     */
    private static class DoLikeRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JingQing JQ = event.findParam(JingQing.class);
			RequestParams params = new RequestParams();
			params.add("alarm_id", JQ.getId());
			JSONObject jo = doPost(event, "/alarm/index/like", params);
			JQ.is_like = jo.optBoolean("is_like");
			String uid = IMKernel.getLocalUser();
			if(JQ.is_like){
				JQ.like_list.add(new JingQing.LikeUser(uid, VCardProvider.getInstance().getCacheName(uid)));
			}else{
				JQ.like_list.remove(new JingQing.LikeUser(uid, VCardProvider.getInstance().getCacheName(uid)));
			}
			// The count is taken from the list size rather than adjusted by one, so it always
			// matches the list after the toggle.
			JQ.like_num = JQ.like_list.size();
			event.setSuccess(true);
		}
    	
    }
    
    public void setIconVirticalLayout(boolean virtical){
    	this.virtical = virtical;
	}
    
    public void setInterruptUpdateUi(JQControllerUIUpdateInterrupt interrupt){
    	this.interruptUpdateUi = interrupt;
	}
    
	/**
	 * Each new controller registers both runners again on the singleton event manager.
	 */
	public JQController(BaseActivity activity,boolean bDetail) {
		super();
		mActivity = activity;
		mIsDetail = bDetail;
		AndroidEventManager.getInstance().registerEventRunner("/alarm/index/del", 
				new SimpleDeleteRunner("/alarm/index/del").setDeleteIdHttpKey("alarm_id"));
		AndroidEventManager.getInstance().registerEventRunner("/alarm/index/like", new DoLikeRunner());
	}
	
	public void setView(View v,JingQing jq){
		v.setVisibility(View.VISIBLE);
		ViewHolder holder = getViewHolder(v, jq);
		if(jq.is_like){
			holder.tvLike.setText(R.string.xunfang_jq_undolike);
		}else{
			holder.tvLike.setText(R.string.xunfang_jq_dolike);
		}
		
		if(virtical){
			holder.mTvReply.setCompoundDrawablesWithIntrinsicBounds(0, interruptGectIcon(R.drawable.gen_icon_bubble_gray), 0, 0);
		}else{
			holder.mTvReply.setCompoundDrawablesWithIntrinsicBounds(interruptGectIcon(R.drawable.gen_icon_bubble_gray), 0, 0, 0);
		}
		holder.mTvReply.setText(R.string.xunfang_jq_reply);
		for(JQControlBtnBuilder b:holder.mBuilders){
			b.updateItem(b.mView, jq);
		}
		
		// Reset to VISIBLE first because a reused view may still be GONE from an earlier bind.
		holder.mBtnOrder.setVisibility(View.VISIBLE);
		if(TaskUtils.isCanFollow()){
			setTaskBtnNormalStatus(holder);
		}else{
			holder.mBtnOrder.setVisibility(View.GONE);
		}
	}
	
	protected void setTaskBtnNormalStatus(ViewHolder holder){
		if(virtical){
			holder.mTvOrder.setCompoundDrawablesWithIntrinsicBounds(0, interruptGectIcon(R.drawable.gen_icon_order_flag), 0, 0);
		}else{
			holder.mTvOrder.setCompoundDrawablesWithIntrinsicBounds(interruptGectIcon(R.drawable.gen_icon_order_flag), 0, 0, 0);
		}
		SystemUtils.setTextColorResId(holder.mTvOrder, interruptGectColor(com.garbenor.library.R.color.gray));
		holder.mTvOrder.setText(R.string.xunfang_task_give);
	}
	
	/**
	 * Returns the interrupt's replacement only when it is above 0; a result of 0 or less keeps the
	 * given resource id.
	 */
	protected int interruptGectIcon(int icon){
		if(interruptUpdateUi != null){
			int iconRet = interruptUpdateUi.interruptGetIcon(icon);
			if(iconRet > 0){
				return iconRet;
			}
		}
		return icon;
	}
	
	protected int interruptGectColor(int color){
		if(interruptUpdateUi != null){
			int colorRet= interruptUpdateUi.interruptGetColor(color);
			if(colorRet > 0){
				return colorRet;
			}
		}
		return color;
	}
	
	/**
	 * The first call for a view creates its holder and inserts one view for each builder that the
	 * current function's JQControlBtnPlugins return. Later calls reuse the holder from the view
	 * tag. Insertion starts at child index 4, after the fixed children, and each view gets width 0
	 * and weight 1 so the buttons share space equally; for example, two builders land at indexes 4
	 * and 5.
	 */
	protected ViewHolder getViewHolder(View v,JingQing jq){
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder == null){
			holder = new ViewHolder(v);
			int index = 4;
			LinearLayout ll = (LinearLayout) v;
			for(JQControlBtnPlugin p:FunctionManager.getFunIdPlugins(WUtils.getFunId(
					mActivity), JQControlBtnPlugin.class)){
				JQControlBtnBuilder b = p.onCreateControlBtn();
				if(b != null){
					holder.mBuilders.add(b);
					View viewControl;
					// A non-null view from the interrupt is used as is: this listener is not set
					// on it and b.mView is not assigned here.
					if(interruptUpdateUi != null && 
							(viewControl = interruptUpdateUi.interruptUpdateUI(b, this))!= null){
						
					}else{
						viewControl = SystemUtils.inflate(mActivity, R.layout.xunfang_jq_control_view);
						viewControl.setOnClickListener(this);
						b.mView = viewControl;
						TextView tv = (TextView) viewControl.findViewById(R.id.tv);
						tv.setText(b.mName);
						if(virtical){
							tv.setCompoundDrawablesWithIntrinsicBounds(0, b.mIcon, 0, 0);
						}else{
							tv.setCompoundDrawablesWithIntrinsicBounds(b.mIcon, 0, 0, 0);
						}
						// onClick recognizes a builder button by this tag on its R.id.tv child.
						tv.setTag(b);
					}
					ll.addView(viewControl,index++,new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1));
				}
			}
			v.setTag(holder);
		}
		// Runs on every bind so the fixed buttons carry the current entry, not the one bound when
		// the view was created.
		holder.setTag(jq);
		return holder;
	}
	
	/**
	 * A view whose R.id.tv child is tagged with a builder is handed to that builder. Otherwise the
	 * view's own tag decides: a ViewHolder tag is ignored, and a JingQing tag is dispatched by
	 * button id.
	 */
	@Override
	public void onClick(View v){
		View view = v.findViewById(R.id.tv);
		if(view == null || view.getTag() == null|| !(view.getTag() instanceof JQControlBtnBuilder)){
			Object tag = v.getTag();
			if(tag instanceof ViewHolder){
				return ;
			}
			if(tag instanceof JingQing){
				if(plugin != null){
					plugin.hideView();
				}
				int id = v.getId();
				JingQing jq = (JingQing) tag;
				if(id == R.id.btnReply){
					// Every CommentEditActivityPlugin on the activity is asked to start a comment
					// for the entry.
					for(CommentEditActivityPlugin plugin:mActivity.getPlugins(CommentEditActivityPlugin.class)){
						plugin.startEditComment(jq, null);
					}
				}
				else if(id == R.id.btnOrder){
					launchTaskFill(jq);
				}else if(id == R.id.btnMore){
					ArrayList<Menu> menus = new ArrayList<Menu>();
					if(!IMKernel.isLocalUser(jq.uid)){
						menus.add(new Menu(MENU_1, R.string.xunfang_jq_menu_1));
						menus.add(new Menu(MENU_2, R.string.xunfang_jq_menu_2));
					}
					menus.add(new Menu(MENU_3, R.string.xunfang_jq_menu_3));
					if(jq.is_can_del){
						menus.add(new Menu(MENU_4, com.garbenor.waiqing.ui.daka.R.string.delete,
								com.garbenor.waiqing_core.R.style.dialog_menu_cancel));
					}
					MenuFactory.getInstance().showMenu(mActivity.getDialogContext(), menus, this);
					// Stored after the menu is shown; the selection arrives later through
					// onMenuClicked.
					mTag = jq;
				}else if(id == R.id.btnLike){
					mActivity.pushEvent("/alarm/index/like", jq);
				}
			}
		}else{
			JQControlBtnBuilder jqcontrol = (JQControlBtnBuilder)view.getTag();
			jqcontrol.performClick();
			if(plugin != null){
				plugin.hideView();
			}
		}
	}

	/**
	 * Fills a bundle for the task form with function id "21". Location is added only when the
	 * coordinates are effective. Text becomes a DataContext, and a voice clip is attached to it;
	 * an empty DataContext is created when there is voice but no text, and "content" stays null
	 * when there is neither.
	 */
	private void launchTaskFill(JingQing jq){
		Bundle b = new Bundle();
		b.putBoolean("eventquote", true);
		if(WUtils.isLocationEffective(jq.lat, jq.lng)){
			SerializableLatLng latlng = new SerializableLatLng(jq.lat,jq.lng);
			latlng.location = jq.location;
			b.putSerializable("location", latlng);
		}
		// Copies the picture list into a new ArrayList so the bundle does not hold the entry's own
		// list.
		b.putSerializable("pics", new ArrayList<String>(jq.pics));					
		b.putSerializable("level", new DataContext(jq.level_id, jq.level_name));
		b.putSerializable("type", new DataContext(jq.type_id, jq.type_name));
		DataContext dc = null;
		if(!TextUtils.isEmpty(jq.content)){
			dc = new DataContext(jq.content, jq.content);
		}
		if(jq.voice != null){
			if(dc == null){
				dc = new DataContext("");
			}
			dc.object = new EditAndVoiceFieldsItemWithAutoLocation.VoiceInfoWithLocation(jq.voice.url, jq.voice.time);
		}
		b.putSerializable("content", dc);
		FunUtils.launchFillActivity(mActivity, "21", b);
	}
	
	@Override
	public void onMenuClicked(Dialog dialog,Menu menu){
		if(mTag != null){
			int id = menu.getId();
			if(id == MENU_1){
				ActivityType.launchChatActivity(mActivity, 1, mTag.uid, mTag.name);
			}else if(id == MENU_2){
				SystemUtils.callPhone(mActivity,mTag.phone+"");
			}else if(id == MENU_3){
				XMessage xm = mTag.toMessage();
				Bundle b = new Bundle();
				b.putString("title", WUtils.getString(R.string.xunfang_jq_menu_3));
				b.putString("dialog_msg", WUtils.getString(R.string.xunfang_jq_share_dialog_msg));
				ActivityType.launchForwardMessageActivity(mActivity, xm, b);
			}else if(id == MENU_4){
				mActivity.showYesNoDialog(R.string.xunfang_jq_delete_yn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							// The id is read from mTag when the user confirms, not when the dialog
							// opened.
							mActivity.pushEvent("/alarm/index/del", mTag.getId());
						}
					}
				});
			}
		}
	}
	
	/**
	 * Holds the fixed buttons, all wired to this controller, and the builders added for this view
	 * so setView can refresh them. setTag mirrors the bound entry onto each fixed button for
	 * onClick.
	 */
	protected class ViewHolder{
		@ViewInject(id=R.id.btnReply)
		View mBtnRelpy;
		@ViewInject(id=R.id.btnOrder)
		View mBtnOrder;
		@ViewInject(id=R.id.btnMore)
		View mBtnMore;
		@ViewInject(id=R.id.btnLike)
		View mBtnLike;
		@ViewInject(id=R.id.tvOrder)
		TextView mTvOrder;
		
		@ViewInject(id=R.id.tvLike)
		TextView tvLike;
		@ViewInject(id=com.garbenor.waiqing.ui.daka.R.id.tvReply)
		TextView mTvReply;
		
		Object Tag;
		
		List<JQControlBtnBuilder> mBuilders = new ArrayList<JQControlBtnBuilder>();
		
		public ViewHolder(View v){
			FinalActivity.initInjectedView(this, v);
			mBtnOrder.setOnClickListener(JQController.this);
			mBtnMore.setOnClickListener(JQController.this);
			mBtnRelpy.setOnClickListener(JQController.this);
			mBtnLike.setOnClickListener(JQController.this);
		}
		
		
		public void setTag(Object tag){
			mBtnRelpy.setTag(tag);
			mBtnOrder.setTag(tag);
			mBtnMore.setTag(tag);
			mBtnLike.setTag(tag);
			Tag = tag;
		}
		
		public Object getTag(){
			return Tag;
		}
	}
	
	/**
	 * interruptUpdateUI returns a view to replace a builder's default view, or null to keep it.
	 * The icon and color methods return a value above 0 to override the resource.
	 */
	public interface JQControllerUIUpdateInterrupt{
		public View interruptUpdateUI(JQControlBtnBuilder builder,JQController jq);
		public int interruptGetIcon(int iconId);
		public int interruptGetColor(int colorId);
	}
}
