/*
 * Builds a tabbed tutorial screen from two chained server requests. onCreate registers runners and
 * listeners for GetSafetyPackages and GetSafetyConfig, pushes the first request and shows a
 * progress dialog. The packages runner posts, reads the "list" array and keeps only packages that
 * are installed on this device. onEventRunEnd then pushes GetSafetyConfig with the device model,
 * Android version, a ROM description and those packages. The config result supplies phone setting
 * steps and per-app software entries. From these, addTabs picks one or two tabs and the screen
 * each opens, before the pager is built and moved to the requested page. RomUtils recognizes
 * vendor ROMs by reading system properties through reflection.
 */
package com.garbenor.waiqing.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialTabActivity extends TitleTabViewPagerActivityGroup {

    /**
     * The index of the tab to show first, used only when that tab exists.
     */
    public static final String EXTRA_INIT_PAGE = "init_page";

    private List<String> mSafetyPackages = new ArrayList<>();
    private List<SafetyDetail> mSafetySettingsList = new ArrayList<>();
    private List<SafetySoftware> mSafetySoftwareList = new ArrayList<>();
    /**
     * Both flags are set from server results in onEventRunEnd and read by addTabs.
     */
    private boolean mShowSoftwareTab = false;
    private boolean mShowSettingsList = false;

    private int mInitPage = 0;

    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so mInitPage is set before any base setup runs.
        receiveIntent();
        super.onCreate(savedInstanceState);
        WUtils.hideView(this, R.id.hlv);
        // Each runner is registered and each listener added before the first push, so the request
        // has a handler and its end is delivered here.
        AndroidEventManager.getInstance().registerEventRunner(
                URLUtils.GetSafetyPackages, new GetSafetyPackagesRunner());
        AndroidEventManager.getInstance().registerEventRunner(
                URLUtils.GetSafetyConfig, new GetSafetyConfigRunner());
        AndroidEventManager.getInstance().addEventListener(
                URLUtils.GetSafetyPackages, this);
        AndroidEventManager.getInstance().addEventListener(
                URLUtils.GetSafetyConfig, this);
        AndroidEventManager.getInstance().pushEvent(
                URLUtils.GetSafetyPackages);
        // The dialog is dismissed when the packages request fails or when the config request ends.
        showXProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops events that finish after the activity is gone from calling back into it.
        AndroidEventManager.getInstance().removeEventListener(
                URLUtils.GetSafetyPackages, this);
        AndroidEventManager.getInstance().removeEventListener(
                URLUtils.GetSafetyConfig, this);
    }

    public static Intent createIntent(Activity activity) {
        return createIntent(activity, 0);
    }

    public static Intent createIntent(Activity activity, int init_page) {
        Intent intent = new Intent(activity, TutorialTabActivity.class);
        intent.putExtra(EXTRA_INIT_PAGE, init_page);
        return intent;
    }

    private void receiveIntent() {
        mInitPage = getIntent().getIntExtra(EXTRA_INIT_PAGE, 0);
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mActivityLayoutId = R.layout.activity_viewpager_titletab;
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (event.getStringCode().equals(URLUtils.GetSafetyPackages)) {
            if (event.isSuccess()) {
                mSafetyPackages.clear();
                // Index 1 is the filtered package list, because the runner adds the raw JSON first
                // at index 0.
                mSafetyPackages.addAll((List<String>) event
                        .getReturnParamAtIndex(1));
                // If no listed package is installed, the software tab is hidden. The config
                // request is still sent, so the settings tab always appears.
                if (mSafetyPackages.size() == 0) {
                    mShowSoftwareTab = false;
                } else {
                    mShowSoftwareTab = true;
                }
                // The runner reads this map back with findParam(HashMap.class) and posts it as
                // form fields.
                AndroidEventManager.getInstance().pushEvent(
                        URLUtils.GetSafetyConfig, buildParams(mSafetyPackages));
            } else {
                dismissXProgressDialog();
                handleEventFail(event);
            }
        } else if (event.getStringCode().equals(URLUtils.GetSafetyConfig)) {
            if (event.isSuccess()) {
                // Indices 1 and 2 follow the order in which GetSafetyConfigRunner adds its
                // results.
                mSafetySettingsList = (List<SafetyDetail>) event
                        .getReturnParamAtIndex(1);
                mSafetySoftwareList = (List<SafetySoftware>) event
                        .getReturnParamAtIndex(2);
                // With exactly one settings entry, the tab opens that tutorial directly in the web
                // view. With zero or several entries, it opens the list screen.
                if (mSafetySettingsList.size() == 1) {
                    mShowSettingsList = false;
                } else {
                    mShowSettingsList = true;
                }
                addTabs();
                initViewPager();
                // Switches page only when there are at least two pages and the index is in range.
                // For example, mInitPage 1 with only the settings tab (count 1) stays on page 0.
                if (mViewPager.getAdapter().getCount() > 1
                        && mInitPage < mViewPager.getAdapter().getCount()) {
                    mViewPager.setCurrentItem(mInitPage);
                }
            } else {
                handleEventFail(event);
            }
            dismissXProgressDialog();

        }
    }

    /**
     * The settings tab is always added first, so with two tabs the software tab is index 1.
     * Software entries: more than one opens the app list. Exactly one opens its steps directly, as
     * a list titled with the app label if it has several steps, or as a web page otherwise. If the
     * flag is set but the config returned no software entries, there is no second tab.
     */
    private void addTabs() {

        if (!mShowSettingsList) {
            addTab(
                    R.string.tutorial_mobile_tab_title,
                    TutorialWebViewTabActivity.createIntent(
                            TutorialTabActivity.this, mSafetySettingsList, 0,
                            null));
        } else {
            addTab(R.string.tutorial_mobile_tab_title,
                    TutorialListActivity.createIntent(TutorialTabActivity.this,
                            mSafetySettingsList, null));
        }

        if (mShowSoftwareTab) {
            if (mSafetySoftwareList.size() > 1) {
                addTab(R.string.tutorial_software_tab_title,
                        TutorialSoftwareActivity.createIntent(
                                TutorialTabActivity.this, mSafetySoftwareList));
            } else if (mSafetySoftwareList.size() == 1) {
                if (mSafetySoftwareList.get(0).step.size() > 1) {
                    addTab(
                            R.string.tutorial_software_tab_title,
                            TutorialListActivity.createIntent(
                                    TutorialTabActivity.this,
                                    mSafetySoftwareList.get(0).step,
                                    getAppNameByPackageName(mSafetySoftwareList
                                            .get(0).packages)));
                } else {
                    addTab(
                            R.string.tutorial_software_tab_title,
                            TutorialWebViewTabActivity.createIntent(
                                    TutorialTabActivity.this,
                                    mSafetySoftwareList.get(0).step, 0, null));
                }
            }
        }

    }

    /**
     * Falls back to the package name when the package is not found on the device.
     */
    private String getAppNameByPackageName(String packageName) {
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

    @Override
    public boolean isDirectLoad() {
        return true;
    }

    /**
     * Pages are identified by their position as text, for example "0" and "1".
     */
    protected String getActivityId(int pos) {
        return String.valueOf(pos);
    }

    /**
     * Calls android.os.SystemProperties.get(String) by reflection. A property that is not set
     * reads as empty.
     */
    public static class RomUtils {
        /**
         * True only when the property reads as non-empty. Any reflection failure is logged and
         * gives false.
         */
        public static boolean hasField(String field) {
            boolean result = false;
            try {
                @SuppressWarnings("rawtypes")
                Class clazz = Class.forName("android.os.SystemProperties");
                Method method_get = clazz.getDeclaredMethod("get", String.class);
                String result_field = (String) method_get.invoke(null, field);
                if (!(TextUtils.isEmpty(result_field))) {
                    result = true;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Returns the property value, or "" when reflection fails. A caller adding a prefix then
         * sends just the prefix, such as "EMUI ".
         */
        public static String getField(String field) {
            String rom = "";
            try {
                @SuppressWarnings("rawtypes")
                Class clazz = Class.forName("android.os.SystemProperties");
                Method method_get = clazz.getDeclaredMethod("get", String.class);
                rom = (String) method_get.invoke(null, field);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return rom;
        }

        public static boolean isMIUI() {
            return hasField("ro.miui.ui.version.name");
        }

        public static boolean isHuawei() {
            return hasField("ro.build.version.emui");
        }

        public static boolean isLetv() {
            return hasField("ro.letv.release.version");
        }

        @SuppressLint("DefaultLocale")
        public static boolean isQiKU() {
            // This property is shared with isCoolpad, and the brand check splits the two. A device
            // with the brand "QiKU" in any letter case counts as QiKU, any other brand as Coolpad.
            return hasField("ro.yulong.version.release")
                    && Build.BRAND.toLowerCase().equals("qiku");
        }

        public static boolean isVivo() {
            return hasField("ro.vivo.rom");
        }

        public static boolean isOppo() {
            return hasField("ro.build.version.opporom");
        }

        public static boolean isNubia() {
            return hasField("ro.build.nubia.rom.name");
        }

        public static boolean isSmartisan() {
            return hasField("ro.smartisan.version");
        }

        @SuppressLint("DefaultLocale")
        public static boolean isCoolpad() {
            return hasField("ro.yulong.version.release")
                    && !Build.BRAND.toLowerCase().equals("qiku");
        }

        public static boolean isHtc() {
            return hasField("ro.build.sense.version");
        }
    }

    /**
     * Filters the list in place. The result follows the order of the device's installed packages,
     * not the server's order. Duplicates from the server collapse, since each installed package is
     * checked only once.
     */
    private void localSafetyFilter(List<String> packages) {
        List<PackageInfo> info_list = getPackageManager()
                .getInstalledPackages(0);
        List<String> preserve_list = new ArrayList<>();
        for (PackageInfo pi : info_list) {
            if (packages.contains(pi.packageName)) {
                preserve_list.add(pi.packageName);
            }
        }
        packages.clear();
        packages.addAll(preserve_list);
    }

    private HashMap<String, String> buildParams(List<String> packages) {

        HashMap<String, String> map = new HashMap<>();
        map.put("phone_model", Build.MODEL);
        map.put("android_version", String.valueOf(Build.VERSION.RELEASE));

        // The first matching check wins, so the order of this chain decides which label a device
        // gets. Devices with no match send Build.DISPLAY as is.
        if (RomUtils.isMIUI()) {
            String rom = "MIUI " + Build.VERSION.INCREMENTAL;
            map.put("rom", rom);
        } else if (RomUtils.isHuawei()) {
            String rom = RomUtils.getField("ro.build.version.emui");
            rom = "EMUI " + rom;
            map.put("rom", rom);
        } else if (RomUtils.isLetv()) {
            String rom = RomUtils.getField("ro.letv.release.version");
            rom = "EUI " + rom;
            map.put("rom", rom);
        } else if (RomUtils.isQiKU()) {
            String rom = "QiKU " + Build.DISPLAY;
            map.put("rom", rom);
        } else if (RomUtils.isVivo()) {
            String rom = RomUtils.getField("ro.vivo.os.build.display.id");
            // Avoids a doubled prefix when the display id already names Funtouch.
            if (rom.contains("Funtouch"))
                map.put("rom", rom);
            else
                map.put("rom", "Funtouch " + rom);
        } else if (RomUtils.isOppo()) {
            String rom = RomUtils.getField("ro.build.version.opporom");
            map.put("rom", "ColorOS " + rom);
        } else if (RomUtils.isNubia()) {
            String rom = RomUtils.getField("ro.build.rom.id");
            map.put("rom", "Nubia " + rom);
        } else if (RomUtils.isCoolpad()) {
            String rom = "Coolpad " + Build.DISPLAY;
            map.put("rom", rom);
        } else if (RomUtils.isSmartisan()) {
            String rom = "Smartisan OS "
                    + RomUtils.getField("ro.smartisan.version");
            map.put("rom", rom);
        } else if (RomUtils.isHtc()) {
            String rom = "HTC Sense "
                    + RomUtils.getField("ro.build.sense.version");
            map.put("rom", rom);
        } else {
            map.put("rom", Build.DISPLAY);
        }

        // Formats the packages as a JSON-style array string. For example, the list a, b gives
        // ["a","b"], and an empty list gives [].
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < packages.size(); i++) {
            if (i != (packages.size() - 1)) {
                sb.append("\"");
                sb.append(packages.get(i));
                sb.append("\"");
                sb.append(",");
            } else {
                sb.append("\"");
                sb.append(packages.get(i));
                sb.append("\"");
            }
        }
        sb.append("]");
        map.put("safety_package", sb.toString());
        return map;
    }

    /**
     * Posts the event's parameter map, reads the package names and keeps only the installed ones,
     * then returns the raw JSON and the filtered list.
     */
    public class GetSafetyPackagesRunner extends SimpleBaseRunner {

        public GetSafetyPackagesRunner() {
            super(URLUtils.GetSafetyPackages);
        }

        @Override
        public void onEventRun(Event event) throws Exception {
            @SuppressWarnings("unchecked")
            JSONObject jo = doPost(event, mUrl, new RequestParams(
                    (HashMap<String, String>) event
                            .findParam(HashMap.class)));
            List<String> packages = new ArrayList<>();
            // A missing or malformed "list" is only logged. The event still succeeds with an empty
            // list, which hides the software tab.
            try {
                JSONArray ja = jo.getJSONArray("list");
                for (int i = 0; i < ja.length(); i++) {
                    packages.add(ja.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            localSafetyFilter(packages);
            // Return order matters: onEventRunEnd reads the list at index 1.
            event.addReturnParam(jo);
            event.addReturnParam(packages);
            event.setSuccess(true);
        }
    }

    /**
     * Posts the device and package parameters and parses the setting steps and software entries
     * from the response.
     */
    public class GetSafetyConfigRunner extends SimpleBaseRunner {

        public GetSafetyConfigRunner() {
            super(URLUtils.GetSafetyConfig);
        }

        @Override
        public void onEventRun(Event event) throws Exception {
            @SuppressWarnings("unchecked")
            JSONObject jo = doPost(event, mUrl, new RequestParams(
                    (HashMap<String, String>) event
                            .findParam(HashMap.class)));
            List<SafetyDetail> settings_list = new ArrayList<>();
            List<SafetySoftware> software_list = new ArrayList<>();
            // These lookups are not caught here. A missing array makes the JSONException propagate
            // out of onEventRun, and the event is not marked successful.
            JSONArray ja_settings = jo.getJSONArray("phone_set_list");
            JSONArray ja_software = jo.getJSONArray("safety_list");
            for (int i = 0; i < ja_settings.length(); i++) {
                JSONObject jo_tmp = ja_settings.getJSONObject(i);
                SafetyDetail sd = new SafetyDetail(jo_tmp);
                settings_list.add(sd);
            }

            for (int i = 0; i < ja_software.length(); i++) {
                JSONObject jo_tmp = ja_software.getJSONObject(i);
                SafetySoftware sp = new SafetySoftware(jo_tmp);
                software_list.add(sp);
            }
            // Order sets the indices read in onEventRunEnd: JSON at 0, settings at 1, software at
            // 2.
            event.addReturnParam(jo);
            event.addReturnParam(settings_list);
            event.addReturnParam(software_list);
            event.setSuccess(true);
        }
    }

}
