/*
 * Builds the approval field for both form kinds. On a fill form it adds an approver-row section
 * and an add-row section, then builds the add row and wires both sections to a new
 * ApprovalFieldsFillActivityPlugin. On a detail form it adds status and suggestion adapters and
 * registers one detail plugin as both the handler for the approve event code and an activity
 * plugin. onBuildDetailItems calls mInterface, so setDetailApprovalInterface has to run first.
 */
package com.garbenor.waiqing.ui.approval;

import com.garbenor.waiqing.activity.choose.LeaderActivity;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.FillItemBuilder;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsDetailActivityPlugin.ApprovalInterface;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsFillActivityPlugin.AddApproverInfoItemViewProvider;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsFillActivityPlugin.AddApproverLaunchProvider;

import java.util.List;

public class ApprovalFieldsItem extends FieldsItem{
	
	private ApprovalInterface mInterface;
	
	public ApprovalFieldsItem(String id){
		super(id);
	}
	
	public ApprovalFieldsItem setDetailApprovalInterface(ApprovalInterface ai){
		mInterface = ai;
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter infoItemAdapter) {
		// Child view clicks on approver rows, such as the delete button, go to the activity as
		// listener.
		InfoItemAdapter approverAdapter = new InfoItemAdapter().setOnChildViewClickListener(activity);
		activity.addAdapterToSection(approverAdapter);
		InfoItemAdapter addApproverAdapter = new InfoItemAdapter();
		activity.addAdapterToSection(addApproverAdapter);
		
		// Adds the field id to the activity's ignored-draft ids.
		activity.addIgoneDraftId(getId());
		
		ApprovalFieldsFillActivityPlugin ap = new ApprovalFieldsFillActivityPlugin
				(getId(), approverAdapter, addApproverAdapter);
		// The add row uses the custom add view and the offline-checking launcher, and the plugin
		// is its id plugin.
		new FillItemBuilder(
				buildFillInfoItem(activity.getItemUIType())
					.viewProvider(new AddApproverInfoItemViewProvider()))
					.launchProvider(new AddApproverLaunchProvider(LeaderActivity.class,true))
					.idPlugin(ap)
					.build(addApproverAdapter, activity);
	}
	
	@Override
	public void onBuildDetailItems(DetailActivity activity, List<InfoItem> list) {
		ApprovalStatusAdapter master = new ApprovalStatusAdapter(activity);
		activity.addAdapterToSection(master);
		
		ApprovalSuggestionAdapter suggestionAdapter = new ApprovalSuggestionAdapter(activity);
		activity.addAdapterToSection(suggestionAdapter);
		
		ApprovalFieldsDetailActivityPlugin ap = new ApprovalFieldsDetailActivityPlugin(
				mInterface, master, suggestionAdapter);
		activity.registerActivityEventHandlerEx(mInterface.getApproveEventCode(),
				ap);
		activity.registerPlugin(ap);
	}
}
