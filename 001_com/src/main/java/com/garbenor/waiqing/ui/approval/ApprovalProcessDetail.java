/*
 * Holds one application's approval record parsed from JSON, together with the ordered list of
 * steps shown for its process. The constructor fills fields from the JSON through JsonParseUtils.
 * When no list is given, it builds a single approver step from the flat approval fields, and it
 * then prepends a submitter step, so a non-empty process_list always begins with the applicant.
 * The query methods walk that list using the status codes "1" passed, "2" waiting and "3" refused,
 * and compare each step's last user with the local user.
 */
package com.garbenor.waiqing.ui.approval;

import android.text.TextUtils;

import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalProcessDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String uid;//申请人uid
	public String uname;//申请人名字
	public String status;// 1. 审核通过 2. 待审核 3. 审核未通过
	
	public boolean is_show_next_approve = true;
	
	public String approval_id;//呈报的审批人id 
	public String approval_name;//呈报的审批人名字
	public int audit_level;
	public int editmode;//2可改审核路线

	@JsonAnnotation(listItem=ApprovalInfo.class)
	public List<ApprovalInfo> process_list = new ArrayList<ApprovalInfo>();//申请显示流程
	@JsonAnnotation(listItem=ProcessDet.class)
	public List<ProcessDet> process_det = new ArrayList<ProcessDet>();
	
	public ApprovalProcessDetail(JSONObject jo) throws JSONException{
		JsonParseUtils.parse(jo, this);
		// Payloads without process_list get one step built from approval_id, approval_name,
		// time_approval, status and approve_remark; nothing is added when approval_id is empty.
		if(process_list.size()<=0){
			String submit_approval_id = WUtils.safeGetString(jo, "approval_id");
			if(!TextUtils.isEmpty(submit_approval_id)){
				JSONObject joApprove = new JSONObject();
				joApprove.put("time", WUtils.safeGetString(jo, "time_approval"));
				joApprove.put("status", WUtils.safeGetString(jo, "status"));
				joApprove.put("remark", WUtils.safeGetString(jo, "approve_remark"));
				
				ApprovalInfo aiApprove = new ApprovalInfo(joApprove);
				aiApprove.user.add(new IdAndName(submit_approval_id, WUtils.safeGetString(jo, "approval_name")));
				
				process_list.add(aiApprove);
			}
		}
		// The submitter step carries only a time and the applicant, preferring time_modified over
		// time, and is inserted at index 0 only when at least one approver step exists.
		if(process_list.size()>0){
			JSONObject joSubmit = new JSONObject();
			joSubmit.put("time", jo.has("time_modified") ? jo.getString("time_modified") :WUtils.safeGetString(jo, "time"));
			
			ApprovalInfo aiSumibt = new ApprovalInfo(joSubmit);
			aiSumibt.user.add(new IdAndName(uid, uname));
			process_list.add(0, aiSumibt);
		}
	}
	
	public ApprovalInfo getFirstWaitApproval(){
		if(process_list != null){
			for(ApprovalInfo ai : process_list){
				if("2".equals(ai.status)){
					return ai;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the step just before the first step whose last user matches approver_id; null when
	 * nothing matches or when the match is the first step.
	 */
	public ApprovalInfo getPrevApprovalInfo(String approver_id){
		if(process_list != null){
			ApprovalInfo ai_pre = null;
			for(ApprovalInfo ai : process_list){
				IdAndName idn = WUtils.getLastItem(ai.user);
				if(idn != null && TextUtils.equals(approver_id, idn.id)){
					return ai_pre;
				}
				ai_pre = ai;
			}
		}
		return null;
	}
	
	public ApprovalInfo getLastApprovalInfo(){
		return WUtils.getLastItem(process_list);
	}
	
	public void removeLastApprovalInfo(){
		WUtils.removeLastItem(process_list);
	}
	
	/**
	 * True only while the whole application is waiting and the first waiting step's last user is
	 * the local user.
	 */
	public boolean needSelfApproval(){
		if("2".equals(status)){
			ApprovalInfo ai = getFirstWaitApproval();
			if(ai != null){
				if("2".equals(ai.status)){
					IdAndName idn = WUtils.getLastItem(ai.user);
					return IMKernel.isLocalUser(idn.id);
				}
			}
		}
		return false;
	}
	
	/**
	 * True when the final step is waiting, its last user is the local user, and no earlier step is
	 * waiting.
	 */
	public boolean isSelfLastApproval(){
		ApprovalInfo ai = WUtils.getLastItem(process_list);
		if(ai != null){
			if("2".equals(ai.status)){
				IdAndName idn = WUtils.getLastItem(ai.user);
				if(idn != null){
					if(IMKernel.isLocalUser(idn.id)){
						return getFirstWaitApproval() == ai;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks the second-to-last step, which must have passed, belong to the local user, and
	 * editmode must be 2. With steps [submit, A passed, B waiting] and local user A, size is 3, so
	 * index 1 (A) is checked.
	 */
	public boolean canModifyNextApprover(){
		
		int size = process_list.size();
		if(size > 1){
			ApprovalInfo ai = process_list.get(size - 2);
			if("1".equals(ai.status)){
				IdAndName idn = WUtils.getLastItem(ai.user);
				if(idn != null){
					if(IMKernel.isLocalUser(idn.id) && editmode == 2){
						return true;
					}
				}
			}
		}
		return false;
	}
}
