/*
 * Lists subordinates grouped by status, with a circle summary, in a pull-to-refresh screen.
 * onCreate wires a statistic plugin whose load parameter is the parent tab activity's subordinate
 * locations. NoTaskDetailLoadRunner is registered under the same event code and splits those
 * locations into one group per tab item, returning the groups and the matching circle items. Row
 * buttons open the locus screen or a contact dialog. The first refresh starts when onCreate calls
 * stopLoadingProgressAnimate, which also forwards the stop to the header plugins.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin.LoadEventParamProvider;
import com.garbenor.core.BaseActivity.BaseAttribute;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager.OnEventRunner;
import com.garbenor.core.XApplication;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.statistic.CircleItem;
import com.garbenor.waiqing.ui.a.statistic.CircleItemAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroup;
import com.garbenor.waiqing.ui.a.statistic.SimpleDataGroupAdapter;
import com.garbenor.waiqing.ui.a.statistic.SimpleStatisticDataActivityPlugin;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LookSubordinateViewAnimateListener;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NoTaskActivity extends PullToRefreshActivity implements LookSubordinateViewAnimateListener,OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The class name serves as both the plugin's load event code and the runner key used
		// below. The two must stay equal, or the load never reaches NoTaskDetailLoadRunner.
		String code = getClass().getName();
		CircleItemAdapter ciadapter = new CircleItemAdapter();
		SimpleDataGroupAdapter<LookSubordinatePlugin.SubordinateLocation, SimpleDataGroup<LookSubordinatePlugin.SubordinateLocation>> dataadapter = new SimpleDataGroupAdapter<SubordinateLocation, SimpleDataGroup<SubordinateLocation>>();
		dataadapter.setItemAdaper(new NoTaskItemAdapter());
        SimpleStatisticDataActivityPlugin<LookSubordinatePlugin.SubordinateLocation, SimpleDataGroup<LookSubordinatePlugin.SubordinateLocation>> plugin =new SimpleStatisticDataActivityPlugin<LookSubordinatePlugin.SubordinateLocation, SimpleDataGroup<LookSubordinatePlugin.SubordinateLocation>>(ciadapter,dataadapter).setLoadEventCode(code);
        plugin.setLoadEventParamProvider(new LoadEventParamProvider(){
			@Override
			public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
				// Assumes this activity is hosted inside a BaseLocusTabActivity; any other parent
				// makes this cast fail when a load is built.
				return ((BaseLocusTabActivity)getParent()).getSubordinateLocation(NoTaskActivity.class.getName());
			}});
        registerPlugin(plugin);
		super.onCreate(savedInstanceState);
		setIsCreateRefresh(false);
		mEventManager.registerEventRunner(code, new NoTaskDetailLoadRunner());
		// Invoked here because stopLoadingProgressAnimate calls startRefresh, which kicks off the
		// first load once every plugin and the runner are in place.
		stopLoadingProgressAnimate();
	}
	

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// The header plugin reports margins back to this activity, and stopLoadingProgressAnimate
		// later looks it up again with getPlugins.
		registerPlugin(new AutoChangeLinearListViewHeaderViewPlugin().setMarginListener(this));
	}


	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		mBaseAttribute.mHasTitle=false;
	}

	
	private static class NoTaskDetailLoadRunner implements OnEventRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			@SuppressWarnings("unchecked")
			List<SubordinateLocation> data = event.findParam(List.class);
			Collection<NoTaskTabItemPlugin> managers = XApplication.getManagers(NoTaskTabItemPlugin.class);
			List<NoTaskTabItem> tabitems = null;
			// When several managers are registered, only the last one's tabs are kept, and a null
			// from it falls through to the defaults.
			for(NoTaskTabItemPlugin tabitemplugin:managers){
				tabitems = tabitemplugin.createNoTaskTabItem();
			}
			// Default tabs are typeid "4" and "3", matched against each subordinate's status type.
			if(tabitems==null){
				tabitems = new ArrayList<NoTaskTabItem>();
				NoTaskTabItem tabitem = new NoTaskTabItem();
				tabitem.color = "a3b8cb";
				tabitem.name = WUtils.getString(R.string.locus_subordinatedistribute_outworktime);
				tabitem.typeid="4";
				tabitems.add(tabitem);
				NoTaskTabItem tabitem1 = new NoTaskTabItem();
				tabitem1.color = "a3b8cb";
				tabitem1.name = WUtils.getString(R.string.locus_subordinatedistribute_nolocationtask);
				tabitem1.typeid="3";
				tabitems.add(tabitem1);
			}
			List<NoTaskGroup> datas = new LinkedList<NoTaskGroup>();
			List<CircleItem> circleitems = new ArrayList<CircleItem>();
			for(NoTaskTabItem item :tabitems){
				NoTaskGroup group = new NoTaskGroup();
				CircleItem circleitem = new CircleItem();
				// The circle type is the tab's position, e.g. 0 for the "4" tab and 1 for the "3"
				// tab with the defaults.
				circleitem.type=tabitems.indexOf(item);
				circleitem.name=item.name;
				circleitem.color = item.color;
				group.type = circleitem.type;
				group.name = circleitem.name;
				group.data_list = new ArrayList<SubordinateLocation>();
				// A subordinate joins every tab whose typeid equals its status type. One that
				// matches no tab is left out of all groups and counts.
				for(SubordinateLocation subloc:data){
					if(item.typeid.equals(subloc.subordinate.statu.type)){
						group.data_list.add(subloc);
					}
				}
				// Example: three subordinates of type "4" and one of type "3" give person_num "3"
				// and "1", and circle nums 3 and 1.
				group.person_num = String.valueOf(group.data_list.size());
				circleitem.num = group.data_list.size();
				datas.add(group);
				circleitems.add(circleitem);
			}
			// Groups are added first and circle items second; the consumer reads them back in that
			// order.
			event.addReturnParam(datas);
			event.addReturnParam(circleitems);
			event.setSuccess(true);
		}
	}

	
	private static class NoTaskGroup extends SimpleDataGroup<SubordinateLocation>{

		/**
		 * Stays an empty immutable list until the runner assigns a fresh ArrayList.
		 */
		List<SubordinateLocation> data_list=Collections.emptyList();
		@Override
		public List<SubordinateLocation> getDataItems() {
			return data_list;
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// A separate instance from the item adapter handed to the data group adapter in onCreate.
		return new NoTaskItemAdapter();
	} 
	
	private class NoTaskItemAdapter extends SetBaseAdapter<SubordinateLocation>{

		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			// Listeners are attached only when a row is inflated. The tags set at the end of each
			// binding let recycled rows pass their current item to onClick.
			if(convertView==null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_subordinatedistribute_offlineitem);
				convertView.findViewById(R.id.location).setOnClickListener(NoTaskActivity.this);
				convertView.findViewById(R.id.lastlocationinfo).setOnClickListener(NoTaskActivity.this);
				convertView.findViewById(R.id.cellphone).setOnClickListener(NoTaskActivity.this);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			SubordinateLocation item = (SubordinateLocation) getItem(position);
			holder.setImage(R.id.head, item.subordinate.getPicUrl(), R.drawable.avatar_user);
			holder.setText(R.id.name, item.subordinate.getName());
			String deptName = WUtils.getDeptShow(item.subordinate.statu.dept_name, item.subordinate.statu.duty_name);
			holder.setText(R.id.department, deptName);
			holder.setVisible(R.id.locationinfo, View.GONE);
			holder.setVisible(R.id.excptioninfo, View.GONE);
			// The location button appears only for status type "4" rows; the location and
			// exception info views are always hidden.
			if("4".equals(item.subordinate.statu.type)){
				holder.setVisible(R.id.location, View.VISIBLE);
			}else{
				holder.setVisible(R.id.location,  View.GONE);
			}
			// The separator shows only under the last row.
			if(position ==getCount()-1){
				holder.setVisible(R.id.viewSeperator,View.VISIBLE);
			}else{
				holder.setVisible(R.id.viewSeperator,View.GONE);
			}
			
			convertView.findViewById(R.id.location).setTag(item);
			convertView.findViewById(R.id.lastlocationinfo).setTag(item);
			convertView.findViewById(R.id.cellphone).setTag(item);
	        return convertView;
	    }
		
	}

	@Override
	public void onClick(View v) {
		// The tag is the SubordinateLocation bound in getView. A lastlocationinfo click matches
		// neither branch and does nothing here.
		SubordinateLocation item= (SubordinateLocation) v.getTag();
		if(v.getId() == R.id.location){
			SystemUtils.launchIDAndNameActivity(this, LocusActivity.class, item.subordinate.getId(), item.subordinate.getName());
		}else if(v.getId() == R.id.cellphone){
			WUtils.showClickContactDialog(this, item.subordinate.getId(),item.subordinate.phone);
		}
	}

	@Override
	public void startLoadingProgressAnimate() {
		
	}

	@Override
	public void stopLoadingProgressAnimate() {
		// Starts a refresh, then tells each header plugin to stop its animation.
		startRefresh();
		for(AutoChangeLinearListViewHeaderViewPlugin marginplugins:getPlugins(AutoChangeLinearListViewHeaderViewPlugin.class)){
			marginplugins.stopLoadingProgressAnimate();
		}
	}
	
	/**
	 * Obtained through XApplication.getManagers to replace the default tab list.
	 */
	public static interface NoTaskTabItemPlugin extends AppBaseListener {

		public List<NoTaskTabItem> createNoTaskTabItem();

	}
	
	/**
	 * A tab definition: name is the label and color feeds the circle item. typeid must equal a
	 * subordinate status type for that subordinate to land in this tab.
	 */
	public static class NoTaskTabItem {

		public String name;
		public String color;
		public String typeid;
	}
}
