/*
 * Supplies app-specific UI hooks on top of the core provider: it wraps Resources objects, returns
 * a custom layout-inflater factory, and starts a photo-capture intent that writes to a given file.
 * Each Resources source gets one wrapper, held in a soft-reference cache and rebuilt on demand
 * once the garbage collector clears it. For capture, the installed handlers of the image-capture
 * action are searched in three passes before the choice is pinned with setPackage. When the
 * package manager returns no list, or an empty one, control passes to the parent implementation.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.garbenor.core.XUIProvider;
import com.garbenor.waiqing.ui.a.customfields.LayoutInflateCustomTextFactory;
import com.garbenor.waiqing.ui.a.customfields.ResourcesWrapper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

public class WQUIProvider extends XUIProvider{
	
	/**
	 * Packages skipped by the second pass of launchCameraPhoto; entries are compared with
	 * equalsIgnoreCase, so the capitalised entries still match lowercase package names.
	 */
	public static String mOtherPaks[] = {"com.mt.mtxx.mtxx",
			"com.vmt.lamppu",
			"jp.naver.linecamera.android",
			"com.devline.camviewer",
			"com.onemanwithcameralomochina",
			"com.onemanwithcameralomo",
			"com.starvedia.mCamView",
			"com.nhn.android.ncamera",
			"cn.nubia.camera",
			"com.nuuo.platform.android",
			"com.pipcameraqq.qqactivity",
			"com.wombatix.pxcam",
			"my.beautyCamera",
			"cn.poco.BabyCamera",
			"my.PCamera",
			"com.qik.android",
			"com.tencent.qqpicshow",
			"com.csz.retricacameraplus",
			"com.seedonk.android.androidseedonk",
			"com.sonymobile.extras.liveware.extension.camera",
			"com.tencent.ibg.camera",
			"com.surem.sureeye",
			"com.alexvas.dvr",
			"com.tch.camera",
			"com.megapixel.jerry.trafficcam",
			"com.ucamera.ucamtablet",
			"com.covworks.uface",
			"com.androidillusion.videocamillusion",
			"com.gViewerX",
			"x.vije.cam",
			"object.xxcamera.client",
			"com.seedonk.android.androidisecurityplus",
			"me.airtake",
			"com.baidu.baiducamera",
			"info.eeebekej.ehejdlecebeked",
			"com.baidu.supercamera",
			"com.meitu.facefactory",
			"lightmeeter.com",
			"com.nemustech.ncam",
			"com.zihua.android.drivingRecords",
			"com.simpleton.android",
			"com.pipcamera.activity",
			"com.by.butter.camera",
			"com.huotu.funnycamera",
			"com.netviewtech",
			"com.itoytoy.spycams",
			"com.linever.android.horrorcamera",
			"com.vee.beauty",
			"cenix.android.camerabooth",
			"Com.piviandco.agingbooth",
			"com.Elive",
			"com.tencent.zebra",
			"Com.seventeenmiles.sketch",
			"Com.ljezny.pencilcamera",
			"Com.joeware.android.gpulumera",
			"Com.ejnet.weathercamera",
			"Com.gypsii.activity",
			"Com.arcsoft.camera",
			"Com.cyberlink.youperfect",
			"Panorama.activity",
			"com.talunte.liveCamera",
			"Com.weico.plus",
			"Com.rcplatform.tattoo",
			"Com.km.utils.silentcamera",
			"Net.qtwn.android.camera",
			"Com.cvrt.cameralite",
			"Teaonly.droideye",
			"Com.yunmall.xigua",
			"Com.layar",
			"vStudio.Android.Camera360",
			"vStudio.Android.Camera360Olympics",
			"Com.gangyun.camerabox",
			"slide.cameraZoom.propspack",
			"com.NBT.camera.my",
			"com.solo.theme.camera360Font",
			"Com.face.analysis.lpro",
			"Com.quvideo.xiaoying",
			"Com.adroidzstrone.instantheartratehg",
			"Com.ookapi.sencare",
			"Com.holiestar.newscamera",
			"Com.almalence.night",
			"Mobi.borken.android.nightvision",
			"Com.thundersoft.hz.selfportrait",
			"Com.mhc.android",
			"com.zecurisoft.mhc1109",
			"Com.youku.paike",
			"com.insasofttech.GhostCam",
			"Com.meitu.pomelo",
			"Com.cfinc.decopic",
			"obg1.FaceBlender",
			"Com.androidillusion.videocamillusionpro",
			"Com.flavionet.android.camera.lite",
			"com.bh.android.ExpenseRecorder",
			"kr.co.netcury",
			"com.logitech.android",
			"com.yeujfkflf.modke",
			"com.rongcai.show",
			"com.meitu.meipaimv",
			"com.meitu.meiyancamera",
			"com.meitu.makeup",
			"com.arcnobi.opencam",
			"com.tencent.qqcamera",
			"com.meituzhushou.ui",
			"com.allen.mpbase",
			"cn.menue.owncamera",
			"com.um.youpai",
			"com.softtiger.nicecamera",
			"com.manboker.headportrait",
			"jp.gmo_media.decoproject",
			"com.hs.app.screencam",
			"com.vdcam.jtsst",
			"com.gangyun.loverscamera",
			"com.renew.qukan",
			"com.debaclesoftware.pano",
			"HDcom.joyhd.procam",
			"com.ucamera.ucam",
			"com.InstaDaily.Activity",
			"com.arcsoft.arcnotezh",
			"com.gmb.camarahd7",
			"com.forgottensystems.multicamerafree",
			"com.gt.smartphone",
			"com.ephemerald.cameraassistant",
			"com.zecurisoft.mhc",
			"com.vtcreator.android360",
			"com.yudo.sfera",
			"vStudio.Android.Camera360Memento",
			"dennis.glowiszyn.dreid.picture.without.glasses",
			"obg1.PhotafPro",
			"com.siulun.Camera3D",
			"com.aesalert",
			"com.moblynx.cameraics",
			"photo.camera.appdolphin.artscamera",
			"com.sambardeer.app.bananacamera",
			"com.commsource.beautyplus",
			"com.tinypiece.android.cs",
			"org.rgmhpjjt.hlkqju.prvrnv",
			"vStudio.Android.Fantasy",
			"com.dama.camera2",
			"com.dooblou.SECuRETLiveStreamBETA",
			"com.perracolabs.cpd",
			"com.eyespyfx.acs",
			"object.liou.client",
			"com.cyworld.camera",
			"com.mialte.deltacam",
			"com.dermandar.panorama",
			"com.dermandar.panoramaf",
			"com.easymobile.show",
			"fr.xplod.focal",
			"ymst.android.fxcamera",
			"com.turbo.ipcamera.client",
			"com.moblynx.cameraicsplus",
			"com.july.hidecameratrial",
			"com.instagram.android",
			"si.modula.android.instantheartrate.tt",
			"com.ggxsoft.ipcamamlite",
			"net.jbong.FFmpegBasic",
			"com.dessoft.ipcamera",
			"com.ivideon.client",
			"com.oss.goodcamera2",
			"cn.com.vtion.www",
			"com.tinypiece.android.mlc",
			"com.pv610.photocomics",
			"eu.silentspycamera",
			"com.snoweye.spycamera",
			"com.ucamera.uspycam",
			"com.almalence.opencam",
			"com.gocome.opencam",
			"com.ventel.android.radardroid.lite",
			"com.example.xiaoxianrou",
			"com.caiguda.hdwallpapersbeta"};
	
	/**
	 * Keyed by the Resources hash code; values are soft so wrappers can be reclaimed under memory
	 * pressure, after which createResources builds a fresh one for the same key.
	 */
	private SparseArray<SoftReference<ResourcesWrapper>> mMapIdToResource = new SparseArray<SoftReference<ResourcesWrapper>>();
	
	@Override
	public Resources createResources(Resources res) {
		int id = res.hashCode();
		// A missing entry and a cleared reference are handled the same way: both leave wrapper
		// null and cause a new wrapper to be created and stored.
		SoftReference<ResourcesWrapper> sf = mMapIdToResource.get(id);
		ResourcesWrapper wrapper = sf == null ? null : sf.get();
		if(wrapper == null){
			wrapper = new ResourcesWrapper(res);
			mMapIdToResource.put(id, new SoftReference<ResourcesWrapper>(wrapper));
		}
		return wrapper;
	}
	
	@Override
	public LayoutInflater.Factory createLayoutInflateFactory(Activity activity) {
		return new LayoutInflateCustomTextFactory();
	}
	
	@Override
	public void launchCameraPhoto(Activity activity, String path,
			int requestCode) {
		
		Intent target = new Intent("android.media.action.IMAGE_CAPTURE");
        // The file path becomes a file Uri in EXTRA_OUTPUT, so the chosen app is asked to write
        // the picture to that file.
        target.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        
        List<ResolveInfo> ris = activity.getPackageManager().queryIntentActivities(target, 0);
        if(ris != null){
        	// prefer a system camera, then any camera app not in the list, then the first match
        	boolean bFind = false;
        	for(ResolveInfo ri : ris){
	        	// This is a substring test, so any package whose name contains this text
	        	// qualifies, and the first such handler in query order wins.
	        	if(ri.activityInfo.packageName.contains("com.android.")){
	        		target.setPackage(ri.activityInfo.packageName);
	        		activity.startActivityForResult(target, requestCode);
	        		bFind = true;
	        		break;
	        	}
        	}
        	if(!bFind){
        		// For example, with handlers [com.instagram.android, com.foo.cam], the first pass
        		// finds nothing because the first name lacks the trailing-dot text, this pass
        		// skips the listed package, and com.foo.cam is launched.
        		for(ResolveInfo ri : ris){
        			boolean bContain = false;
        			for(String s : mOtherPaks){
        				if(s.equalsIgnoreCase(ri.activityInfo.packageName)){
        					bContain = true;
        					break;
        				}
        			}
        			if(bContain == false){
        				target.setPackage(ri.activityInfo.packageName);
                		activity.startActivityForResult(target, requestCode);
                		bFind = true;
                		break;
        			}
        		}
        	}
        	// Reached only when every handler is in the skip list or the list is empty; a
        	// non-empty list falls back to its first entry.
        	if(bFind == false){
        		if(ris.size() > 0){
        			target.setPackage(ris.get(0).activityInfo.packageName);
            		activity.startActivityForResult(target, requestCode);
            		return;
        		}
        		// An empty query result ends up here, leaving the launch to the parent provider.
        		super.launchCameraPhoto(activity, path, requestCode);
        	}
        }else{
        	super.launchCameraPhoto(activity, path, requestCode);
        }
	}

}
