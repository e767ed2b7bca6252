/*
 * Lets the user pick address-book entries, roster groups and roster contacts as forward targets in
 * multi-select mode, then forwards either an incoming message or a list of picture paths to them.
 * Selection lives in three adapters: mAdbAdapter for entries, mGroupAdapter for groups and
 * mOrgGroupAdapter for contacts. The horizontal strip adapter mirrors the union of those
 * selections. Every change goes through an addChooseItem or removeChooseItem overload, which
 * updates the strip and the owning adapter, then recounts the OK button. OK opens a confirmation
 * dialog, and doForward sends to each selected target.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.AnimatableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.anim.HorizontalAnimationAdapter;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.im.ui.simpleimpl.ForwardActivity;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.LetterSortInterfaceTopWrapper;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Collection;
import java.util.List;

public class ForwardFromAdbActivity extends InternalAddressBooksActivity implements AdapterView.OnItemClickListener{

	/**
	 * Holds the IMContact rows taken from getFriends; its selected items are forwarded with type
	 * 3.
	 */
	private ChooseOrgGroupAdapter mOrgGroupAdapter;
	/**
	 * Holds the roster groups; its selected items are forwarded with type 2.
	 */
	private ChooseGroupAdapter mGroupAdapter;
	/**
	 * Backs the horizontal strip of chosen items, which always has one extra trailing placeholder
	 * cell.
	 */
	private ChooseItemAdapter mChooseItemAdapter;
	
	/**
	 * Label reads the OK string followed by the selection count in parentheses; it is disabled
	 * while nothing is selected.
	 */
	private TextView mBtnOK;
	
	protected void onCreate(Bundle savedInstanceState) {
		// Put on the intent before super.onCreate so it is already present while the base setup
		// runs.
		getIntent().putExtra("choose", true);
		super.onCreate(savedInstanceState);
		
		mBtnAdapter.setIsShow(false);
		WUtils.hideView(this, R.id.btnBack);
		
		// Must follow super.onCreate, because it looks up views in the inflated layout and
		// updateOKBtn reads all three adapters.
		onInitChooseBar();
	}
	
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.adb_activity_internal_choose;
		String title = getIntent().getStringExtra("title");
		// TextUtils.isEmpty also covers a missing extra (null), so either case falls back to the
		// default forward title.
		if(TextUtils.isEmpty(title)){
			ba.mTitleTextStringId = R.string.forwardmessage;
		}else{
			ba.mTitleText = title;
		}
		ba.mAddBackButton = true;
	}
	
	protected void onInitChooseBar(){
		HListView lv = findViewById(R.id.lvChoose);
		lv.setDivider(null);
		// A transparent selector and a zero cache hint keep strip cells from showing a highlight
		// when pressed.
		lv.setSelector(new ColorDrawable(0));
		lv.setCacheColorHint(0);
		lv.setOnItemClickListener(this);
		mChooseItemAdapter = new ChooseItemAdapter();
        AnimatableAdapter animatableAdapter = new HorizontalAnimationAdapter(mChooseItemAdapter);
        // The strip adapter keeps the animating wrapper, and it is the wrapper that is set on the
        // list view.
        mChooseItemAdapter.setAnimatableAdapter(animatableAdapter);
        animatableAdapter.setAbsListView(getListView());
        lv.setAdapter(animatableAdapter);
		
		mBtnOK = findViewById(R.id.btnOK);
		mBtnOK.setOnClickListener(this);
		// Sets the initial disabled state and the count of 0.
		updateOKBtn();
	}
	
	@Override
	protected void onAddSection(SectionAdapter sectionAdapter) {
		// Both adapters are created here, so the click handlers and updateOKBtn depend on this
		// having run.
		mOrgGroupAdapter = new ChooseOrgGroupAdapter();
		mGroupAdapter = new ChooseGroupAdapter();
		Collection<IMGroup> groups = RosterServicePlugin.getInterface().getGroups();
		Collection<IMContact> orgGroups = RosterServicePlugin.getInterface().getFriends();
		
		mOrgGroupAdapter.addAll(orgGroups);
		mOrgGroupAdapter.setMultiSelectMode();
		
		mGroupAdapter.addAll(groups);
		mGroupAdapter.setMultiSelectMode();
				
		// Contacts are added first and groups second, both placed under the groups heading.
		mLetterSortAdapter.addAdapter(new LetterSortInterfaceTopWrapper(mOrgGroupAdapter));
		mLetterSortAdapter.addAdapter(new LetterSortInterfaceTopWrapper(mGroupAdapter));
		mLetterSortAdapter.setTopName(getString(R.string.groups));
	}
	
	@Override
	protected SetBaseAdapter<Adb> onCreateSetAdapter() {
		ChooseAdbAdapter adapter = new ChooseAdbAdapter();
		// Multi-select mode makes isSelected, addSelectItem and getAllSelectItem meaningful for
		// address-book entries.
		adapter.setMultiSelectMode();
		return adapter;
	}
	
	/**
	 * Handles taps in the main list. Each IMGroup or IMContact row toggles between selected and
	 * unselected, and any other item type is left untouched here.
	 */
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position,
			long id) {
		// The superclass handling runs first, before the toggle below.
		super.onItemClick(parent, view, position, id);
		final Object item = parent.getItemAtPosition(position);
		if(item != null){
			if(item instanceof IMGroup){
				IMGroup group = (IMGroup)item;
				if(mGroupAdapter.isSelected(group)){
					removeChooseItem(group);
				}else{
					addChooseItem(group);
				}
				
			}else if(item instanceof IMContact){
				IMContact group = (IMContact)item;
				if(mOrgGroupAdapter.isSelected(group)){
					removeChooseItem(group);
				}else{
					addChooseItem(group);
				}
			}
		}
	}
	
	@Override
	protected void onAdbClicked(Adb adb) {
		if(mAdbAdapter.isSelected(adb)){
			removeChooseItem(adb);
		}else{
			addChooseItem(adb);
		}
	}
	
	/**
	 * Handles taps in the horizontal strip, where tapping a chosen item deselects it. The
	 * placeholder cell yields null from getItem, so tapping it does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Object item = parent.getItemAtPosition(position);
		if(item != null){
			if(item instanceof Adb){
				Adb adb = (Adb)item;
				removeChooseItem(adb);
			}else if(item instanceof IMGroup){
				removeChooseItem((IMGroup)item);
			}else if(item instanceof IMContact){
				removeChooseItem((IMContact)item);
			}
		}
	}

	/**
	 * Each add or remove updates the strip first and the owning adapter's selection second.
	 * updateOKBtn then counts those selections, so it must come last.
	 */
	protected void addChooseItem(Adb adb){
		mChooseItemAdapter.addItem(adb);
		mAdbAdapter.addSelectItem(adb);
		updateOKBtn();
	}
	
	protected void addChooseItem(IMGroup group){
		mChooseItemAdapter.addItem(group);
		mGroupAdapter.addSelectItem(group);
		updateOKBtn();
	}
	
	protected void addChooseItem(IMContact group){
		mChooseItemAdapter.addItem(group);
		mOrgGroupAdapter.addSelectItem(group);
		updateOKBtn();
	}
	
	protected void removeChooseItem(Adb adb){
		mChooseItemAdapter.removeItem(adb);
		mAdbAdapter.removeSelectItem(adb);
		updateOKBtn();
	}
	
	protected void removeChooseItem(IMGroup group){
		mChooseItemAdapter.removeItem(group);
		mGroupAdapter.removeSelectItem(group);
		updateOKBtn();
	}
	
	protected void removeChooseItem(IMContact group){
		mChooseItemAdapter.removeItem(group);
		mOrgGroupAdapter.removeSelectItem(group);
		updateOKBtn();
	}
	
	/**
	 * Counts the total selected across all three adapters. For example, 2 entries, 1 group and 0
	 * contacts give 3, which enables the button and adds "(3)" to its label.
	 */
	protected void updateOKBtn(){
		int count = mAdbAdapter.getAllSelectItem().size() + 
				mGroupAdapter.getAllSelectItem().size() + 
				mOrgGroupAdapter.getAllSelectItem().size();
		if(count<=0){
			WUtils.setViewEnable(mBtnOK, false);
		}else{
			WUtils.setViewEnable(mBtnOK, true);
		}
		mBtnOK.setText(getString(R.string.ok)+"("+count+")");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();
		if(id == R.id.btnOK){
			// Recomputes the same total as updateOKBtn so the dialog message can show the current
			// title text and the count.
			int size = mAdbAdapter.getAllSelectItem().size();
			size += mGroupAdapter.getAllSelectItem().size();
			size += mOrgGroupAdapter.getAllSelectItem().size();
			showYesNoDialog(R.string.ok, R.string.cancel, getString(R.string.forward_multi_choose_dialog_msg, mTextViewTitle.getText(),size)
					, new PositveButtonDialogClickListener(){
						public void onPositiveButtonClicked(DialogInterface dialog) {
							doForward();
						}
				
			});
		}
	}

	/**
	 * Forwards with type code 1 for entries, 2 for groups and 3 for contacts. With no incoming
	 * message it falls back to the "pics" extra instead. The success toast, RESULT_OK and finish
	 * happen even when neither source is present.
	 */
	private void doForward(){
		XMessage xm = ForwardActivity.getIncomingXMessage(this);
		if(xm != null){
			for(Adb a:mAdbAdapter.getAllSelectItem()){
				IMKernel.forwardMessage(xm, 1, a.getId(), a.getName());
			}
			for(IMGroup g:mGroupAdapter.getAllSelectItem()){
				IMKernel.forwardMessage(xm, 2, g.getId(), g.getName());
			}
			for(IMContact c:mOrgGroupAdapter.getAllSelectItem()){
				IMKernel.forwardMessage(xm, 3, c.getId(), c.getName());
			}
		}else{
			// Sends every path to every target, grouped path by path. For example, 2 paths and 3
			// targets make 6 forwardMessage calls.
			List<String> pics = (List<String>)getIntent().getSerializableExtra("pics");
			if(pics != null){
				for(String path:pics){
					for(Adb a:mAdbAdapter.getAllSelectItem()){
						IMKernel.forwardMessage(path, 1, a.getId(), a.getName());
					}
					for(IMGroup g:mGroupAdapter.getAllSelectItem()){
						IMKernel.forwardMessage(path, 2, g.getId(), g.getName());
					}
					for(IMContact c:mOrgGroupAdapter.getAllSelectItem()){
						IMKernel.forwardMessage(path, 3, c.getId(), c.getName());
					}
				}
			}
		}
		mToastManager.show(mTextViewTitle.getText()+getString(R.string.success));
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * The base adapter hides ivCheck when it inflates a row. This subclass shows it again on every
	 * bind and picks the checked or unchecked icon from the selection state.
	 */
	private static class ChooseOrgGroupAdapter extends IMGroupActivity.OrgGroupAdapter{

		@Override
		protected void onUpdateView(View convertView, IMContact group) {
			super.onUpdateView(convertView, group);
			ImageView iv = convertView.findViewById(R.id.ivCheck);
			iv.setVisibility(View.VISIBLE);
			if(isSelected(group)){
				iv.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				iv.setImageResource(R.drawable.gen_icon_check);
			}
		}
		
	}
	
	/**
	 * Shows the check icon for group rows the same way ChooseOrgGroupAdapter does for contacts.
	 */
	private static class ChooseGroupAdapter extends IMGroupActivity.GroupAdapter{
		@Override
		protected void onUpdateView(View convertView, IMGroup group) {
			super.onUpdateView(convertView, group);
			ImageView iv = convertView.findViewById(R.id.ivCheck);
			iv.setVisibility(View.VISIBLE);
			if(isSelected(group)){
				iv.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				iv.setImageResource(R.drawable.gen_icon_check);
			}
		}
	}
	
	private static class ChooseAdbAdapter extends AdbAdapter{

		/**
		 * Forces the check image visible on each bind, so recycled rows always show the current
		 * selection.
		 */
		@Override
		protected void updateView(ViewHolder viewholder, Adb a) {
			super.updateView(viewholder, a);
			viewholder.mImageViewCheck.setVisibility(View.VISIBLE);
			if(isSelected(a)){
				viewholder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check_s);
			}else{
				viewholder.mImageViewCheck.setImageResource(R.drawable.gen_icon_check);
			}
		}
	}
	
	// The last cell is an extra placeholder showing the dashed "add" icon
	private static class ChooseItemAdapter extends SetBaseAdapter<NameObject>{
		
		/**
		 * The position equal to the real item count is the placeholder, so it returns null instead
		 * of reading past the set.
		 */
		@Override
		public Object getItem(int position) {
			return position == super.getCount() ? null : super.getItem(position);
		}
		
		@Override
		public int getCount() {
			// One more than the stored items. For example, 2 chosen items give 3 cells, and
			// position 2 is the placeholder.
			return super.getCount()+1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_horizontal_choose_item);
			}
			ImageView iv = convertView.findViewById(R.id.ivAvatar);
			// Uses super.getCount because this class's own getCount includes the placeholder.
			if(position == super.getCount()){
				iv.setImageResource(R.drawable.mychat_add_dashed);
				// A null id is passed before each fixed image is set. The only case given a real
				// id is a BaseUser with no avatar URL.
				VCardProvider.getInstance().setAvatar(iv, null);
			}else{
				NameObject no = (NameObject)getItem(position);
				// A BaseUser with an avatar URL loads that bitmap, with avatar_user as the
				// fallback. A group gets the group icon, and any other item, such as a contact,
				// gets the discuss icon.
				if(no instanceof BaseUser){
					BaseUser adb = (BaseUser)no;
					if(TextUtils.isEmpty(adb.avatar)){
						VCardProvider.getInstance().setAvatar(iv, adb.getId());
					}else{
						VCardProvider.getInstance().setAvatar(iv, null);
						XApplication.setBitmap(iv, adb.avatar, R.drawable.avatar_user);
					}
				}else if(no instanceof IMGroup){
					VCardProvider.getInstance().setAvatar(iv, null);
					iv.setImageResource(R.drawable.default_avatar_group);
				}else{
					VCardProvider.getInstance().setAvatar(iv, null);
					iv.setImageResource(R.drawable.default_avatar_discuss);
				}
			}
			return convertView;
		}
	}
}
