/*
 * Shows a list of apps that have tutorials and opens the tutorial steps of the app the user taps.
 * The app list comes in through the intent, wrapped in a HashMap under EXTRA_LIST and MAP_LIST,
 * and receiveIntent copies it into mSoftwareList. onCreateAdapter builds a sectioned list from it:
 * a blank spacer, a tip line showing the count, then one InfoItem per app, keyed by package name.
 * Each row looks up its icon and label through PackageManager when it is bound. A tap maps the row
 * back to its SafetySoftware by package name and opens a step list or a single web page, depending
 * on how many steps the app has.
 */
package com.garbenor.waiqing.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TutorialSoftwareActivity extends PullToRefreshTabButtonActivity {

    public static final String EXTRA_LIST = "extra_list";
    public static final String MAP_LIST = "map_list";

    InfoItemAdapter mInfoItemAdapter;
    SectionAdapter mSectionAdapter;

    private List<SafetySoftware> mSoftwareList = new ArrayList<>();

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that mSoftwareList already holds the intent's items when
        // the base class sets itself up.
        receiveIntent();
        super.onCreate(savedInstanceState);
        FinalActivity.initInjectedView(this);

        // The data comes only from the intent, so there is nothing to reload on pull.
        disableRefresh();
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mActivityLayoutId = R.layout.setting_activity_tutorial_list;
    }

    /**
     * The list is wrapped in a HashMap because HashMap is Serializable, while the List type is not
     * declared so. The elements must still serialize when the intent is parceled.
     */
    public final static Intent createIntent(Activity activity,
            List<SafetySoftware> list) {
        Intent intent = new Intent(activity, TutorialSoftwareActivity.class);
        HashMap<String, List<SafetySoftware>> map = new HashMap<>();
        map.put(MAP_LIST, list);
        intent.putExtra(EXTRA_LIST, map);
        return intent;
    }

    /**
     * A missing extra or key leaves mSoftwareList empty. The screen then shows only the spacer and
     * a tip built from a count of 0.
     */
    private void receiveIntent() {
        @SuppressWarnings("unchecked")
        HashMap<String, List<SafetySoftware>> map = (HashMap<String, List<SafetySoftware>>) getIntent()
                .getSerializableExtra(EXTRA_LIST);
        if (map != null) {
            List<SafetySoftware> list = map.get(MAP_LIST);
            if (list != null) {
                mSoftwareList.addAll(list);
            }
        }
    }

    /**
     * A single tip row. Its text is set only when the view is first created, so a reused
     * convertView keeps the count read at that time.
     */
    private class TipTextAdapter extends HideableAdapter {

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView tv = new TextView(parent.getContext());
                if (mSoftwareList != null) {
                    // The list size fills the count placeholder of the tip string; for example, 3
                    // apps gives a tip built with 3.
                    tv.setText(getString(R.string.tutorial_software_tips,
                            mSoftwareList.size()));
                } else {
                    tv.setText(getString(R.string.tutorial_software_tips, "0"));
                }
                SystemUtils.setTextColorResId(tv, R.color.blue);
                // 12dp of horizontal and 8dp of vertical padding, converted to pixels for the
                // current screen density.
                tv.setPadding(
                        SystemUtils.dipToPixel(parent.getContext(), 12),
                        SystemUtils.dipToPixel(parent.getContext(), 8),
                        SystemUtils.dipToPixel(parent.getContext(), 12),
                        SystemUtils.dipToPixel(parent.getContext(), 8));
                // Children of a list view need AbsListView.LayoutParams. FILL_PARENT is the
                // deprecated alias, which is why the method suppresses deprecation.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(params);
                convertView = tv;
            }
            return convertView;
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public ListAdapter onCreateAdapter() {
        // Section order sets the row order: a 14dp spacer, then the tip, then one row per app in
        // mSoftwareList order.
        mSectionAdapter = new SectionAdapter();
        mSectionAdapter.addSection(new BlankAdapter(SystemUtils.dipToPixel(
                this, 14)));
        mSectionAdapter.addSection(new TipTextAdapter());
        mInfoItemAdapter = new InfoItemAdapter();
        mInfoItemAdapter.setDefaultViewProvider(new SoftTutorialViewProvider());
        for (SafetySoftware ss : mSoftwareList) {
            // The item's name holds the package name. updateUI uses it for the icon and label, and
            // onItemClick uses it to find the entry again.
            InfoItemAdapter.InfoItem ii = new InfoItemAdapter.InfoItem(
                    ss.packages);
            ii.mArrowResId = R.drawable.btn_icon_arrow;
            mInfoItemAdapter.addItem(ii);
        }
        mSectionAdapter.addSection(mInfoItemAdapter);
        return mSectionAdapter;
    }

    /**
     * Renders app rows with the ViewHolder pattern, reusing the inflated layout whenever the list
     * recycles a view.
     */
    private class SoftTutorialViewProvider extends DefaultInfoItemViewProvider {

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
                ViewGroup parent, InfoItemAdapter adapter) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = SystemUtils.inflate(parent.getContext(),
                        R.layout.setting_tutorial_software_item);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebinds on every call, because a recycled view still shows the previous row's app.
            updateUI(holder, item);
            adapter.setBackground(holder.mViewBackground, position, true);
            return convertView;
        }

        private void updateUI(final ViewHolder holder, InfoItemAdapter.InfoItem item) {
            // For a package that is not installed the icon lookup returns null, so the image is
            // cleared rather than left stale.
            holder.mImageViewIcon.setImageDrawable(getAppIconByPackageName(item.mName.toString()));
            holder.mTextViewName
                    .setText(getAppNameByPackageName(item.mName.toString()));
            holder.mViewArrow.setVisibility(View.VISIBLE);
        }

        /**
         * The fields are bound by resource id name from the inflated row through afinal's view
         * injection.
         */
        public class ViewHolder {
            @ViewInject(idString = "iv_icon")
            ImageView mImageViewIcon;
            @ViewInject(idString = "tv_name")
            TextView mTextViewName;
            @ViewInject(idString = "iv_arrow")
            ImageView mViewArrow;
            @ViewInject(idString = "ll_container")
            LinearLayout mViewBackground;

            public ViewHolder(View view) {
                FinalActivity.initInjectedView(this, view);
            }
        }

    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, Object item, View view) {
        super.onItemClick(parent, item, view);
        if (item instanceof InfoItemAdapter.InfoItem) {
            InfoItemAdapter.InfoItem ii = (InfoItemAdapter.InfoItem) item;
            int position = 0;
            // Searches by package name and stops at the first match, so duplicate packages always
            // resolve to the earliest entry. With no match, position stays 0 and the first entry
            // opens.
            for (int i = 0; i < mSoftwareList.size(); i++) {
                if (ii.mName.equals(mSoftwareList.get(i).packages)) {
                    position = i;
                    break;
                }
            }
            SafetySoftware ss = mSoftwareList.get(position);
            // More than one step, for example 3, opens TutorialListActivity with all steps, titled
            // with the app's label. Otherwise the web view screen opens at step index 0.
            if (ss.step.size() > 1) {
                startActivity(TutorialListActivity.createIntent(TutorialSoftwareActivity.this,
                        mSoftwareList.get(position).step, getAppNameByPackageName(ss.packages)));
            } else {
                startActivity(TutorialWebViewTabActivity.createIntent(
                        TutorialSoftwareActivity.this, mSoftwareList.get(position).step,
                        0, getAppNameByPackageName(ss.packages)));
            }
            return;
        }

    }

    /**
     * Returns the installed app's label, or the package name itself when the package is not found,
     * so callers always get text.
     */
    public static String getAppNameByPackageName(String packageName) {
        PackageManager pm = WQApplication.getApplication().getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return packageName;
        }
        return pm.getApplicationLabel(ai).toString();
    }

    /**
     * Returns null when the package is not installed.
     */
    public static Drawable getAppIconByPackageName(String packageName) {
        PackageManager pm = WQApplication.getApplication().getPackageManager();
        Drawable drawable = null;
        try {
            drawable = pm.getApplicationIcon(packageName);
            return drawable;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return drawable;
        }

    }

}
