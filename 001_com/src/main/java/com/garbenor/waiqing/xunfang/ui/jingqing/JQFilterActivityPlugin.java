/*
 * Adds a filter panel to a pull-to-refresh list screen and holds back the first pull-down until
 * the filter config has loaded. The first pull-down is redirected to push the config event, and
 * onEventRunEnd builds the type, level and status groups from its result. It then commits those
 * groups, fills the adapter and only then runs the wrapped pull-down listener, so the list loads
 * with filters in place. Two copies of the selection are kept: the pending one in the adapter rows
 * and newcurrentdata, and the committed one in mMapOldFilterIds, oldTypeItems, oldcurrentdata and
 * each type group's mCommittedItems. OK copies pending into committed and refreshes every
 * RefreshActivityPlugin, while reopening the panel throws pending changes away by restoring the
 * committed copy. Type choices are edited in JQChooseTypeActivity and come back through request
 * code 101.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.liangfeizc.flowlayout.FlowLayout;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.SetBaseAdapter.ItemObserver;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullDownToRefreshPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin.PullToRefreshListener;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventListener;
import com.garbenor.core.NameObject;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper.EditCallback;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper.OnDelListener;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.http.HttpCacheProtocol;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.RefreshActivityPlugin;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.DialogFactory;
import com.garbenor.waiqing.xunfang.ui.jingqing.JQChooseTypeActivity.JQType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * Acts as click dispatcher, adapter observer, event listener and pull-down wrapper for the same
 * activity, so one instance owns all filter state for that screen.
 */
public class JQFilterActivityPlugin extends ActivityPlugin<PullToRefreshActivity>
							implements OnClickListener , OnEventListener , ItemObserver , PullToRefreshListener , PullDownToRefreshPlugin{
	
	/**
	 * One row per filter group; this plugin is registered as its item observer so the panel's
	 * empty state follows the row count.
	 */
	private SetBaseAdapter<MultiItemFilterItem> mAdapter;
	/**
	 * Built lazily on the first title-button click and kept afterwards, only hidden and shown; it
	 * stays null until then, which is why most methods check it.
	 */
	private View mViewLookRange;
	/**
	 * Becomes true once, on the first successful config event; later config events are ignored and
	 * pull-downs are passed straight through.
	 */
	private boolean mConfigGetted;
	/**
	 * The real pull-down listener, run once the config has loaded.
	 */
	private PullToRefreshListener mWrapPullToRefreshListener;
	
	/**
	 * Committed comma-joined checked ids per non-type group id, with the id string in the name
	 * slot of NameObject and null when nothing was checked; setChooseIds reads it to undo
	 * uncommitted toggles.
	 */
	private HashMap<String, NameObject> mMapOldFilterIds = new HashMap<String, NameObject>();
	/**
	 * Committed rows of the type group, copied back into that group each time the panel is
	 * reopened.
	 */
	private List<InfoItem> oldTypeItems = new ArrayList<InfoItem>();
	/**
	 * Committed type selection as the list of JQType that the chooser understands.
	 */
	private DataContext oldcurrentdata;
	/**
	 * Pending type selection: sent to the chooser, replaced by its result, and copied into
	 * oldcurrentdata only on OK.
	 */
	private DataContext newcurrentdata;
	/**
	 * Order matters: the adapter and its observer exist before any click can build the panel, and
	 * the config event runner is registered before the first pull-down can push that event.
	 */
	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		
		mAdapter = new FilterGroupAdapter();
		mAdapter.registerItemObserver(this);
		
		View v = activity.addImageButtonInTitleRight(R.drawable.nav_btn_more);
		v.setOnClickListener(this);
		
		AndroidEventManager.getInstance().registerEventRunner("/alarm/index/getConfig", 
				new GetConfigListRunner());
	}
	
	/**
	 * While the panel is visible, back hides it and consumes the press instead of leaving the
	 * screen.
	 */
	@Override
	public boolean onBackPressed() {
		if(mViewLookRange != null && mViewLookRange.getVisibility() == View.VISIBLE){
			hideFilterView();
			return true;
		}
		return super.onBackPressed();
	}
	/**
	 * With a selection, the help button is hidden and the tip turns orange-red with the "chosen"
	 * text; without one, help shows again and the tip is near-black with the prompt text. Does
	 * nothing before the panel exists.
	 */
	protected void changeTip(BooleanValue haschoose){
		if(mViewLookRange != null){
			if(haschoose.isValue()){
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.btnHelp).setVisibility(View.GONE);
				TextView tvlooktip = (TextView) mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.tvlooktip);
				tvlooktip.setTextColor(0xffe36043);
				tvlooktip.setText(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_choose_lookranged);
			}else{
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.btnHelp).setVisibility(View.VISIBLE);
				TextView tvlooktip = (TextView) mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.tvlooktip);
				tvlooktip.setTextColor(0xff1b1b1b);
				tvlooktip.setText(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_choose_lookrange);
			}
			
		}
	}
	/**
	 * One handler for the title button, the panel's own controls, and the group title TextViews
	 * that FilterGroupAdapter hooks up for the type group.
	 */
	@Override
	public void onClick(View v) {
		if(v == mActivity.getBaseScreen().getViewTitleRight()){
			// First click: inflate the panel and attach it. When the activity sits inside a parent
			// activity, it goes into the parent's content, pushed down by the title height.
			if(mViewLookRange == null){
				mViewLookRange = SystemUtils.inflate(mActivity, com.garbenor.waiqing_xunfang.R.layout.xunfang_jq_lookrange);
				
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				// Clickable so that touches on blank parts of the panel are consumed and do not
				// reach the list underneath.
				mViewLookRange.setClickable(true);
				lp.gravity = Gravity.TOP;
				if(mActivity.getParent() == null){
					mActivity.addContentView(mViewLookRange, lp);
				}else{
					lp.topMargin = mActivity.getResources().getDimensionPixelSize(com.garbenor.library.R.dimen.title_height);
					mActivity.getParent().addContentView(mViewLookRange, lp);
				}
				
				ListView lv = (ListView) mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.lvFilter);
				lv.setDivider(null);
				lv.setAdapter(mAdapter);
				// Called by hand because config rows may already have arrived before the panel
				// existed, so the empty-state views must be synced now.
				onItemCountChanged(mAdapter);
				
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.btnHelp).setOnClickListener(this);
				mViewLookRange.findViewById(R.id.viewMask).setOnClickListener(this);
				mViewLookRange.findViewById(com.garbenor.waiqing.ui.task.R.id.btnOK).setOnClickListener(this);
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.viewLookNearby).setOnClickListener(this);
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.viewLookRecord).setOnClickListener(this);
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.viewMessage).setOnClickListener(this);
			}else if(mViewLookRange.getVisibility() == View.VISIBLE){
				hideFilterView();
			}else{
				mViewLookRange.setVisibility(View.VISIBLE);
			}
			// Whether the panel was just built or reopened, once config is loaded the rows are
			// reset to the committed choices, dropping toggles made before a dismiss without OK.
			if(mViewLookRange.getVisibility() == View.VISIBLE){
				if(mConfigGetted){
					setChooseIds();
				}
			}
			
		}else if(v.getId() == com.garbenor.waiqing_xunfang.R.id.viewLookNearby){
			Bundle b = new Bundle();
			b.putBoolean(JingQingActivity.Extra_Nearby, true);
			SystemUtils.launchActivity(mActivity, JingQingActivity.class,b);
		}else if(v.getId() == com.garbenor.waiqing_xunfang.R.id.viewLookRecord){
			FunUtils.launchFunctionActivity(mActivity, WUtils.getFunId(mActivity));
		}else if(v.getId() == com.garbenor.waiqing_xunfang.R.id.viewMessage){
			SystemUtils.launchActivity(mActivity, JQNewsCenterActivity.class);
		}else if(v.getId() == com.garbenor.waiqing.ui.task.R.id.btnOK){
			List<MultiItemFilterItem> fis = mAdapter.getAllItem();
			updateMapFilterIds(fis);
			hideFilterView();
			for(RefreshActivityPlugin ap : ((PullToRefreshActivity)mActivity).getPlugins(RefreshActivityPlugin.class)){
				ap.onRefresh();
			}
		}else if(v.getId() == R.id.viewMask){
			hideFilterView();
		}else if(v.getId() == com.garbenor.waiqing_xunfang.R.id.btnHelp){
			DialogFactory.createMessageDialog(mActivity.getDialogContext(), 
					com.garbenor.waiqing_xunfang.R.string.xunfang_jq_choose_help_mssage).show();
		}else if(v.getId() == com.garbenor.waiqing_xunfang.R.id.tvName){
			Bundle b = new Bundle();
			b.putString("id", WUtils.getString(R.string.select)+((TextView)v).getText());
			b.putBoolean("multichoose", true);
			b.putBoolean("choose", true);
			b.putBoolean("departselect", true);
			b.putSerializable("data", newcurrentdata);
			SystemUtils.launchActivityForResult(mActivity, JQChooseTypeActivity.class,b, 101);
		}
		
	}
	
	/**
	 * An empty adapter hides the list and OK button and shows the no-result text; otherwise the
	 * reverse.
	 */
	@Override
	public void onItemCountChanged(SetBaseAdapter<?> adapter) {
		if(mViewLookRange != null){
			if(mAdapter.isEmpty()){
				mViewLookRange.findViewById(com.garbenor.waiqing.ui.task.R.id.btnOK).setVisibility(View.GONE);
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.lvFilter).setVisibility(View.GONE);
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.tvNoResult).setVisibility(View.VISIBLE);	
			}else{
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.tvNoResult).setVisibility(View.GONE);
				mViewLookRange.findViewById(com.garbenor.waiqing_xunfang.R.id.lvFilter).setVisibility(View.VISIBLE);	
				mViewLookRange.findViewById(com.garbenor.waiqing.ui.task.R.id.btnOK).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only hides, keeping the view and all pending row state; must not be called before the panel
	 * has been built.
	 */
	public void hideFilterView(){
		mViewLookRange.setVisibility(View.GONE);
	}
	/**
	 * Until config has loaded, this plugin replaces the real listener so a pull-down fetches
	 * config first; the real listener is stored and run from onEventRunEnd. After that the
	 * listener is returned unchanged.
	 */
	@Override
	public PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> pp, 
			PullToRefreshListener listener) {
		mWrapPullToRefreshListener = listener;
		return mConfigGetted ? listener : this;
	}

	/**
	 * Pushes the config event through the cache-aware HTTP protocol with this plugin passed along;
	 * the result is handled in onEventRunEnd.
	 */
	@Override
	public void onPullDownToRefresh() {
		((PullToRefreshActivity)mActivity).getPullToRefreshPlugin().pushEventWrap(
				"/alarm/index/getConfig", this,HttpCacheProtocol.getInstance());
		
	}

	/**
	 * Pull-up has nothing to do for the config step.
	 */
	@Override
	public void onPullUpToRefresh() {}
	
	/**
	 * Commits the current rows. The type group copies its rows into oldTypeItems and into
	 * mCommittedItems, which feed its request parameters, and commits newcurrentdata. Every other
	 * group joins its checked ids: checked 3 and 7 give "3,7", and nothing checked gives null.
	 * That value becomes the group's filter data and its map entry.
	 */
	protected void updateMapFilterIds(List<MultiItemFilterItem> fis){
		for(MultiItemFilterItem fi : fis){
			if(fi.getId().equals("type")){
				oldTypeItems.clear();
				oldTypeItems.addAll(fi.getInfoItems());
				((JQTypeFilterItem) fi).mCommittedItems.clear();
				((JQTypeFilterItem) fi).mCommittedItems.addAll(fi.getInfoItems());
				oldcurrentdata = newcurrentdata;
				continue;
			}
			StringBuffer sb = new StringBuffer();
			for(InfoItem ii : fi.getInfoItems()){
				if(ii.mIsCheck){
					sb.append(ii.getId()).append(",");
				}
			}
			// Null rather than an empty string when nothing is checked; setChooseIds treats both
			// as "uncheck all".
			String s = null;
			if(sb.length() > 0){
				s = sb.substring(0, sb.length() - 1);
			}
			fi.setCurrentFilterData(new DataContext(s));
			mMapOldFilterIds.put(fi.getId(), new NameObject(fi.getId(), s));
		}
	}
	
	/**
	 * True when the adapter currently holds a group whose id is "type".
	 */
	protected boolean hasShowTypeFilterItem(){
		for(MultiItemFilterItem item : mAdapter.getAllItem()){
			if(item instanceof MultiItemFilterItem){
				if(item.getId().equals("type")){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Acts only on the first successful config event. Return params by index are 0 for levels, 1
	 * for the type tree and 2 for status; the type group is built only when the JSON has
	 * "type_list". Groups are ordered type, level, status.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isEventCode("/alarm/index/getConfig") && event.isSuccess() && !mConfigGetted){
			JSONObject jsonObject = (JSONObject) event.findReturnParam(JSONObject.class);
			mConfigGetted = true;
			List<MultiItemFilterItem> fis = new ArrayList<MultiItemFilterItem>();
			// Shared flag that any builder sets when its group starts with something chosen; it
			// drives the tip at the end.
			BooleanValue haschoose = new BooleanValue();
			MultiItemFilterItem temp ;
			if(jsonObject.has("type_list")){
				temp = buildTypeFilterItem("type", com.garbenor.waiqing_xunfang.R.string.xunfang_jq_type, 
					(List<TypeLevleConfigItem>) event.getReturnParamAtIndex(1),haschoose);
				if(temp != null){
					fis.add(temp);
				}
			}
			temp = buildFilterItem("level", com.garbenor.waiqing_xunfang.R.string.xunfang_jq_level, 
					(List<ConfigItem>) event.getReturnParamAtIndex(0),haschoose);
			if(temp != null){
				fis.add(temp);
			}
			temp = buildFilterItem("status", com.garbenor.waiqing_xunfang.R.string.xunfang_jq_loss_and_follow, 
					(List<ConfigItem>)event.getReturnParamAtIndex(2),haschoose);
			if(temp != null){
				fis.add(temp);
			}
			// Each group is attached to the activity before committing, so the first real refresh
			// can use it.
			for(MultiItemFilterItem fi : fis){
				fi.addListActivityFilter(mActivity);
			}
			// Commit the initial choices, show them, then run the real pull-down so the first list
			// load uses these filters.
			updateMapFilterIds(fis);
			mAdapter.replaceAll(fis);
			mWrapPullToRefreshListener.onPullDownToRefresh();
			changeTip(haschoose);
		}
		
	}
	
	/**
	 * Returns null for a null or empty list, which leaves that group out of the panel; each entry
	 * becomes a row, checked according to is_choose.
	 */
	protected MultiItemFilterItem buildFilterItem(String id,int name,List<ConfigItem> cis,BooleanValue haschoose){
		if(!WUtils.isCollectionEmpty(cis)){
			MultiItemFilterItem item = new JQMultiItemFilterItem(id,name);
			for(ConfigItem in : cis){
				item.addInfoItem(new InfoItem(in.id,in.name).isCheck(in.is_choose));
				if(in.is_choose){
					haschoose.setValue(true);
				}
			}
			return item;
		}
		return null;
	}
	/**
	 * Always returns a group, even an empty one. Each top-level entry becomes one checked row
	 * whose id is getFilterIds and whose extra text is getShowing. A parallel JQType list is built
	 * for the chooser: a parent with children contributes only its children, each linked to a
	 * dept-marked parent, and a parent without children contributes itself as a leaf. Parent A
	 * with a1, a2 plus childless B gives [a1→A, a2→A, B].
	 */
	protected MultiItemFilterItem buildTypeFilterItem(String id,int name,List<TypeLevleConfigItem> cis,BooleanValue haschoose){
		JQTypeFilterItem fi = new JQTypeFilterItem(id,name);
		if(!WUtils.isCollectionEmpty(cis)){
			List<JQType> types = new ArrayList<JQChooseTypeActivity.JQType>();
			JQType type;
			for(TypeLevleConfigItem in : cis){
				InfoItem info = new InfoItem(in.getFilterIds(), in.name).isCheck(true);
				info.mInfo = in.getShowing();
				fi.addInfoItem(info);
				JQType p = new JQType(in.id);
				p.have_child = true;
				p.setIsDept(true);
				p.name = in.name;
				if(in.childs != null && in.childs.size() > 0){
					for(IdAndName idname : in.childs){
						type = new JQType(idname.getId());
						type.have_child = false;
						type.setIsDept(false);
						type.name = idname.getName();
						type.mParent = p;
						types.add(type);
					}
				}else{
					p.have_child = false;
					p.setIsDept(false);
					types.add(p);
				}
			}
			// Committed and pending share this one object at start; a chooser result later
			// replaces newcurrentdata rather than changing it in place.
			oldcurrentdata = new DataContext("type");
			oldcurrentdata.object = (Serializable) types;
			newcurrentdata = oldcurrentdata;
			haschoose.setValue(true);
		}
		return fi;
	}
	/**
	 * Restores the committed state into the rows. The type group gets its committed rows and
	 * selection back, and every other group re-checks ids from mMapOldFilterIds. Then the list is
	 * redrawn and the tip recomputed.
	 */
	protected void setChooseIds(){
		BooleanValue haschoose = new BooleanValue();
		for(MultiItemFilterItem item : mAdapter.getAllItem()){
			if(item instanceof MultiItemFilterItem){
				if(item.getId().equals("type")){
					newcurrentdata = oldcurrentdata;
					item.getInfoItems().clear();
					item.getInfoItems().addAll(oldTypeItems);
					if(oldTypeItems != null && oldTypeItems.size() > 0){
						haschoose.setValue(true);
					}
					continue;
				}
				JQMultiItemFilterItem jaf = (JQMultiItemFilterItem) item;
				NameObject no = mMapOldFilterIds.get(item.getId());
				jaf.setChooseIds(no == null ? null : (String) no.getName(),haschoose);
			}
		}
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		changeTip(haschoose);
		
	}
	
	/**
	 * A chooser result changes only the pending state: newcurrentdata and the type group's rows.
	 * mCommittedItems stays untouched until OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 101 && resultCode == Activity.RESULT_OK){
			newcurrentdata = (DataContext) data.getSerializableExtra("result");
			if(newcurrentdata != null){
				List<JQType> types = (List<JQType>)newcurrentdata.object;
				if(types == null){
					types =  Collections.emptyList();	
				}
				List<TypeLevleConfigItem> cis = new ArrayList<TypeLevleConfigItem>();
				HashMap<String,TypeLevleConfigItem> mapcis = new HashMap<String, TypeLevleConfigItem>();
				TypeLevleConfigItem ci;
				// Groups chosen types by parent id in first-seen order. Items with a parent go
				// under one entry per parent, and a parentless item becomes its own entry, or
				// reuses one with the same id. [a1→A, B, a2→A] gives A{a1,a2} then B{}.
				for(JQType in : types){
					if(in.mParent != null){
						ci = mapcis.get(in.mParent.getId());
						if(ci == null){
							ci = new TypeLevleConfigItem();
							ci.id = in.mParent.getId();
							ci.name = in.mParent.getName();
							cis.add(ci);
							mapcis.put(in.mParent.getId(), ci);
						}
						ci.childs.add(new IdAndName(in.getId(),in.getName()));
					}else{
						ci = mapcis.get(in.getId());
						
						if(ci == null){
							ci = new TypeLevleConfigItem();
							ci.id = in.getId();
							ci.name = in.getName();
							cis.add(ci);
							mapcis.put(in.getId(), ci);
						}
					}
				}
				// Rows are rebuilt the same way buildTypeFilterItem makes them, so ids and info
				// text match the committed form.
				List<MultiItemFilterItem> fis = mAdapter.getAllItem();
				for(MultiItemFilterItem fi :fis){
					if(fi.getId().equals("type")){
						fi.getInfoItems().clear();
						for(TypeLevleConfigItem in : cis){
							InfoItem info = new InfoItem(in.getFilterIds(), in.name).isCheck(true);
							info.mInfo = in.getShowing();
							fi.addInfoItem(info);
						}
						break;
					}
				}
			}
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Two row layouts. Level and status show a title above a FlowLayout of chips. Any other group,
	 * the type group here, shows an arrowed, clickable title over a list of rows and a divider
	 * line.
	 */
	private class FilterGroupAdapter extends SetBaseAdapter<MultiItemFilterItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MultiItemFilterItem fi = (MultiItemFilterItem) getItem(position);
			if(convertView == null){
				LinearLayout ll ;
				ll = new LinearLayout(parent.getContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setPadding(WUtils.dipToPixel(15), 0, WUtils.dipToPixel(8), 0);
				if(fi.getId().equals("level")||
						fi.getId().equals("status")){
					TextView tv = new TextView(parent.getContext());
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					SystemUtils.setTextColorResId(tv, com.garbenor.library.R.color.gray);
					tv.setPadding(0, WUtils.dipToPixel(12), 0, 0);
					tv.setId(com.garbenor.waiqing_xunfang.R.id.tvName);
					ll.addView(tv);
					FlowLayout fl = new FlowLayout(parent.getContext()); 
					fl.setHorizontalSpacing(WUtils.dipToPixel(3));
					fl.setVerticalSpacing(WUtils.dipToPixel(5));
					fl.setId(com.garbenor.waiqing_xunfang.R.id.fl);
					ll.addView(fl);
					FilterInfoItemAdapter adapter = new FilterInfoItemAdapter(); 
					fl.setAdapter(adapter);
					// The child adapter is kept as the container's tag so a recycled row can find
					// and refill it.
					fl.setTag(adapter);
				}else{
					TextView tv = new TextView(parent.getContext());
					tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_icon_arrow, 0);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					SystemUtils.setTextColorResId(tv, com.garbenor.library.R.color.gray);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setId(com.garbenor.waiqing_xunfang.R.id.tvName);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							WUtils.dipToPixel(45));
					lp.rightMargin = WUtils.dipToPixel(9);
					tv.setLayoutParams(lp);
					ll.addView(tv);
					ListView lv = new AutoHightListView(parent.getContext());
					lv.setId(com.garbenor.waiqing_xunfang.R.id.fl);
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							WUtils.dipToPixel(1));
					lp1.rightMargin = WUtils.dipToPixel(6);
					ll.addView(lv, lp1);
					lv.setSelector(new ColorDrawable(0));
					lv.setDividerHeight(0);
					lv.setDivider(new ColorDrawable(0));
					FilterInfoTypeItemAdapter adapte = new FilterInfoTypeItemAdapter();
					lv.setAdapter(adapte);
					lv.setTag(adapte);
					View line = new View(parent.getContext());
					line.setBackgroundColor(0xffdbdbdb);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							WUtils.dipToPixel(1));
					lp2.rightMargin =WUtils.dipToPixel(3);
					ll.addView(line, lp2);
				}
				convertView = ll;
			}
			// Binding runs on every call. Level and status rows give the chip adapter its group so
			// chip clicks know where they belong, and their title is not clickable. The type row's
			// title opens the chooser through onClick.
			TextView tvName = (TextView) convertView.findViewById(com.garbenor.waiqing_xunfang.R.id.tvName);
			tvName.setText(fi.getName());
			if(fi.getId().equals("level")||
					fi.getId().equals("status")){
				FlowLayout fl = (FlowLayout) convertView.findViewById(com.garbenor.waiqing_xunfang.R.id.fl);
				FilterInfoItemAdapter adapter = (FilterInfoItemAdapter) fl.getTag();
				adapter.mFilterItem = fi;
				adapter.replaceAll(fi.getInfoItems());
				tvName.setOnClickListener(null);
			}else{
				ListView fl = (ListView) convertView.findViewById(com.garbenor.waiqing_xunfang.R.id.fl);
				FilterInfoTypeItemAdapter adapter =(FilterInfoTypeItemAdapter) fl.getTag();
				adapter.replaceAll(fi.getInfoItems());
				tvName.setOnClickListener(JQFilterActivityPlugin.this);
			}
			
			return convertView;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Must agree with the id test in getView and with getViewTypeCount, so a recycled view
		 * always has the layout its group expects.
		 */
		@Override
		public int getItemViewType(int position) {
			MultiItemFilterItem fi = (MultiItemFilterItem) getItem(position);
			if(fi.getId().equals("level")||
					fi.getId().equals("status")){
				return 0;
			}else
				return 1;
		}
	}
	
	/**
	 * Chips for one level or status group; tapping a chip flips its checked state in the pending
	 * rows.
	 */
	private class FilterInfoItemAdapter extends SetBaseAdapter<InfoItem> 
						implements EditCallback,OnDelListener,OnClickListener{
		/**
		 * Set by FilterGroupAdapter before rows are bound; null until then, so toggles via the
		 * delete callback are skipped.
		 */
		MultiItemFilterItem mFilterItem;
		private class ViewHolder{
			@ViewInject(id=com.garbenor.waiqing_xunfang.R.id.tvName)TextView mTvName;
			@ViewInject(id=com.garbenor.waiqing_xunfang.R.id.ivOk)ImageView mIvOk;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = SystemUtils.inflate(parent.getContext(), com.garbenor.waiqing_xunfang.R.layout.xunfang_jq_adapter_filter);
				FinalActivity.initInjectedView(holder, holder.getClass(), convertView);
				TextView tv = holder.mTvName;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				
				// Selected and enabled give white, anything else gives dark blue. The empty state
				// set matches everything, so it has to come last.
				int[][] states = new int[][]{  
					    new int[]{android.R.attr.state_selected,android.R.attr.state_enabled},  
					    new int[]{}  
					};  
					int[] colors = new int[]{parent.getContext().getResources().getColor(R.color.white),parent.getContext().getResources().getColor(com.garbenor.waiqing_xunfang.R.color.xunfang_blue_dark)}; 
					ColorStateList csl = new ColorStateList(states, colors);
				tv.setTextColor(csl);
				tv.setGravity(Gravity.CENTER);
				tv.setMinimumWidth(WUtils.dipToPixel(64));
				tv.setPadding(WUtils.dipToPixel(3), 0, WUtils.dipToPixel(3), 0);
				tv.setBackgroundResource(com.garbenor.waiqing_xunfang.R.drawable.xunfang_selector_case_filter);
				tv.setOnClickListener(this);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			InfoItem ii = (InfoItem) getItem(position);
			TextView tv = holder.mTvName;
			// The plain tag holds the group and the keyed tag holds the item; onClick reads both
			// back.
			tv.setTag(mFilterItem);
			tv.setTag(com.garbenor.waiqing_xunfang.R.id.tv, ii);
			tv.setText(ii.mName);
			// Selection drives both the color list and the background selector, and the check icon
			// shows only for checked items.
			tv.setSelected(ii.mIsCheck);
			holder.mIvOk .setVisibility(ii.mIsCheck? View.VISIBLE : View.GONE);
			return convertView;
		}
		
		/**
		 * Only checked items offer the delete button, and deleting one toggles it off.
		 */
		@Override
		public boolean isShowDelBtn(int position) {
			InfoItem ii = (InfoItem) getItem(position);
			return ii.mIsCheck;
		}

		@Override
		public void onDelClickListener(Object item) {
			InfoItem ii = (InfoItem) item;
			if(mFilterItem != null){
				toggleInfoItem(mFilterItem, ii);
			}
		}

		@Override
		public void onClick(View v) {
			MultiItemFilterItem fi = (MultiItemFilterItem) v.getTag();
			if(fi != null){
				InfoItem ii = (InfoItem) v.getTag(com.garbenor.waiqing_xunfang.R.id.tv);
				if(ii != null){
					toggleInfoItem(fi, ii);
				}
			}
			
		}
		/**
		 * The group decides how to toggle; for JQMultiItemFilterItem it flips mIsCheck. The change
		 * stays pending until OK.
		 */
		public void toggleInfoItem(MultiItemFilterItem fi,InfoItem ii){
			fi.onOtherFindInfoItemChoosed(mActivity, ii);
			notifyDataSetChanged();
		}
		
	}
	/**
	 * Read-only rows for the type group showing each name with its optional info text.
	 */
	private class FilterInfoTypeItemAdapter extends SetBaseAdapter<InfoItem> {
		private class ViewHolder{
			@ViewInject(id=R.id.tvInfo)TextView mTvName;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = SystemUtils.inflate(parent.getContext(), com.garbenor.waiqing_xunfang.R.layout.xunfang_jq_type_adapter_filter);
				FinalActivity.initInjectedView(holder, holder.getClass(), convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			InfoItem ii = (InfoItem) getItem(position);
			boolean hasinfo = !TextUtils.isEmpty(ii.mInfo);
			SpannableStringBuilder str = new SpannableStringBuilder(ii.mName+(!hasinfo ? "" : (": "+ii.mInfo)));
			// Bold and color cover the name plus ": " when info exists. Name "AB" with info "x"
			// gives "AB: x", and the spans cover 0..4, "AB: ".
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, (hasinfo? 2 : 0)+ii.mName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			str.setSpan(new ForegroundColorSpan(0xff304c7b), 0, (!hasinfo? 0 : 2)+ii.mName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			holder.mTvName.setText(str);
			return convertView;
		}
	}
	
	/**
	 * Filter group whose rows toggle independently and whose choice can be reset from a committed
	 * id string.
	 */
	public static class JQMultiItemFilterItem extends MultiItemFilterItem{
		private boolean mIsMultiSelect = true;
		
		public JQMultiItemFilterItem(String id, int name) {
			super(id, name);
		}

		/**
		 * Stores the flag and returns this so calls can be chained.
		 */
		public JQMultiItemFilterItem setIsMultiSelect(boolean b){
			mIsMultiSelect = b ;
			return this;
		}
		@Override
		public void onOtherFindInfoItemChoosed(Activity activity, InfoItem item) {
			item.mIsCheck = !item.mIsCheck;
		}
		
		/**
		 * Null or empty unchecks every row and leaves the filter data and flag as they were.
		 * Otherwise rows whose id is in the split list are checked, so "3,7" checks 3 and 7. Any
		 * check sets haschoose, and the string becomes the filter data.
		 */
		public void setChooseIds(String ids,BooleanValue haschoose){
			if(TextUtils.isEmpty(ids)){
				for(InfoItem item : getInfoItems()){
					item.isCheck(false);
				}
			}else{
				String[] arrIds = ids.split(",");
				for(InfoItem ii : getInfoItems()){
					ii.isCheck(SystemUtils.isArrayContain(arrIds, ii.getId()));
					if(ii.mIsCheck){
						haschoose.setValue(true);
					}
				}
				setCurrentFilterData(new DataContext(ids));
			}
		}
	}
	
	/**
	 * Builds its request parameter from committed rows, not displayed rows, so chooser results
	 * take effect only after OK.
	 */
	public static class JQTypeFilterItem extends MultiItemFilterItem{
		private final List<InfoItem> mCommittedItems = new ArrayList<InfoItem>();

		public JQTypeFilterItem(String id, int nameId) {
			super(id, nameId);
		}
		public JQTypeFilterItem(String id) {
			super(id);
		}
		@Override
		public void onAddHttpParam(HashMap<String, String> map) {
			StringBuilder sb = new StringBuilder();
			for(InfoItem info : mCommittedItems){
				sb.append(info.getId()+",");
			}
			if(sb.length() > 0){
				map.put(getId(), sb.subSequence(0,sb.length()-1).toString());
			}
		}
	}
	/**
	 * Mutable flag, false by default, passed into several builders so any of them can set it.
	 */
	private static class BooleanValue{
		private boolean value;

		public boolean isValue() {
			return value;
		}

		public void setValue(boolean value) {
			this.value = value;
		}
	}
}
