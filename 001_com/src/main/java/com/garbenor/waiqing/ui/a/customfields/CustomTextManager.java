/*
 * Resolves placeholders in UI text to customised wording. formatCustomText replaces each brace
 * group: a group starting with "fun" becomes a function name from FunUtils, and any other group
 * goes through formatVariable, which tries the server language pack, then a built-in string
 * resource, then the bare name. The pack is fetched over HTTP after login unless the login
 * response reports the version already stored. It is kept in memory and in XDB, and read back
 * lazily from XDB on first use once the user is initialised. onUserRelease clears this state so
 * the next user starts over.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DBStringVersion;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 自定义文本管理类
 */
public class CustomTextManager implements EventManager.OnEventListener,HttpLoginListener,ActivityResumeListener,UserInitialListener,UserReleaseListener{

	/**
	 * One variable's wording: "all" and defaultValue are read from the variant JSON, and
	 * funidToLanguage maps a function id without its "fun_" prefix to part values keyed by part id
	 * without "part_".
	 */
	private static class language implements Serializable {
	        
        private static final long serialVersionUID = 1L;

	    private String all;
	    
	    @JsonAnnotation(jsonKey="default")
	    private String defaultValue;

		/**
		 * key-funid，partid-value
		 */
		private HashMap<String, HashMap<String,String>> funidToLanguage = new HashMap<String, HashMap<String,String>>();
		
		public void putFunidWithValue(String funid,HashMap<String, String> partidvalue) {
			funidToLanguage.put(funid, partidvalue);
		}
		
		/**
		 * Always reads part "0", whatever partid is passed. An empty or unknown funid falls back
		 * to defaultValue, as does an empty "0" value when "all" is also empty. Example: with
		 * {"12":{"0":""}}, all "X" and funid "12", the result is "X".
		 */
		public String getValue(String funid,String partid){
			if(TextUtils.isEmpty(funid)){//没有功能id，使用default
				return this.defaultValue;
			}else{
				HashMap<String, String> partidvalue = funidToLanguage.get(funid);
				if(partidvalue == null){
					return this.defaultValue;
				}else{
					//取分区"0"的值，为空时使用all，再为空使用default
					String value = partidvalue.get("0");
					if(!TextUtils.isEmpty(value)){
						return value;
					}else{
						if(TextUtils.isEmpty(all)){
							return this.defaultValue;
						}else{
							return all;
						}
					}
				}
			}
		}
	}
	
	/**
	 * The whole pack, keyed by variable name; the fixed id LanguagePackID means saving and reading
	 * in XDB always address the same record.
	 */
	private static class LanguagePack extends IDObject{
		
		private static final long serialVersionUID = 1L;

		public LanguagePack() {
			super(LanguagePackID);
		}
		
		private HashMap<String, language> variantToLanguage = new HashMap<String, language>();
		
		public void putValueWithlanguage(String variant,language language) {
			variantToLanguage.put(variant, language);
		}
		
		/**
		 * An unknown variable yields "" rather than null, which formatVariable treats as missing
		 * before it falls back to the default string.
		 */
		public String getValue(String variant,String funid,String partid){
			String value;
			if(!variantToLanguage.containsKey(variant)){
				value = "";
			}else{
				language lg = variantToLanguage.get(variant);
				value = lg.getValue(funid, partid);
			}	
			return value;
		}
	}
	
    private static final String LanguagePackID = "LanguagePack";
	
	private static CustomTextManager instance = new CustomTextManager();
	
	public static CustomTextManager getInstance(){
		return instance;
	}
	
	private HashMap<String, Integer> mMapVarToDefaultStringId = new HashMap<String, Integer>();
	/**
	 * Created on the first registration, so it stays null until an interceptor is added.
	 */
	private HashMap<String, VariableIntercepter> mMapVarToIntercepter;
	
	private LanguagePack lgpack;
	
	/**
	 * Set once a pack has been downloaded, or once the login response shows the stored version is
	 * current. It stops further fetches until onUserRelease.
	 */
	private boolean getGetLanguagePackSuccess = false;
	/**
	 * 用户登录成功
	 */
	private boolean userLoingSuccess = false;
	
    /**
     * Runs once, for the eager singleton. It registers the HTTP runner for the pack event and adds
     * itself to XApplication to receive login, resume and user callbacks. It then maps each
     * variable name to its fallback resource.
     */
    private CustomTextManager(){
    	AndroidEventManager.getInstance().registerEventRunner(Event_LanguagePack, new getLanguagePack());
    	
    	XApplication.addManager(this);
    	
    	addVarDefaultStringId("kehu", R.string.var_client);
    	addVarDefaultStringId("yuangong", R.string.var_employee);
    	addVarDefaultStringId("baifang", R.string.var_visit);
    	addVarDefaultStringId("bumen", R.string.var_depart);
    	addVarDefaultStringId("shangpin", R.string.var_goods);
    	addVarDefaultStringId("dingdan", R.string.var_order);
    	addVarDefaultStringId("jinhuo", R.string.var_jinhuo);
    	addVarDefaultStringId("kucun", R.string.var_storage);
    	addVarDefaultStringId("xiaoliang", R.string.var_sale);
    	addVarDefaultStringId("tuihuo", R.string.var_return);
    	addVarDefaultStringId("daohuo", R.string.var_arrival);

    	addVarDefaultStringId("dinghuo", R.string.var_order_goods);
    	addVarDefaultStringId("shengchanriqi", R.string.var_production_date);
    	addVarDefaultStringId("linqishangpin", R.string.var_date_goods);
    	addVarDefaultStringId("dianping", R.string.var_comments);
    	
    	addVarDefaultStringId("daodianqiandao", R.string.var_arrival_sign);
    	addVarDefaultStringId("lidianqiantui", R.string.var_leave_sign);
    	addVarDefaultStringId("jingying", R.string.var_jingying);
    	addVarDefaultStringId("quyu", R.string.var_region);
    	addVarDefaultStringId("daodian", R.string.var_arrival_store);
    	addVarDefaultStringId("lidian", R.string.var_leave_store);
    	
    	addVarDefaultStringId("xundian", R.string.var_xundian);
    	
    	addVarDefaultStringId("appname", R.string.app_name);
    	addVarDefaultStringId("company", R.string.company);
    }

    
    public void addVarDefaultStringId(String var,int stringId){
    	mMapVarToDefaultStringId.put(var, stringId);
    }
    
    public interface VariableIntercepter{
    	public String onInterceptVariable(String var);
    }

    /**
     * The interceptor receives the variable name and returns the name to look up instead;
     * registering again for the same name replaces the earlier one.
     */
    public void registerVarIntercepter(String var,VariableIntercepter vi){
    	if(mMapVarToIntercepter == null){
    		mMapVarToIntercepter = new HashMap<String, CustomTextManager.VariableIntercepter>();
    	}
    	mMapVarToIntercepter.put(var, vi);
    }
    
    public void unregisterVarIntercepter(String var){
		if(mMapVarToIntercepter != null){
			mMapVarToIntercepter.remove(var);
		}
    }


	
	private static final String Event_LanguagePack = "/index/getLanguagePack";
	/**
	 * Example: {"kehu":{"default":"A","fun_12":{"part_0":"B"}}} gives variant "kehu" with
	 * defaultValue "A" and function "12" mapped to part "0" = "B".
	 */
	private static class getLanguagePack extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, Event_LanguagePack, null);
			LanguagePack pack = new LanguagePack();
			// The version is stored as soon as it arrives, even when the reply carries no pack.
			if(jo.has("language_ver")){
				String oldVersion = WUtils.safeGetString(jo, "language_ver");
				DBStringVersion.saveVersionCode("LanguagePack", oldVersion);
			}
			if(jo.has("language_pack")){
				jo = jo.getJSONObject("language_pack");
				Iterator<?> variant = jo.keys();
				while(variant.hasNext()){
					language lg = new language();
					String variantName = variant.next().toString();
					JSONObject variantJson = jo.getJSONObject(variantName);
					JsonParseUtils.parseAll(variantJson, lg);
					Iterator<?> fun = variantJson.keys();
					while(fun.hasNext()){
						String funid = fun.next().toString();
						//一级key
						if(!funid.equals("default") && !funid.equals("all")){
							JSONObject partJson = variantJson.getJSONObject(funid);
							Iterator<?> part = partJson.keys();
							HashMap<String, String> partidToValue = new HashMap<String, String>();
							while(part.hasNext()){
								String partid = part.next().toString();
								String partVariantValue = partJson.getString(partid);
								partid = partid.replace("part_", "");
								partidToValue.put(partid,partVariantValue);
							}
							lg.putFunidWithValue(funid.replace("fun_", ""), partidToValue);//partid-value
						}
					}
					pack.putValueWithlanguage(variantName, lg);
				}
				event.addReturnParam(pack);
				// Success is set only when a pack is present, so a reply without one leaves the
				// pack to be requested again on a later activity resume.
				event.setSuccess(true);
			}
		}
		
	}
	
    /**
     * Cache keyed by the text's hashCode; soft references let the collector drop entries. Only
     * texts without any placeholder are stored, so texts with placeholders are rebuilt on every
     * call.
     */
    private static SparseArray<SoftReference<String>> mapIdToString = new SparseArray<SoftReference<String>>();
    private static Pattern patternFunName = Pattern.compile("\\{\\w+(:\\w+)*\\}");
    
    /**
     * Example: "New {kehu}" with no pack and no interceptor becomes "New " followed by the
     * var_client string.
     */
    public String formatCustomText(String originText){
    	int id = originText.hashCode();
    	SoftReference<String> sf;
    	synchronized (mapIdToString) {
			sf = mapIdToString.get(id);
		}
        String cache = sf == null ? null : sf.get();
        if(cache == null){
            StringBuffer sb = null;
            Matcher m = patternFunName.matcher(originText);
            int start = 0;
            while (m.find()) {
            	if(sb == null){
            		sb = new StringBuffer();
            	}
            	sb.append(originText.subSequence(start, m.start()));
            	String fun = m.group();
            	fun = fun.substring(1,fun.length() - 1);
            	if(fun.startsWith("fun")){
            		String funId = getFunId(fun);
            		sb.append(FunUtils.getFunName(funId,getPartId()));
            	}else{
            		sb.append(formatVariable(fun));
            	}
            	start = m.end();
            }
            if(sb != null){
                sb.append(originText.subSequence(start, originText.length()));
                cache = sb.toString();
            }else{
                synchronized (mapIdToString) {
                    mapIdToString.put(id, new SoftReference<String>(originText));
				}
                cache = originText;
            }
        }
        return cache;
    }
    
    /**
     * The part after the first colon is the id, so "fun:12" gives "12". Without a colon the
     * current activity's function id is used, or null when there is no current activity.
     */
    private String getFunId(String fun){
    	String funId;
    	int pos = fun.indexOf(":");
    	if(pos>=0){
    		funId = fun.substring(pos + 1 , fun.length());
    	}else{
    		Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
    		funId = activity == null ? null : WUtils.getFunId(activity);
    	}
    	return funId;
    }
    
    private String getPartId(){
    	Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
		return activity == null ? null : WUtils.getPartId(activity);
    }
    
    /**
     * Steps run in order: the pack is loaded if it was never tried, an interceptor may rename the
     * variable, and then a non-empty pack value, the default string resource and finally the name
     * itself are tried in turn. Example: "foo" with no pack value and no resource returns "foo".
     */
    private String formatVariable(String text) {
    	String value;
    	if(lgpack == null && !this.packReaded){
    		readLanguagePack();
    	}
        if(mMapVarToIntercepter != null){
        	VariableIntercepter vi = mMapVarToIntercepter.get(text);
        	if(vi != null){
        	    text = vi.onInterceptVariable(text);
        	}
        }
        if(lgpack != null){
        	// Without a current activity the ids stay empty, and an empty funid selects the
        	// variant's default value.
        	String funId = "";
        	String partId = "";
        	Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
        	if(activity != null){
        		funId = WUtils.getFunId(activity);
        		partId = WUtils.getPartId(activity);
        	}
        	value = lgpack.getValue(text,funId,partId);
        	if(!TextUtils.isEmpty(value)){
        		return value;
        	}
		}
		Integer stringId = mMapVarToDefaultStringId.get(text);
		if(stringId == null){
			value = text;
		}else{
			value = WUtils.getString(stringId);
		}
    	return value;
    }
    
	/**
	 * On success the new pack replaces the in-memory one and is written to XDB on a background
	 * task.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			getGetLanguagePackSuccess = true;
			lgpack = event.findReturnParam(LanguagePack.class);
			asySaveLanguagePack(this.lgpack);
		}
	}
	
	private void asySaveLanguagePack(final LanguagePack lgpack) {
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {

			@Override
			protected Void doInBackground(Object ... params) {
				LanguagePack lgpack = (LanguagePack) params[0];
				XDB.getInstance().updateOrInsert(lgpack, true);
				return null;
			}
		};
		task.execute(lgpack);
	}
	
	/**
	 * 是否尝试读取语言包
	 */
	private boolean packReaded;
	
	/**
	 * Skipped until the user is initialised, and packReaded then prevents repeat reads until
	 * onUserRelease. When XDB holds no pack, the stored version is deleted, so the next login
	 * response cannot match it and a download is requested.
	 */
	private void readLanguagePack(){
		if(IMKernel.getInstance().isUserInitial() && this.lgpack == null){
			packReaded = true;
			lgpack = XDB.getInstance().readById(LanguagePackID, LanguagePack.class,true);
			if(lgpack == null){//清除本地库存语言包版本
				XApplication.runOnBackground(new Runnable() {

					@Override
					public void run() {
						DBStringVersion.deleteVersionCode(LanguagePackID);
					}
				});
			}
		}
	}

	/**
	 * Retries the download on each activity resume while the user is logged in and no pack has
	 * been obtained, unless a fetch is already running.
	 */
	@Override
	public void onActivityResume(BaseActivity activity) {
		if(!this.getGetLanguagePackSuccess && this.userLoingSuccess){
    		if(!AndroidEventManager.getInstance().isEventRunning(Event_LanguagePack, new Object[0])){
    			AndroidEventManager.getInstance().pushEventEx(Event_LanguagePack, this, new Object[0]);
    		}
    	}
	}

	@Override
	public void onHttpLogined(Event event, JSONObject jo) {
		this.userLoingSuccess = true;
		if(!this.getGetLanguagePackSuccess){
			String version = WUtils.safeGetString(jo, "language_ver");
			String oldVersion = DBStringVersion.readVersionCode(LanguagePackID);
			if(TextUtils.equals(version, oldVersion)){
				getGetLanguagePackSuccess = true;
			}else if(!AndroidEventManager.getInstance().isEventRunning(Event_LanguagePack, new Object[0])){
	    		AndroidEventManager.getInstance().pushEventEx(Event_LanguagePack, this, new Object[0]);
	    	}
		}
	}


	@Override
	public void onUserInitial(String id, boolean isAutoLogin) {
	}


	/**
	 * Resets every flag and drops the pack so that the next user's login fetches or reads the pack
	 * again.
	 */
	@Override
	public void onUserRelease(String id) {
		this.userLoingSuccess = false;
		this.getGetLanguagePackSuccess = false;
		this.lgpack = null;
		this.packReaded = false;
	}
}
