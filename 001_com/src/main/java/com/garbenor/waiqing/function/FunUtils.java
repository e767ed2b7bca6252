/*
 * Looks up what the user sees of a function and opens its screens. Names come first from the
 * function folders stored after login, searched folder by folder and one level into each folder's
 * children, then from the function's registered info. Launches go through the function's
 * configuration and do nothing for an unknown id.
 */
package com.garbenor.waiqing.function;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.FunFolderDB;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Locale;

/**
 * Names, icons and screen launches of the registered functions.
 */
public class FunUtils{
	
	public static String getFunName(Activity activity){
		return getFunName(WUtils.getFunId(activity), WUtils.getPartId(activity));
	}
	
	public static String getFunName(String funId){
		return getFunName(funId, null);
	}
	
	/**
	 * The name the login reply gives the function (and, with a partId, that part of it), else its
	 * registered name, or "" for an unknown id.
	 */
	public static String getFunName(String funId,String partId){
		// A null id gives "" here instead of failing in findName's equals call.
		if(funId == null){
			return "";
		}
		FunFolderDB db = FunFolderDB.read();
		if(db != null && db.fun_folder != null){
			for(LoginResult.FunFolder ff : db.fun_folder){
				String name = findName(ff, funId, partId);
				// Children are tried only when the folder entry itself doesn't match, and only one
				// level deep.
				if(name == null){
					for(LoginResult.FunItem child : ff.getChilds()){
						name = findName(child, funId, partId);
						if(name != null){
							break;
						}
					}
				}
				if(name != null){
					return name;
				}
			}
		}
		FunctionInfo fi = WQApplication.getFunctionInfo(funId);
		// No registered info, or a name resource of 0, gives "".
		if(fi == null || fi.mNameId == 0){
			return "";
		}
		return WUtils.getString(fi.mNameId);
	}
	
	private static String findName(LoginResult.FunItem item,String funId,String partId){
		// Folders never match, nor do entries with an empty name. An empty partId matches any
		// part; with partId "p1" only an entry whose part_id is "p1" matches.
		if(!item.isFolder() && funId.equals(item.fun_id) && !TextUtils.isEmpty(item.name)
				&& (TextUtils.isEmpty(partId) || partId.equals(item.part_id))){
			return item.name;
		}
		return null;
	}
	
	public static String getDetailTitle(Activity activity){
		return WUtils.getString(R.string.fun_detail_title, getFunName(activity));
	}
	
	/**
	 * The function's icon resource, or 0 for an unknown id.
	 */
	public static int getIcon(String funId){
		FunctionInfo fi = funId == null ? null : WQApplication.getFunctionInfo(funId);
		return fi == null ? 0 : fi.getIcon();
	}
	
	/**
	 * The last segment of a package name, lower case: "com.a.ui.task" gives "task".
	 */
	public static String getPackageLastName(String pkgName){
		int pos = pkgName.lastIndexOf('.');
		// With no dot, lastIndexOf gives -1 and the whole name is kept: "Task" gives "task".
		return pkgName.substring(pos + 1).toLowerCase(Locale.getDefault());
	}
	
	public static String getPackageLastName(Class<?> cls){
		return getPackageLastName(cls.getPackage().getName());
	}
	
	public static void launchFunctionActivity(Activity activity,String funId){
		FunctionInfo fi = WQApplication.getFunctionInfo(funId);
		if(fi != null){
			launchFunctionActivity(activity, fi, false);
		}
	}
	
	/**
	 * Opens the function's start screen; offline opens it for offline filling.
	 */
	public static void launchFunctionActivity(Activity activity,FunctionInfo fi,boolean offline){
		Bundle b = new Bundle();
		if(offline){
			// The extra is added only for offline, so a normal launch has no such key at all.
			b.putBoolean(Constant.Extra_Offline, true);
		}
		FunctionConfiguration fc = fi.getFunctionConfiguration();
		fc.launchActivity(activity, fc.getStartActivityClass(), b);
	}
	
	public static void launchFillActivity(Activity activity,String funId){
		launchFillActivity(activity, funId, null);
	}
	
	public static void launchFillActivity(Activity activity,String funId,Bundle b){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(funId);
		if(fc != null){
			Class<?> cls = fc.getFillActivityClass();
			// A function without a fill screen gives a null class, and nothing is launched.
			if(cls != null){
				fc.launchActivity(activity, cls, b);
			}
		}
	}
	
	public static void launchDetailActivity(Activity activity,String funId,String id){
		Bundle b = new Bundle();
		// The record id travels in the bundle under the key "id".
		b.putString("id", id);
		launchDetailActivity(activity, funId, b);
	}
	
	public static void launchDetailActivity(Activity activity,String funId,Bundle b){
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(funId);
		if(fc != null){
			fc.launchDetailActivity(activity, b);
		}
	}
}
