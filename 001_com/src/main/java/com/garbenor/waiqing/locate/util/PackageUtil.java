/*
 * Finds which of a fixed set of package names are installed by filtering the PackageManager's
 * installed-package list against a list that is built lazily.
 */
package com.garbenor.waiqing.locate.util;

import android.content.pm.PackageInfo;

import com.garbenor.core.XApplication;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {
	
	private static List<String> packages;
	
	static List<String> getSecuritySoftwares(){
		// Built on the first call and shared; later calls return the same list object.
		if(packages==null){
			packages=new ArrayList<String>();
			packages.add("com.lbe.security");
			packages.add("com.qihoo360.mobilesafe");//360
			packages.add("com.cleanmaster.mguard_cn");//猎豹
			packages.add("com.tencent.qqpimsecure");//腾讯
			packages.add("com.huawei.systemmanager");//华为
			packages.add("com.ijinshan.mguard");//金山毒霸
		}
		return packages;
	}

	public static List<PackageInfo>  getInstallSecuritySoftwares(){
		List<PackageInfo> pis = XApplication.getApplication().getPackageManager().getInstalledPackages(0);
		List<String> checkPackages=getSecuritySoftwares();
		List<PackageInfo> list=new ArrayList<PackageInfo>();
		// A null package list gives an empty result rather than null; no match also gives an empty
		// list.
		if(pis!=null){
			for(PackageInfo pi:pis){
				if(checkPackages.contains(pi.packageName)){
					list.add(pi);
				}
			}
		}else{
			return list;
		}
		return list;
	}
}
