package com.garbenor.waiqing.ui.approval;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that goes through approval (leave, travel, expense, reimbursement): the applicant,
 * the type, status ("1" passed, "2" waiting, "3" refused) and the approval flow built from the
 * same JSON.
 */
public class ApplyItem extends BaseItem implements ApprovalItemBase{

	private static final long serialVersionUID = 1L;
	
	public String uid;
	public String uname;
	public String typename;
	public String status;
	public String explain;
	public long time_create;
	public long time_modified;
	
	@JsonAnnotation(listItem=SubItem.class)
	public List<SubItem> data = new ArrayList<SubItem>();
	
	private ApprovalProcessDetail mProcessDetail;

	public ApplyItem(String id) {
		super(id);
	}
	
	@Override
	public void onJsonParseEnd(JSONObject joData) {
		super.onJsonParseEnd(joData);
		try{
			mProcessDetail = new ApprovalProcessDetail(joData);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public ApprovalProcessDetail getProcessDetail() {
		return mProcessDetail;
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
		if(mProcessDetail != null){
			mProcessDetail.status = status;
		}
	}
	
	/**
	 * The type's name; a reimbursement, whose types are on its lines, joins theirs.
	 */
	public String getTypeContent(){
		if(typename == null && data.size() > 0){
			StringBuilder sb = new StringBuilder();
			for(SubItem si : data){
				sb.append(sb.length() > 0 ? "," : "").append(si.typename);
			}
			return sb.toString();
		}
		return typename;
	}
	
	/**
	 * The amount or other short figure shown after the type; none by default.
	 */
	public String getApplyInfo(){
		return null;
	}
	
	public String getInfo(){
		return explain;
	}
	
	public String getModifyTimeShow(){
		long time = time_modified > 0 ? time_modified : time_create;
		return time > 0 ? DateFormatUtils.formatBarsYMdHm(time) : "";
	}
	
	/**
	 * One line of a reimbursement.
	 */
	public static class SubItem implements InfoItemGroupFieldsItem.SubDataProtocol,Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public String type;
		public String typename;
		public String cost;
		public String explain;
		public List<String> pics = new ArrayList<String>();
		@JsonAnnotation(listItem=CustomFields.class)
		public List<CustomFields> ext_field = new ArrayList<CustomFields>();

		@Override
		public List<CustomFields> getCustomFields() {
			return ext_field;
		}
	}
}
