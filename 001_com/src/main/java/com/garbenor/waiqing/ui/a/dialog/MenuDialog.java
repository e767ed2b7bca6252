/*
 * Bottom-anchored dialog that lists Menu items in a ListView, with a cancel button and no OK
 * button. The list and its adapter are built in onSetContentView during BaseDialog's constructor,
 * so addMenu, removeMenu and replaceAll work right after construction. Tapping a row dismisses the
 * dialog and then passes its Menu to the OnMenuClickListener, if one is set.
 */
package com.garbenor.waiqing.ui.a.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing_core.R;

import java.util.Collection;

public class MenuDialog extends BaseDialog implements AdapterView.OnItemClickListener{
	
	ListView mListView;
	MenuAdapter mMenuAdapter;
	
	public MenuDialog(Context context) {
		super(context);
	}
	
	public MenuDialog(Context context,Intent it){
		super(context,it);
		
	}
	
	protected static class MenuAdapter extends SetBaseAdapter<Menu>{

		int mSelectMenuId;
		
		public void setSelectedMenu(int menuId){
			// Setting the selection redraws every row through notifyDataSetChanged.
			mSelectMenuId = menuId;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleViewHolder holder;
			if ( convertView == null ){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_dialog_menu_item);
			}
			holder = SimpleViewHolder.get(convertView);
			// A row update that fails is printed, and the row view is still returned, so one bad
			// Menu leaves the other rows shown.
			try {
				onUpdateUI(convertView,holder,position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		protected void onUpdateUI(View convertView, final SimpleViewHolder holder, int position) {
			final Menu menu = (Menu) getItem(position);
			final Context context = convertView.getContext();
			
			final TextView tv = (TextView) holder.findView(R.id.tvText);
			tv.setText(menu.getText());
			int nTextApperance = menu.getTextAppearance();
			// 0 means the Menu sets no text appearance, so the default menu style applies.
			if ( nTextApperance == 0){
				nTextApperance = R.style.dialog_menu_default;
			}
			tv.setTextAppearance(context, nTextApperance);
		}
	};
	
	OnMenuClickListener mListener;
	public MenuDialog setOnMenuClickListener(OnMenuClickListener listener){
		mListener = listener;
		return this;
	}
	
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.common_dialog_menu);
		
		mListView = (ListView) findViewById(R.id.lv);
		// The adapter comes from onCreateAdapter so subclasses can supply their own MenuAdapter;
		// it must exist before any addMenu call.
		mListView.setAdapter(mMenuAdapter = onCreateAdapter());
		mListView.setOnItemClickListener(this);
		mListView.setSelector(R.drawable.common_menu_dialog_list_selector);
		// A transparent cache hint keeps a solid colour from showing behind the rows while
		// scrolling.
		mListView.setCacheColorHint(0);
		mListView.setDivider(getContext().getResources().getDrawable(R.drawable.common_menu_dialog_divider));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same window setup as bottomAnima, applied in onCreate so every MenuDialog opens from the
		// bottom.
		Window window = this.getWindow();
        window.setWindowAnimations(R.style.dialog_bottom_anim);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected View onCreateBtnOK() {
		// Returning null means BaseDialog wires only the cancel button.
		return null;
	}
	
	@Override
	protected View onCreateBtnCancel() {
		return findViewById(R.id.btnCancel);
	}
	
	@Override
	protected void onBtnCancleClicked(View btn) {
		super.onBtnCancleClicked(btn);
		// Cancel closes the dialog; afterwards BaseDialog still sends BUTTON_NEGATIVE to any
		// listener that is set.
		dismiss();
	}

	protected MenuAdapter onCreateAdapter() {
		return new MenuAdapter();
	}
	
	public MenuDialog addMenu(Menu menu){
		mMenuAdapter.addItem(menu);
		return this;
	}
	
	public void removeMenu(Menu menu){
		mMenuAdapter.removeItem(menu);
	}
	
	public MenuDialog replaceAll(Collection<Menu> menus){
		mMenuAdapter.replaceAll(menus);
		return this;
	}
	
	public void setSelectedMenu(int printFormId) {
		mMenuAdapter.setSelectedMenu(printFormId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed before the listener is told, and rows that are not a Menu only
		// dismiss it.
		dismiss();
		
		Object item = parent.getItemAtPosition(position);
		if ( item != null && item instanceof Menu){
			Menu menu = (Menu) item;
			if ( mListener != null){
				mListener.onMenuClicked(this, menu);
			}
		}
	}

}
