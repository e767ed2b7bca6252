/*
 * Builds a flat list of FunItems, either from the stored FunFolderDB or from the open folder, and
 * hands it to a private grid adapter. A successful login, a change in unread numbers and a UI
 * update event all rebuild the list. The open folder is the only navigation state: a folder tap
 * sets it, back clears it, and updateUI reads it to choose which list to show. Unread numbers are
 * read from WQApplication each time a cell is bound, so a rebuild is needed to show new counts.
 */
package com.garbenor.waiqing.activity.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.waiqing.FunFolderDB;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionInfo;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The functions tab: the grid of the functions and folders the login reply grants (fun_folder),
 * each function shown when the app registered it (FunctionInfo) and no plugin hides it, with its
 * unread number. A tap opens the function's start screen, or the folder's functions.
 */
public class FunctionActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/** The title is the company's name rather than "Functions". */
	public static boolean UseHomeNameTitle;
	
	private GridView			mGridView;
	private FunctionAdapter		mAdapter;
	/**
	 * The folder whose children are shown; null shows the top level.
	 */
	private LoginResult.FunItem	mFolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGridView = (GridView)findViewById(R.id.gv);
		mAdapter = new FunctionAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		addAndManageEventListener(WQEventCode.HTTP_Login);
		addAndManageEventListener(WQEventCode.Notify_Function_Unread_Changed);
		addAndManageEventListener(WQEventCode.Notify_UpdateFunctionUI);
		updateUI();
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.main_activity_function;
		ba.mAddBackButton = false;
		// The default string title is used when the flag is off or no company name is stored.
		String company = WQSharedPreferenceDefine.getStringValue("com_name", null);
		if(UseHomeNameTitle && !TextUtils.isEmpty(company)){
			ba.mTitleText = company;
		}else{
			ba.mTitleTextStringId = R.string.main_tab_function;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// && binds tighter than ||, so only the login has to succeed; the other two events refresh
		// the grid whatever their result.
		if(event.isEventCode(WQEventCode.HTTP_Login) && event.isSuccess() 
				|| event.isEventCode(WQEventCode.Notify_Function_Unread_Changed)
				|| event.isEventCode(WQEventCode.Notify_UpdateFunctionUI)){
			updateUI();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first leaves an open folder, and only at the top level is it passed to the
		// activity.
		if(mFolder != null){
			mFolder = null;
			updateUI();
		}else{
			super.onBackPressed();
		}
	}
	
	protected void updateUI(){
		List<LoginResult.FunItem> items = new ArrayList<LoginResult.FunItem>();
		if(mFolder != null){
			addShowItems(items, mFolder.getFilterChilds());
			setTitle(mFolder.name);
		}else{
			FunFolderDB db = FunFolderDB.read();
			// When the stored DB or its folder list is missing, the grid is left empty.
			if(db != null && db.fun_folder != null){
				for(LoginResult.FunFolder ff : db.fun_folder){
					if(ff.isFolder()){
						List<LoginResult.FunItem> childs = new ArrayList<LoginResult.FunItem>();
						addShowItems(childs, ff.getFilterChilds());
						// A folder is shown only when at least one child passes the filter; for
						// example, a folder whose two children are both unregistered is dropped.
						if(childs.size() > 0){
							items.add(ff);
						}
					}else{
						// A plain function goes through the same filter as folder children,
						// wrapped in a one-item list.
						addShowItems(items, Collections.<LoginResult.FunItem>singletonList(ff));
					}
				}
			}
		}
		mAdapter.setItems(items);
	}
	
	private void addShowItems(List<LoginResult.FunItem> to,List<LoginResult.FunItem> from){
		for(LoginResult.FunItem fi : from){
			// An item is kept only when its fun_id is registered and filterFunction does not
			// return true for it.
			if(WQApplication.getFunctionInfo(fi.fun_id) != null && !WQApplication.filterFunction(fi.fun_id)){
				to.add(fi);
			}
		}
	}
	
	/**
	 * The unread number of a function, or of all a folder's functions together.
	 */
	static int getUnread(LoginResult.FunItem item){
		if(item.isFolder()){
			int unread = 0;
			// Adds up the counts of every child from getFilterChilds; for example, children with 2
			// and 3 unread give 5.
			for(LoginResult.FunItem fi : item.getFilterChilds()){
				unread += WQApplication.getFunctionUnread(fi.fun_id);
			}
			return unread;
		}
		return WQApplication.getFunctionUnread(item.fun_id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LoginResult.FunItem item = (LoginResult.FunItem)mAdapter.getItem(position);
		if(item.isFolder()){
			mFolder = item;
			updateUI();
		}else{
			FunctionInfo fi = WQApplication.getFunctionInfo(item.fun_id);
			// A tap on a function that is no longer registered does nothing.
			if(fi != null){
				FunUtils.launchFunctionActivity(this, fi, false);
			}
		}
	}
	
	private class FunctionAdapter extends BaseAdapter{
		
		private List<LoginResult.FunItem> mItems = new ArrayList<LoginResult.FunItem>();
		
		void setItems(List<LoginResult.FunItem> items){
			// The list is stored as given, not copied; updateUI builds a new list on each call.
			mItems = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every view below is set each time to keep a recycled row from
			// showing the previous item.
			if(convertView == null){
				convertView = LayoutInflater.from(FunctionActivity.this).inflate(
						R.layout.main_adapter_function, parent, false);
			}
			LoginResult.FunItem item = mItems.get(position);
			ImageView iv = (ImageView)convertView.findViewById(R.id.ivIcon);
			TextView tv = (TextView)convertView.findViewById(R.id.tvName);
			if(item.isFolder()){
				List<LoginResult.FunItem> childs = item.getFilterChilds();
				// The folder takes its first child's folder icon; with no children, an
				// unregistered first child or an icon of 0, the default folder drawable is used.
				FunctionInfo first = childs.size() > 0 ? WQApplication.getFunctionInfo(childs.get(0).fun_id) : null;
				iv.setImageResource(first == null || first.getFolderIcon() == 0 ? 
						R.drawable.main_function_folder : first.getFolderIcon());
				tv.setText(item.name);
			}else{
				FunctionInfo fi = WQApplication.getFunctionInfo(item.fun_id);
				// Resource 0 clears the image when the function is not registered.
				iv.setImageResource(fi == null ? 0 : fi.getIcon());
				// An empty name falls back to FunUtils' name for the fun_id.
				tv.setText(TextUtils.isEmpty(item.name) ? FunUtils.getFunName(item.fun_id) : item.name);
			}
			WUtils.updateUnreadUI((TextView)convertView.findViewById(R.id.tvNum), 
					convertView.findViewById(R.id.ivDot), getUnread(item));
			return convertView;
		}
	}
}
