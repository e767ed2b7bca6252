/*
 * Adds follow-up support to alarm items through plugin hooks. The per-item button stores the item
 * in its view tag, and onClick opens the fill screen with the item's id as "pid" and the item
 * itself as "related_event". onAddFieldsItem turns a fill screen that has a pid into a follow form
 * and registers FollowFillActivityPlugin. That plugin adds pid and a JSON summary of the related
 * item to the request. onCreateTab builds the detail screen's follow tab and registers
 * DetailActivityPlugin, which keeps the tab's count and rows current.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.AddFieldsItemFunPlugin;
import com.garbenor.waiqing.function.AddFilterFunPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.ChooseFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.MultiItemChooseFieldsItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.tab.SimpleEventTabLoader;
import com.garbenor.waiqing.ui.a.tab.TabLoadActivityPlugin;
import com.garbenor.waiqing.ui.task.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AlarmType1Plugin implements JQControlBtnPlugin,View.OnClickListener,
		JQDetailTabPlugin,AddFieldsItemFunPlugin,AddFilterFunPlugin,JQNearbyDescPlugin{
	
	/**
	 * Request path of the follow tab, also used as its tab id by setTextById and setNeedRefresh,
	 * so all these uses must match.
	 */
	static String DetailTabFollowId = "/alarm/index/followList";

	/**
	 * Each bind stores the item in the view tag, which onClick reads back to know which item was
	 * tapped.
	 */
	@Override
	public JQControlBtnBuilder onCreateControlBtn() {
		return new JQControlBtnBuilder(R.drawable.gen_add_track_photo,
				WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_follow)){
			@Override
			public void updateItem(View view, JingQing item) {
				view.setTag(item);
			}
		}.SetClickListener(this);
	}

	/**
	 * pid marks the new record as a follow of this item; related_event carries the serialized item
	 * for FollowFillActivityPlugin.
	 */
	@Override
	public void onClick(View v) {
		JingQing jq = (JingQing) v.getTag();
		Bundle b = new Bundle();
		b.putString("pid", jq.getId());
		b.putSerializable("related_event", jq);
		SystemUtils.launchActivity((Activity) v.getContext(), JingQingFillActivity.class, b);
	}

	/**
	 * One adapter is shared: the tab loader fills it from the request with alarm_id set to id, and
	 * DetailActivityPlugin flags deleted rows in it.
	 */
	@Override
	public TabLoadActivityPlugin.TabLoader onCreateTab(String id, BaseActivity activity) {
		JQAdapter adapter = new JQAdapter(activity, true, true)
				.setIsFollow(true).setIsShowAllParticipants(false);
		activity.registerPlugin(new DetailActivityPlugin(id, adapter));
		return new SimpleEventTabLoader(DetailTabFollowId)
				.addHttpValue("alarm_id", id).setSetAdapter(adapter);
	}
	
	static class DetailActivityPlugin extends ActivityPlugin<JingQingDetailActivity> implements OnItemClickPlugin,
			BaseActivity.ActivityEventHandler,DetailActivity.UpdateUIActivityPlugin<JingQing>{
		private String mId;
		private JQAdapter mFollowAdapter;
		
		public DetailActivityPlugin(String id,JQAdapter followAdapter) {
			mId = id;
			mFollowAdapter = followAdapter;
		}
		
		/**
		 * On a follow event the detail item is updated through the screen's main adapter, then the
		 * tab title is refreshed and the follow tab is marked to reload so the new row appears.
		 */
		@Override
		protected void onAttachActivity(JingQingDetailActivity activity) {
			super.onAttachActivity(activity);
			activity.registerActivityEventHandlerEx("/alarm/index/del", this);
			activity.registerActivityEventHandlerEx("/alarm/index/alt", new AddFollowRefreshActivityEventHandler(mActivity.getJQAdapter()){
				@Override
				protected void onRefresh(JingQing item, Event event) {
					super.onRefresh(item, event);
					updateFollowTab(item);
					((JingQingDetailActivity)mActivity).getTabLoadActivityPlugin().
							setNeedRefresh(DetailTabFollowId);
				}
			});
		}
		
		/**
		 * The title is the record label, a space and follow_num, e.g. a count of 3 gives "<label>
		 * 3".
		 */
		@SuppressWarnings("unchecked")
		public void updateFollowTab(JingQing jq){
			mActivity.getTabAdapter().setTextById(DetailTabFollowId,
					new StringBuilder(String.valueOf(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_recode))).append(" ").append(jq.follow_num).toString());
		}

		/**
		 * On a successful delete the String parameter is the deleted id. Deleting this screen's
		 * own item closes the screen, while a deleted follow row is flagged is_del and redrawn,
		 * not removed.
		 */
		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			if(event.isEventCode("/alarm/index/del") && event.isSuccess()){
				String id = (String) event.findParam(String.class);
				if(mId.equals(id)){
					mActivity.finish();
				}else{
					JingQing item = mFollowAdapter.getItemById(id);
					if(item != null){
						item.is_del = true;
						mFollowAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		/**
		 * Opens a follow row's own detail screen, skipping the current item, non-follow rows and
		 * deleted rows; it returns true only when it launched one.
		 */
		@Override
		public boolean onItemClicked(AdapterView<?> adapter, Object item,
				View view) {
			if(item instanceof JingQing){
				JingQing jq = (JingQing) item;
				if(!jq.getId().equals(mId) && jq.isFollow() && !jq.is_del){
					SystemUtils.launchActivity(mActivity, JingQingDetailActivity.class, 
							WUtils.buildDetailBundle(jq));
					return true;
				}
			}
			return false;
		}

		@Override
		public void onUpdateUI(JingQing item) {
			updateFollowTab(item);
		}
		
	}

	/**
	 * Appends a comma and the formatted loss count taken from "loss_num".
	 */
	@Override
	public void onAddNearbyDesc(BaseActivity activity, SpannableStringBuilder ssb,
			JSONObject jsonItem) {
		ssb.append(",").append(activity.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_nearby_loss,
				WUtils.safeGetInt(jsonItem, "loss_num")));
	}

	/**
	 * Outside the news screen, inserts the follow and status filters at indexes 2 and 3, so the
	 * list must already hold at least two items.
	 */
	@Override
	public void onAddFilterItems(BaseActivity activity, List<FilterItem> outFilterItem) {
		if(!(activity instanceof JingQingNewsActivity)){
			outFilterItem.add(2,new MultiItemFilterItem("is_have_follow", com.garbenor.waiqing_xunfang.R.string.xunfang_jq_is_has_follow)
				.addInfoItem("1", com.garbenor.waiqing_xunfang.R.string.xunfang_jq_no_follow)
				.addInfoItem("2", com.garbenor.waiqing_xunfang.R.string.xunfang_jq_has_follow)
			);
			outFilterItem.add(3, new MultiItemFilterItem("status", com.garbenor.waiqing_core.R.string.status)
				.addInfoItem("1", com.garbenor.waiqing_xunfang.R.string.xunfang_resolved)
				.addInfoItem("2", com.garbenor.waiqing_xunfang.R.string.xunfang_jq_status_loos));
		}
	}

	/**
	 * Fill screens only: pid comes from the draft or modify data when present, else from the
	 * intent extra set by onClick.
	 */
	@Override
	public void onAddFieldsItem(FieldsBaseActivity activity) {
		if(activity instanceof FillActivity){
			FillActivity fa = (FillActivity) activity;
			BaseItem bi = (BaseItem) fa.getModifyDataOrDraft();
			String pid;
			if(bi == null){
				pid = fa.getIntent().getStringExtra("pid");
			}else{
				pid = bi.mPropertys.getStringValue("pid");
			}
			fa.addIgoneDraftId("status");
			// Without pid this is a plain record with status fixed to "2". With pid it is a
			// follow, which gets FollowFillActivityPlugin and a choice of "2" or "1", with
			// DataContext "1" and empty default "0".
			if(TextUtils.isEmpty(pid)){
				new ChooseFieldsItem("status",com.garbenor.waiqing_xunfang.R.string.xunfang_jq_loss)
				.setChooseValue("2").setSimpleValuesDataContextCreator()
				.setSimpleHttpValueProvider().addToBuild(activity);
			}else{
				fa.registerPlugin(new FollowFillActivityPlugin(pid));
				new MultiItemChooseFieldsItem("status")
				.addChooseItem("2", com.garbenor.waiqing_xunfang.R.string.xunfang_jq_loss)
				.addChooseItem("1", com.garbenor.waiqing_xunfang.R.string.xunfang_resolved)
				.setSimpleValuesDataContextCreator().setDataContext(new DataContext("1"))
				.setHttpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("status")
				.setEmptyDefaultValue("0")).addToBuild(fa);
			}
		}
	}
	
	private static class FollowFillActivityPlugin extends ActivityPlugin<FillActivity>
		implements HttpParamActivityPlugin,FillActivity.SetModifyOrDraftDataPlugin{
		
		String mPid;
		JingQing mRelatedEvent;
		
		public FollowFillActivityPlugin(String pid) {
			mPid = pid;
		}

		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			// Takes the related item from onClick's intent extra; onSetModifyOrDraftData can
			// replace it for saved records.
			mRelatedEvent = (JingQing) mActivity.getIntent().getSerializableExtra("related_event");
			mActivity.getTextViewTitle().setText(
					new StringBuilder(String.valueOf(WUtils.getString(com.garbenor.waiqing.ui.daka.R.string.add)))
					.append(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_follow)).toString());
		}
		
		/**
		 * A parse failure is only logged, leaving the previous related item in place.
		 */
		@Override
		public void onSetModifyOrDraftData(BaseItem item) {
			try {
				JSONObject jo = item.mPropertys.getJSONObject("related_event");
				if(jo != null){
					mRelatedEvent = JsonParseUtils.buildObject(JingQing.class, jo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * pid is always sent. related_event is a JSON string of the item's id, uid, name, phone,
		 * time, content, pics and voice, and it is omitted when no item is known or when building
		 * the JSON fails.
		 */
		@Override
		public void onAddHttpParam(HashMap<String, String> outParams) {
			outParams.put("pid", mPid);
			if(mRelatedEvent != null){
				JSONObject jo = new JSONObject();
				try {
					jo.put("alarm_id", mRelatedEvent.getId());
					jo.put("uid", mRelatedEvent.uid);
					jo.put("name", mRelatedEvent.name);
					jo.put("phone", mRelatedEvent.phone);
					jo.put("time", mRelatedEvent.time);
					jo.put("content", mRelatedEvent.content);
					jo.put("pics",mRelatedEvent.mPropertys.getStringValue("pics"));
					jo.put("voice",mRelatedEvent.mPropertys.getStringValue("voice"));
					outParams.put("related_event", jo.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

}
