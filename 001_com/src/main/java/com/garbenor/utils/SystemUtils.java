/*
 * Static helpers for Android screens: converting dip to pixels, inflating views and setting
 * padding, starting activities with extras, reading device state (network, GPS, airplane mode,
 * foreground), limiting EditText input, placing a popup beside a list item, and value tools such
 * as lenient number parsing, serialization, reflection lookups and shrinking a picture to a JPEG.
 * The class keeps no state of its own. addPluginClassName and getInputPluginClassNames work as a
 * pair through the intent extra EXTRA_PLUGIN_CLASS_NAMES: the first runs on the sending side and
 * the second in the started activity. nameFilter relies on PinyinUtils.getFirstSpell so that a
 * name can also be matched by its pinyin initials.
 */
package com.garbenor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.core.XApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SystemUtils {
	
	/**
	 * Intent extra key under which addPluginClassName stores, and getInputPluginClassNames reads,
	 * the list of plugin class names.
	 */
	public static final String EXTRA_PLUGIN_CLASS_NAMES = "xplugin_class_names";
	
	public static int dipToPixel(Context context,float dip){
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 1 dip
		// at density 1.5 gives 1.5 + 0.5 = 2.0 and so 2, where truncation alone would give 1.
		return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public static View inflate(Context context,int layoutId){
		// The view is inflated with no parent, so layout parameters on the layout's root are not
		// applied until the view is added to a container.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
	
	public static void setTextColorResId(TextView tv,int colorResId){
		// Taking a color state list means the id may point to a selector, so the text color
		// follows the view's pressed or enabled state.
		tv.setTextColor(tv.getResources().getColorStateList(colorResId));
	}
	
	public static void setPaddingBottom(View v,int padding){
		v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), padding);
	}
	
	public static void setPaddingLeft(View v,int padding){
		v.setPadding(padding, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
	}
	
	public static String getTrimText(TextView tv){
		return tv.getText().toString().trim();
	}
	
	// ----- launching -----
	
	public static void launchActivity(Activity activity,Class<?> c){
		activity.startActivity(new Intent(activity, c));
	}
	
	public static void launchActivity(Activity activity,Class<?> c,Bundle b){
		Intent i = new Intent(activity, c);
		// A null bundle is allowed and just adds no extras; the same holds in
		// launchActivityForResult.
		if(b != null){
			i.putExtras(b);
		}
		activity.startActivity(i);
	}
	
	public static void launchActivityForResult(Activity activity,Class<?> c,int requestCode){
		activity.startActivityForResult(new Intent(activity, c), requestCode);
	}
	
	public static void launchActivityForResult(Activity activity,Class<?> c,Bundle b,int requestCode){
		Intent i = new Intent(activity, c);
		if(b != null){
			i.putExtras(b);
		}
		activity.startActivityForResult(i, requestCode);
	}
	
	/**
	 * Starts the activity with the extra "id".
	 */
	public static void launchIDActivity(Activity activity,Class<?> c,String id){
		Intent i = new Intent(activity, c);
		i.putExtra("id", id);
		activity.startActivity(i);
	}
	
	/**
	 * Starts the activity with the extras "id" and "name".
	 */
	public static void launchIDAndNameActivity(Activity activity,Class<?> c,String id,String name){
		Intent i = new Intent(activity, c);
		i.putExtra("id", id);
		i.putExtra("name", name);
		activity.startActivity(i);
	}
	
	public static void launchHome(Activity activity){
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is needed because the home screen runs in its own task; the effect matches
		// pressing the home button, and this app stays alive behind it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(i);
	}
	
	public static Intent createSingleTaskIntent(Context context,Class<?> c){
		Intent i = new Intent(context, c);
		// With CLEAR_TOP and SINGLE_TOP, an instance already in the task is reused: the activities
		// above it are finished and it receives the intent through onNewIntent instead of being
		// created again.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return i;
	}
	
	public static void callPhone(Activity activity,String phone){
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
	
	/**
	 * Asks the started activity to register a plugin of the class (it needs a constructor without
	 * arguments).
	 */
	public static void addPluginClassName(Intent intent,Class<?> pluginClass){
		// The existing list is read first so that several calls on one intent add up; a class
		// added twice is listed twice.
		ArrayList<String> names = intent.getStringArrayListExtra(EXTRA_PLUGIN_CLASS_NAMES);
		if(names == null){
			names = new ArrayList<String>();
		}
		names.add(pluginClass.getName());
		intent.putStringArrayListExtra(EXTRA_PLUGIN_CLASS_NAMES, names);
	}
	
	public static Collection<String> getInputPluginClassNames(Activity activity){
		// A missing intent or extra gives an empty list, so callers can loop over the result
		// without a null check.
		ArrayList<String> names = activity.getIntent() == null ? null :
			activity.getIntent().getStringArrayListExtra(EXTRA_PLUGIN_CLASS_NAMES);
		return names == null ? new ArrayList<String>() : names;
	}
	
	// ----- state of the device -----
	
	public static boolean isDebug(){
		// False when no application object is available yet; otherwise it reflects the debuggable
		// flag of the installed build.
		ApplicationInfo ai = XApplication.getApplication() == null ? null : XApplication.getApplication().getApplicationInfo();
		return ai != null && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	private static NetworkInfo getActiveNetwork(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Shared by the network checks below; null when there is no connectivity service or no
		// active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
	
	public static boolean isNetworkAvailable(Context context){
		NetworkInfo ni = getActiveNetwork(context);
		return ni != null && ni.isConnected();
	}
	
	public static boolean isWifi(Context context){
		NetworkInfo ni = getActiveNetwork(context);
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static boolean isDataOpen(Context context){
		NetworkInfo ni = getActiveNetwork(context);
		// Only the active network is examined, so with WiFi active this is false even when mobile
		// data is switched on.
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_MOBILE;
	}
	
	/**
	 * A mobile connection through a WAP gateway (an access point name ending in "wap").
	 */
	public static boolean isWapNet(){
		NetworkInfo ni = getActiveNetwork(XApplication.getApplication());
		// Unlike the other checks, this one does not require the network to be connected, and it
		// uses the application's context. The extra info is lower-cased first, so a name ending in
		// "WAP" also matches.
		return ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.getExtraInfo() != null
				&& ni.getExtraInfo().toLowerCase().endsWith("wap");
	}
	
	public static boolean isGPSEnable(Context context){
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Whether the developer setting that allows mock locations is on.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMockGPSSettingOpen(Context context){
		String v = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
		// The setting is a string: any value other than "0" counts as on, and a missing value
		// counts as off.
		return v != null && !"0".equals(v);
	}
	
	public static boolean isAirplaneOn(Context context){
		// When the setting cannot be read, it defaults to 0, which means off.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	/**
	 * True when none of the application's processes is in the foreground.
	 */
	public static boolean isInBackground(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> ps = am == null ? null : am.getRunningAppProcesses();
		// When no process list is available, the app is treated as being in the foreground.
		if(ps == null){
			return false;
		}
		for(ActivityManager.RunningAppProcessInfo pi : ps){
			// Only the process whose name equals the package name is examined.
			if(pi.processName.equals(context.getPackageName())){
				return pi.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// When no such process is listed, the app counts as being in the background.
		return true;
	}
	
	public static String getVersionName(Context context){
		try{
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Returns "" instead of null, also when the package lookup fails.
			return pi.versionName == null ? "" : pi.versionName;
		}catch(Exception e){
			return "";
		}
	}
	
	public static String getPhoneModel(){
		return Build.MODEL;
	}
	
	/**
	 * The application's folder on external storage (its files folder when there is none).
	 */
	public static String getExternalPath(Context context){
		File f = context.getExternalFilesDir(null);
		// Falls back to internal storage when external storage is unavailable, so a path is always
		// returned.
		if(f == null){
			f = context.getFilesDir();
		}
		// Creates the folder before its path is handed out; the result of mkdirs is ignored.
		f.mkdirs();
		return f.getAbsolutePath();
	}
	
	public static String getExternalCachePath(Context context){
		File f = context.getExternalCacheDir();
		if(f == null){
			f = context.getCacheDir();
		}
		f.mkdirs();
		return f.getAbsolutePath();
	}
	
	// ----- input -----
	
	public static void hideInputMethod(Activity activity){
		View v = activity.getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden.
		if(v != null){
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	private static void addFilter(EditText et,InputFilter filter){
		InputFilter[] old = et.getFilters();
		// The new filter is appended rather than replacing the old ones, so filters already on the
		// field, such as a length limit, keep working and the new one runs last.
		InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
		filters[old.length] = filter;
		et.setFilters(filters);
	}
	
	/**
	 * The text can hold no line breaks.
	 */
	public static void filterEnterKey(EditText et){
		addFilter(et, new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Only the inserted text is examined. Returning null accepts it unchanged, and
				// returning a string replaces it: pasting "a\nb" inserts "ab".
				String s = source.subSequence(start, end).toString();
				if(s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0){
					return s.replace("\n", "").replace("\r", "");
				}
				return null;
			}
		});
	}
	
	public static void addEditTextLengthFilter(EditText et,int maxLength){
		// Each call adds another LengthFilter, so after two calls the smaller limit wins.
		addFilter(et, new InputFilter.LengthFilter(maxLength));
	}
	
	public static void copyToClipBoard(Context context,String text){
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}
	
	/**
	 * Shows the window below the list item view, or above it when there is no room below.
	 */
	public static void showPopupWindowByListItem(PopupWindow pw,ListView lv,View item){
		// The content view may not have been laid out yet, so it is measured without constraints
		// to learn the popup's height.
		pw.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = pw.getContentView().getMeasuredHeight();
		int[] loc = new int[2];
		item.getLocationInWindow(loc);
		int[] lvLoc = new int[2];
		lv.getLocationInWindow(lvLoc);
		// Positions are window coordinates. For example, an item at top 900 with height 100, a
		// popup of height 200, and a list at top 100 with height 1000 give 900 + 100 + 200 = 1200
		// > 1100, so the popup is shifted up by 300 and its bottom meets the item's top.
		if(loc[1] + item.getHeight() + height > lvLoc[1] + lv.getHeight()){
			pw.showAsDropDown(item, 0, -item.getHeight() - height);
		}else{
			pw.showAsDropDown(item);
		}
	}
	
	// ----- values -----
	
	public static long safeParseLong(String s){
		try{
			// The text is trimmed first, so " 42 " parses to 42; null, empty, non-numeric or
			// out-of-range text gives 0. A returned 0 can therefore also mean the text was not a
			// number.
			return Long.parseLong(s.trim());
		}catch(Exception e){
			return 0;
		}
	}
	
	public static int safeParseInt(String s){
		try{
			return Integer.parseInt(s.trim());
		}catch(Exception e){
			return 0;
		}
	}
	
	public static boolean isArrayContain(Object[] array,Object o){
		if(array != null){
			for(Object a : array){
				// A null element matches only a null o; other elements are compared with equals.
				if(a == null ? o == null : a.equals(o)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when the name holds the key (ignoring case), or its pinyin initials do.
	 */
	public static boolean nameFilter(String name,String key){
		if(name == null || key == null){
			return false;
		}
		// Both sides are lower-cased, so case never matters. For example, "外勤" has the initials
		// "WQ", so the key "wq" matches through them.
		String k = key.toLowerCase();
		return name.toLowerCase().contains(k) || PinyinUtils.getFirstSpell(name).toLowerCase().contains(k);
	}
	
	public static byte[] objectToByteArray(Object o){
		if(o == null){
			return null;
		}
		// The object and everything it refers to must be serializable; otherwise writeObject
		// throws an IOException and null is returned.
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			// Closing flushes the object stream before the bytes are taken.
			oos.close();
			return bos.toByteArray();
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The class given as the type argument of base (a generic class with one type parameter)
	 * in the hierarchy of c.
	 */
	public static Class<?> getSingleGenericClass(Class<?> c,Class<?> base){
		// the type arguments met on the way up, so that a parameter passed on (E) resolves
		java.util.Map<Type, Type> vars = new java.util.HashMap<Type, Type>();
		// Walks up from c one superclass per step. At each step the superclass's type parameters
		// are bound to the arguments c passes, and an argument that is itself a parameter bound
		// lower down takes that binding. For example, with A extends B<String> and B<E> extends
		// Base<E>: at A, E becomes String; at B, Base's parameter becomes String; Base is the raw
		// type there, so String.class is returned.
		while(c != null && c != Object.class){
			Type t = c.getGenericSuperclass();
			if(t instanceof ParameterizedType){
				Type[] args = ((ParameterizedType)t).getActualTypeArguments();
				Type[] params = c.getSuperclass().getTypeParameters();
				for(int i = 0; i < args.length; i++){
					vars.put(params[i], vars.containsKey(args[i]) ? vars.get(args[i]) : args[i]);
				}
			}
			if(t instanceof ParameterizedType && ((ParameterizedType)t).getRawType() == base){
				Type arg = vars.get(base.getTypeParameters()[0]);
				// A parameterized argument such as List<String> gives its raw class List; a type
				// variable left unbound gives null.
				if(arg instanceof Class){
					return (Class<?>)arg;
				}
				if(arg instanceof ParameterizedType){
					return (Class<?>)((ParameterizedType)arg).getRawType();
				}
				return null;
			}
			c = c.getSuperclass();
		}
		return null;
	}
	
	/**
	 * The method of the class or its superclasses, any visibility, or null.
	 */
	public static Method getMethod(Class<?> c,String name,Class<?>... parameterTypes){
		while(c != null){
			try{
				// getDeclaredMethod finds methods of any visibility but only in that one class,
				// which is why the loop walks up. Parameter types must match exactly, and a
				// subclass's method is found before a superclass's.
				Method m = c.getDeclaredMethod(name, parameterTypes);
				m.setAccessible(true);
				return m;
			}catch(NoSuchMethodException e){
				c = c.getSuperclass();
			}
		}
		return null;
	}
	
	/**
	 * Scales the picture down to fit width x height and saves it as a JPEG at newPath.
	 */
	public static boolean compressBitmapFile(String path,String newPath,int width,int height){
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first pass reads only the picture's size and allocates no pixels.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		// A missing file, or one that is not a picture, gives no size.
		if(op.outWidth <= 0 || op.outHeight <= 0){
			return false;
		}
		int sample = 1;
		// The sample size doubles while the next halving still leaves either side at least its
		// target. For example, 4000x3000 with a target of 800x600 gives 2, then 4, then stops
		// because 500 < 800 and 375 < 600. The decoded picture is 1000x750, so the saved file can
		// be larger than the target.
		while(op.outWidth / (sample * 2) >= width || op.outHeight / (sample * 2) >= height){
			sample *= 2;
		}
		// New options are used so that inJustDecodeBounds is off for the real decode.
		op = new BitmapFactory.Options();
		op.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, op);
		if(bmp == null){
			return false;
		}
		FileOutputStream fos = null;
		try{
			File f = new File(newPath);
			if(f.getParentFile() != null){
				f.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(f);
			// JPEG quality is 80, and the method returns the result of compress.
			return bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		}catch(IOException e){
			return false;
		}finally{
			if(fos != null){
				try{ fos.close(); }catch(IOException e){}
			}
			// Runs on every exit after a successful decode, including failures, so the bitmap's
			// memory is always recycled.
			bmp.recycle();
		}
	}
}
