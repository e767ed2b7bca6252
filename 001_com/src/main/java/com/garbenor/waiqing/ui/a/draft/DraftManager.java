/*
 * Central entry for drafts, kept as one shared instance. As an activity-create listener it
 * attaches DraftFillActivityPlugin to a FillActivity that is online and has drafts enabled. It
 * builds draft folders under external storage as draft/<class key>/<id>/ and converts stored Draft
 * rows into items, deleting rows that fail conversion. loadDrafts merges drafts from the
 * function's handler with those from every registered DraftLoadListPlugin, and onPreLoadDrafts
 * attaches the list plugin that keeps them current.
 */
package com.garbenor.waiqing.ui.a.draft;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @see Draft
 */
public class DraftManager implements ActivityCreateListener{

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static DraftManager instance = new DraftManager();
	public static DraftManager getInstance(){
		return instance;
	}
	private DraftManager(){}
	
	public static String getDraftFolder(BaseItem pd){
		return getDraftFolder(pd.getClass(), pd.getId());
	}
	
	public static String getDraftFolder(Class<?> cls,String id){
		return getDraftFolder(cls.getName(),id);
	}
	
	static String getDraftFolder(String className,String id){
		// For example, class com.a.b.Item with id 7 gives <root>/draft/bItem/7/ with a trailing
		// separator.
		return getDraftFolder(className)+File.separator+id+File.separator;
	}
	
	public static String getDraftFolder(){
		return SystemUtils.getExternalPath(XApplication.getApplication())+File.separator+"draft"+File.separator;
	}
	
	/**
	 * Keeps only the last package segment plus the simple name: com.a.b.Item gives index 7,
	 * prevName com.a.b, lastName Item, and subName bItem. The class name must contain a dot,
	 * because lastIndexOf returning -1 makes substring(0, -1) throw.
	 */
	public static String getDraftFolder(String className){
		int index = className.lastIndexOf(".");
		String prevName = className.substring(0, index);
		String lastName = className.substring(index+1);
		String subName = prevName.substring(prevName.lastIndexOf(".")+1);
		subName += lastName;
		return getDraftFolder()+subName;
	}
	
	public static String getTableName(Class<?> itemClass){
		return XDB.getTableName(itemClass);
	}
	
	public static <T extends BaseItem> List<T> draftToItems(Class<T> itemClass,List<Draft> drafts){
		return draftToItems(getTableName(itemClass), itemClass, drafts);
	}
	
	public static <T extends BaseItem> List<T> draftToItems(String tableName,Class<T> itemClass,List<Draft> drafts){
		return draftToItems(tableName, itemClass, drafts, null);
	}
	
	/**
	 * 将草稿转换为对象
	 */
	public static <T extends BaseItem> List<T> draftToItems(String tableName,Class<T> itemClass,List<Draft> drafts,DraftToItemCallback cb){
		// Drafts whose toItem returns null are deleted from the table by id, so they are not read
		// again.
		List<T> items = new ArrayList<T>();
		if(cb == null){
			for(Draft d : drafts){
				T item = d.toItem(itemClass);
				if(item != null){
					items.add(item);
				}else{
					XDB.getInstance().delete(tableName, d.getId());
				}
			}
		}else{
			for(Draft d : drafts){
				// The callback runs before conversion, so values it sets are seen by toItem.
				cb.onDraftToItem(d);
				T item = d.toItem(itemClass);
				if(item != null){
					items.add(item);
				}else{
					XDB.getInstance().delete(tableName, d.getId());
				}
			}
		}
		return items;
	}

	@Override
	public void onActivityCreate(BaseActivity activity) {
		if(activity instanceof FillActivity){
			// Offline mode never gets the fill plugin.
			if(!WUtils.isOfflineMode(activity)){
				boolean hasDraft = false;
				// An activity that implements DraftFillInterface decides for itself; otherwise the
				// function configuration decides.
				if(activity instanceof DraftFillInterface){
					hasDraft = ((DraftFillInterface) activity).hasDraft();
				}else{
					FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity));
					hasDraft = fc.hasDraft();
				}
				if(hasDraft){
					activity.registerPlugin(new DraftFillActivityPlugin());
				}
			}
		}
	}

	public void onPreLoadDrafts(final PullToRefreshActivity activity, final SetBaseAdapter draftAdapter) {
		activity.registerPlugin(new DraftListActivityPlugin(draftAdapter));
	}
	
	public Collection<? extends BaseItem> loadDrafts(PullToRefreshActivity activity){
		Collection<BaseItem> drafts = new ArrayList<BaseItem>();
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity));
		// A null draft class means the function stores no drafts, so only plugins contribute.
		Class draftClass = fc.getDraftClass();
		if(draftClass != null){
			drafts.addAll(fc.createDraftHandler().readDrafts(draftClass));
		}
		// Every registered DraftLoadListPlugin is asked, and null results are skipped.
		for(DraftLoadListPlugin p : XApplication.getManagers(DraftLoadListPlugin.class)){
			Collection<? extends BaseItem> temp = p.onLoadDrafts(activity);
			if(temp != null){
				drafts.addAll(temp);
			}
		}
		return drafts;
	}
	
	public interface DraftFillInterface{
		public boolean hasDraft();
	}

	public interface DraftLoadListPlugin extends AppBaseListener{
		public Collection<? extends BaseItem> onLoadDrafts(PullToRefreshActivity activity);
	}
	
	public interface DraftToItemCallback{
		/**
		 * @see #draftToItems(String, Class, List, DraftToItemCallback)
		 */
		public void onDraftToItem(Draft d);
	}
}
