/*
 * Shared constants: business type codes, Intent extra key names, upload type tags, location source
 * codes, view and permission levels, plus a counter that hands out notification IDs. The numeric
 * codes only have meaning where other code compares against them.
 */
package com.garbenor.waiqing;

public class Constant {

	/**
	 * Business type codes; the numbers are not contiguous, so compare against these names rather
	 * than ranges.
	 */
	public static final int	BizType_ClientVisit	= 2,
			BizType_Photo = 9,BizType_Display = 10,BizType_Compete=11,BizType_Summary=12,
			BizType_Lostvisit = 13;
	
	/**
	 * Key names for Intent extras passed between screens.
	 */
	public static final String Extra_Draft = "draft";
	public static final String Extra_Url = "url";
	public static final String Extra_Title = "title";
	public static final String Extra_Offline = "offline";
	public static final String Extra_Choose = "choose";
	public static final String Extra_MultiChoose = "multichoose";
	public static final String Extra_Detail = "data";
	public static final String Extra_Return_FindResult = "result";
	public static final String Extra_ViewType = "view_type";// 3-我的 2-下属 1-全部
	public static final String Extra_MinTime = "min_time";// 开始时间
	public static final String Extra_MaxTime = "max_time";// 结束时间
	public static final String Extra_DefaultValues = "default_values";
	public static final String Extra_FunId = "fun_id";
	public static final String Extra_ParentFunId = "parent_fun_id";
	public static final String Extra_PlanType = "plan_type";
	public static final String Extra_AddFindBtn = "add_find_btn";
	public static final String Extra_PartId = "part_id";
	public static final String Extra_CanChooseEmpty = "can_choose_empty";

	/**
	 * Tags naming the kind of upload.
	 */
	public static final String UploadType_Im = "im",
			   UploadType_Voice = "voice",
			   UploadType_File = "files",
			   UploadType_Image = "pic",
			   UploadType_Avatar = "avatar",
			   UploadType_Video = "video";
	
	/**
	 * Codes for the source of a location fix.
	 */
	public static final int LocationType_BaseStation = 1;
	public static final int LocationType_Wifi = 2;
	public static final int LocationType_GPS = 3;
	public static final int LocationType_Mix = 4;
	public static final int LocationType_Mock = 5;
	
	public static final String Feedback_ID = "support";
	
	public static final String PushKey_WorkReportAdd = "push_work_report";
	
	/**
	 * These values follow the numbering noted on Extra_ViewType, with 0 for forbidden and 4 and 5
	 * as custom levels.
	 */
	public static final int ViewType_Forbid = 0;
	public static final int ViewType_ALL = 1;
	public static final int ViewType_Sub = 2;
	public static final int ViewType_My = 3;
	public static final int ViewType_Custom1 = 4;
	public static final int ViewType_Custom2 = 5;
	
	public static final int AuthType_View = 1;
	public static final int AuthType_Add  = 2;
	public static final int AuthType_Edit = 3;
	public static final int AuthType_Delete = 4;
	public static final int AuthType_Plan = 5;
	public static final int AuthType_Approval = 6;
	
	/**
	 * Starts at 1500 and is pre-incremented, so the first ID is 1501 and the next is 1502; the
	 * count restarts in each process because it is a plain static field.
	 */
	private static int Notification_IDBase = 1500;
	public static final int generateNotificationID(){
		return ++Notification_IDBase;
	}
	
}
