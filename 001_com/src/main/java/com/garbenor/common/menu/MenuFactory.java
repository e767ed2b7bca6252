/*
 * Builds an AlertDialog whose list rows are Menu entries; the Builder collects menus and a
 * listener, and the shared instance shows the dialog. The menu-listener overload wraps the
 * position callback, mapping the clicked position back to its Menu.
 */
package com.garbenor.common.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of menus in a dialog; a click closes it and reports the menu, or its position.
 */
public class MenuFactory {
	
	/**
	 * Lazily created singleton; getInstance is synchronized so only one instance is made.
	 */
	private static MenuFactory sInstance;
	
	public static synchronized MenuFactory getInstance(){
		if(sInstance == null){
			sInstance = new MenuFactory();
		}
		return sInstance;
	}
	
	/**
	 * The listener gets the position of the clicked menu as which.
	 */
	public Dialog showMenu(Context context,List<Menu> menus,DialogInterface.OnClickListener listener){
		AlertDialog dialog = new AlertDialog.Builder(context)
			.setAdapter(new MenuAdapter(context, menus), listener)
			.create();
		// Tapping outside the dialog dismisses it without calling a listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	public Dialog showMenu(Context context,final List<Menu> menus,final OnMenuClickListener listener){
		return showMenu(context, menus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Guards against a missing listener and positions outside the list before reading
				// menus.
				if(listener != null && which >= 0 && which < menus.size()){
					listener.onMenuClicked((Dialog)dialog, menus.get(which));
				}
			}
		});
	}
	
	private static class MenuAdapter extends ArrayAdapter<Menu>{
		
		public MenuAdapter(Context context,List<Menu> menus){
			// simple_list_item_1 makes each row a TextView, which getView relies on when casting.
			super(context, android.R.layout.simple_list_item_1, menus);
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView)super.getView(position, convertView, parent);
			Menu menu = getItem(position);
			// Text comes from getText, which resolves a string id on first use.
			tv.setText(menu.getText());
			if(menu.getTextAppearance() != 0){
				// Applied only for a nonzero style; 0 keeps the list row's default look.
				tv.setTextAppearance(getContext(), menu.getTextAppearance());
			}
			return tv;
		}
	}
	
	public static class Builder{
		
		private Context mContext;
		private List<Menu> mMenus = new ArrayList<Menu>();
		private OnMenuClickListener mOnMenuClickListener;
		
		public Builder(Context context){
			mContext = context;
		}
		
		public Builder addMenu(Menu menu){
			mMenus.add(menu);
			return this;
		}
		
		public Builder setOnMenuClickListener(OnMenuClickListener listener){
			mOnMenuClickListener = listener;
			return this;
		}
		
		/**
		 * Shows the dialog.
		 */
		public Dialog build(){
			// Shows the dialog at once through the shared factory and returns it.
			return MenuFactory.getInstance().showMenu(mContext, mMenus, mOnMenuClickListener);
		}
	}
}
