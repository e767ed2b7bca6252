/*
 * Shows the confirmation dialog before a reimbursement form is submitted. The dialog, its two
 * buttons and both adapters are created on the first call and reused afterwards, so later calls
 * only refill the lists. The upper list shows the items passed in. The lower list has one numbered
 * row per reimbursement line in the group field, each with that line's type and formatted cost.
 * List heights are capped at 4 and 6 rows.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.infoitem.displayer.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.SubmitInfoDialogSubmitInterpter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;

public class SubmitInfoDialogInfoItemGroupSubmitIntercepter extends SubmitInfoDialogSubmitInterpter{

	/**
	 * Id of the group field that is looked up on mActivity each time the dialog is shown, so newly
	 * added lines are included.
	 */
	private String mGroupFieldsId;
	private SubmitInfoAdapter mSubmitTitleAdapter;
	
	public SubmitInfoDialogInfoItemGroupSubmitIntercepter(String groupFieldsId) {
		mGroupFieldsId = groupFieldsId;
	}
	
	@Override
	public void showSubmitInfoDialog(Collection<InfoItemAdapter.InfoItem> items) {
		// Lazy creation: click listeners, dividers and adapters are set only once, on the first
		// show.
		if(mSubmitInfoDialog == null){
			mSubmitInfoDialog = new Dialog(mActivity.getDialogContext(), R.style.dialog);
			mSubmitInfoDialog.setContentView(R.layout.approval_dialog_reimburse_submit);
			mSubmitInfoDialog.findViewById(R.id.btnModify).setOnClickListener(this);
			mSubmitInfoDialog.findViewById(R.id.btnSubmit).setOnClickListener(this);
			final ListView lvTitle = (ListView) mSubmitInfoDialog.findViewById(R.id.lvTitle);
			final ListView lv = (ListView) mSubmitInfoDialog.findViewById(R.id.lv);
			lvTitle.setDivider(null);
			lv.setDivider(null);
			// Starting height of 2 rows; it is replaced on every show by the height set below.
			setSubmitDialogListViewHeight(lvTitle, 2);
			mSubmitTitleAdapter = new SubmitInfoAdapter();
			lvTitle.setAdapter(mSubmitTitleAdapter);
			mSubmitInfoAdapter = new ReimburseSubmitAdapter();
			lv.setAdapter(mSubmitInfoAdapter);
		}
		// Looked up again because the local from the creation block is out of scope when the
		// dialog is reused.
		final ListView lvTitle = (ListView) mSubmitInfoDialog.findViewById(R.id.lvTitle);
		mSubmitTitleAdapter.replaceAll(items);
		// Height follows the item count up to 4 rows: 3 items give 3 rows, 7 items give 4 and the
		// rest scroll.
		setSubmitDialogListViewHeight(lvTitle, Math.min(4, mSubmitTitleAdapter.getCount()));
		// Cleared first so that showing the dialog again does not duplicate earlier rows.
		mSubmitInfoAdapter.clear();
		
		FieldsItem fi = mActivity.getFieldsItem(mGroupFieldsId);
		// If the field is missing or is not a group, the detail list stays empty and gets zero
		// height.
		if(fi != null && fi instanceof InfoItemGroupFieldsItem){
			InfoItemGroupFieldsItem gfi = (InfoItemGroupFieldsItem) fi;
			for(InfoItemGroupAdapter.InfoItemGroup di : gfi.getInfoItemGroups()){
				// These sub ids must match the ones ReimburseInfoItemGroupBuildListener gives the
				// type and cost fields, or the shown strings come back for the wrong fields; each
				// row reads type, two spaces, then the formatted cost.
				String type = this.mActivity.getFindResultShowString(di.buildSubId("type_id"));
				String cost = this.mActivity.getFindResultShowString(di.buildSubId("cost"));
				mSubmitInfoAdapter.addItem(InfoItemAdapter.InfoItem.build(R.string.reimbursement_item_detail)
											.info(type + "  " + MoneyInfoItemDisplayer
													.formatCostShow(cost)));
			}
		}
		final ListView lv = (ListView) mSubmitInfoDialog.findViewById(R.id.lv);
		// Capped at 6 rows, so a form with 8 lines shows 6 and scrolls.
		setSubmitDialogListViewHeight(lv, Math.min(6, mSubmitInfoAdapter.getCount()));
		// The rows were added directly to the adapter, so the list is told to refresh before the
		// dialog is shown.
		mSubmitInfoAdapter.notifyDataSetChanged();
		mSubmitInfoDialog.show();
	}
	
	/**
	 * Rows are numbered and may wrap, since each value joins a type name and a cost.
	 */
	private static class ReimburseSubmitAdapter extends SubmitInfoAdapter{

		@Override
		public void onUpdateView(ViewHolder holder, InfoItemAdapter.InfoItem ii, int position,
				View convertView) {
			super.onUpdateView(holder, ii, position, convertView);
			// The 1-based position is appended with no separator, so the second row reads the
			// label followed by "2".
			holder.mTextViewName.setText(WUtils.getString(R.string.reimbursement_item_detail) + (position + 1));
			holder.mTextViewValue.setSingleLine(false);
		}
	}
}
