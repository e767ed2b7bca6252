/*
 * Shows a detail card listing, in a grid, the users grouped into a clustered map marker that holds
 * more than one user. A click on such a marker sizes the list to at most three rows and fills the
 * adapter. It then shows the card after 100 ms, so the card has a height before setPosition runs.
 * Picking a user redraws the marker icon for that user through the supplied MapViewMarkerCreater
 * and passes the pick to each MapViewMarkerDetailPluginWithTextView. Hiding the card another way
 * resets the icon to the cluster's showUser. The shown cluster is kept as the ListView's tag,
 * which links these paths.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class MapViewMarkerDetailPluginWithListView extends
		MapViewMarkerDetailPlugin implements GridAdapterWrapper.OnGridItemClickListener{

	/**
	 * Builds a marker icon view from the featured user's name and picture URL, the cluster's user
	 * count, the cluster and that user.
	 */
	public interface MapViewMarkerCreater{
		View createMarkerView(String managerName,String managerUrl,int includeUserSize,MarkerCluster<SubordinateLocation> markercluster,SubordinateLocation showUser);
	}
	
	private MapViewMarkerCreater markerViewCreater;
	
	/**
	 * Grid columns: screen width less 85 dp, divided by 61 dp per cell. For example, a 360 dp wide
	 * screen gives (360 - 85) / 61 = 4.
	 */
	private int columnNum;

	ListView list;
	
	/**
	 * Row height used to size the list: the measured height of one user cell plus 6 dp.
	 */
	private int itemheight;

	 
	public MapViewMarkerDetailPluginWithListView(MapViewMarkerCreater creater) {
		markerViewCreater = creater;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		
		columnNum = (WQApplication.getScreenWidth() - SystemUtils.dipToPixel(mActivity, 85))
				/ SystemUtils.dipToPixel(mActivity, 61);
		View view = LayoutInflater.from(activity).inflate(R.layout.locus_realtimereview_ampview_userinfo, null);
		// Measured without constraints only to read its natural height; the view itself is then
		// dropped.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemheight = view.getMeasuredHeight() + SystemUtils.dipToPixel(mActivity, 6);
	}
	/**
	 * This runs from the superclass's onAttachActivity, before columnNum and itemheight are set.
	 */
	@Override
	protected void onAddSubViewInLinearLayout(LinearLayout content) {
		super.onAddSubViewInLinearLayout(content);
		
		list = new ListView(mActivity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = SystemUtils.dipToPixel(mActivity, 7);
		params.rightMargin = SystemUtils.dipToPixel(mActivity, 7);
		list.setDividerHeight(0);
		list.setDivider(null);
		list.setSelector(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		list.setCacheColorHint(Color.argb(0, 0, 0, 0));
		content.addView(list,params);
	}

	@Override
	public void hideMarkerDetailPlugin() {
		// The superclass hides the card first. Then, if the tagged cluster's marker is visible and
		// a user was picked into it, the pick is cleared and the icon is rebuilt for showUser.
		super.hideMarkerDetailPlugin();
		@SuppressWarnings("unchecked")
		MarkerCluster<SubordinateLocation> createMarker = 
				(MarkerCluster<SubordinateLocation>) list.getTag();
		if (createMarker != null && createMarker.marker != null && createMarker.marker.isVisible()) {
			if (createMarker.showUserInMarker != null) {
				createMarker.showUserInMarker = null;
				if (createMarker.showUser instanceof SubordinateLocation) {
					String name = createMarker.showUser.subordinate.getName();
					String pic = createMarker.showUser.subordinate.getPicUrl();
					createMarker.marker.setIcon(XBitmapDescriptorFactory
							.fromView(markerViewCreater.createMarkerView(name,pic,
									createMarker.includeUsers.size(), createMarker ,createMarker.showUser)));
				}
			}
		}
	}

	UserInfoAdapter adaper;
	
	@Override
	public boolean onMarkerClicked(final XMarker marker) {
		@SuppressWarnings("unchecked")
		final MarkerCluster<SubordinateLocation> cluster = (MarkerCluster<SubordinateLocation>) marker.getObject();
		if (cluster != null) {
			if (bg.getVisibility() != View.VISIBLE && cluster.includeUsers.size() > 1) {
				// INVISIBLE rather than VISIBLE, so the card gets laid out and measured before the
				// delayed positioning.
				bg.setVisibility(View.INVISIBLE);

				// The adapter and its grid wrapper are created once and reused for every cluster.
				if (adaper == null) {
					adaper = new UserInfoAdapter();
					GridAdapterWrapper gridadapter = new GridAdapterWrapper(adaper, columnNum);
					gridadapter.setVerticalSpace(0);
					list.setAdapter(gridadapter);
					gridadapter.setOnGridItemClickListener(this);
				}
				title.setText(WUtils.getString(R.string.locus_realtimereview_subordinate,
						cluster.includeUsers.size()));
				// Rounds up rows and caps them at 3: for example, 9 users in 4 columns give 2 + 1
				// = 3 rows, and 20 users also give 3 rows, with the rest reached by scrolling.
				int lines = cluster.includeUsers.size() / columnNum
						+ (cluster.includeUsers.size() % columnNum != 0 ? 1 : 0);
				if (lines > 3) {
					lines = 3;
				}
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list.getLayoutParams();
				// params is the list's own LayoutParams object, so the height set below is read at
				// the next layout.
				list.setLayoutParams(params);
				list.setTag(cluster);
				params.height = itemheight * lines;
				adaper.replaceAll(cluster.includeUsers);
				bg.postDelayed(new Runnable() {
					@Override
					public void run() {
						bg.setVisibility(View.VISIBLE);
						List<XBitmapDescriptor> icon = marker.getIcons();
						// The first icon's size is used as the offset, which lifts the card above
						// the icon; a marker with no icons leaves the card on the point.
						Point offset = new Point(0, 0);
						if(icon.size() > 0){
							offset.x = icon.get(0).getWidth();
							offset.y = icon.get(0).getHeight();
						}
						setPosition(cluster.showUserPointLatLng, offset);
					}
				}, 100);
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes the picked user, the marker and its position to every
	 * MapViewMarkerDetailPluginWithTextView plugin.
	 */
	private void onSubMarkerClicked(XMarker marker,SubordinateLocation m,XLatLng position) {
		for(MapViewMarkerDetailPluginWithTextView item : 
			((XMapActivity)mActivity).getPlugins(MapViewMarkerDetailPluginWithTextView.class)){
			item.onLocationUserInfoClicked(marker, m, position);
		}
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v,
			int posInData) {
		final SubordinateLocation m = (SubordinateLocation) gaw.getItem(posInData);

		@SuppressWarnings("unchecked")
		final MarkerCluster<SubordinateLocation> createMarker = 
				(MarkerCluster<SubordinateLocation>) list.getTag();
		
		// Calls the superclass directly, so this class's icon reset does not undo the pick
		// recorded next.
		super.hideMarkerDetailPlugin();
		
		// Records the pick, so a later hideMarkerDetailPlugin restores the cluster's own icon.
		createMarker.showUserInMarker = m;
		createMarker.marker.setIcon(XBitmapDescriptorFactory
				.fromView(markerViewCreater.createMarkerView(m.subordinate.getName(),m.subordinate.getPicUrl(),
						createMarker.includeUsers.size(), createMarker ,m)));
		onSubMarkerClicked(createMarker.marker, m, createMarker.showUserPointLatLng);
	}

	/**
	 * Binds one user cell per item; getView casts each item to SubordinateLocation.
	 */
	private static class UserInfoAdapter extends SetBaseAdapter<LocationInterface> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse the holder stored in their tag instead of looking up the views
			// again.
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.locus_realtimereview_ampview_userinfo);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.update((SubordinateLocation) getItem(position));
			return convertView;
		}

		private static class ViewHolder extends SimpleViewHolder {
			TextView name;
			RoundAngleImageView head;

			public ViewHolder(View convertView) {
				super(convertView);

				name = (TextView) findView(R.id.name);
				head = (RoundAngleImageView) findView(R.id.head);
			}

			public void update(SubordinateLocation sb) {
				// Loads the user's picture into the round image, passing avatar_user as the
				// default drawable.
				XApplication.setBitmap(head, sb.subordinate.getPicUrl(),
						R.drawable.avatar_user);

				name.setText(sb.subordinate.getName());
			}
		}

	}
}
