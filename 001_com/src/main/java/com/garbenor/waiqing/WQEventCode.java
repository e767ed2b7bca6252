/*
 * Integer event codes in three blocks a hundred apart: HTTP requests from 1000, IM messages from
 * 1100 and in-app notifications from 1200.
 */
package com.garbenor.waiqing;

import com.garbenor.core.EventCode;

/**
 * The app's event codes; they start at 1000, above the framework's own.
 */
public class WQEventCode extends EventCode{
	
	/**
	 * The HTTP block holds 1000 to 1012. Each value has to differ from every other code here and
	 * from the framework's codes, or two events would share one number.
	 */
	public static final int HTTP_Login							= 1000;
	public static final int HTTP_GetUserDetail					= 1001;
	public static final int HTTP_ModifyAvatar					= 1002;
	public static final int HTTP_CheckUpdate					= 1003;
	public static final int Http_GetWebViewUrl					= 1004;
	public static final int HTTP_GetAuth						= 1005;
	public static final int HTTP_GetOpauth						= 1006;
	public static final int HTTP_Daka							= 1007;
	public static final int HTTP_AgreeLocus						= 1008;
	public static final int HTTP_SendLocateRequst				= 1009;
	public static final int HTTP_GetLocateResult				= 1010;
	public static final int HTTP_LocusLocationOrg				= 1011;
	public static final int HTTP_LocusLocationOrgSearch			= 1012;
	
	/**
	 * The IM block holds 1100 to 1103, with room up to 1199 before it meets the notification
	 * block.
	 */
	public static final int IM_Notice							= 1100;
	public static final int IM_SendPing							= 1101;
	public static final int IM_OrgGroupChanged					= 1102;
	public static final int IM_LookOrgGroupMember				= 1103;
	
	/**
	 * The notification block holds 1200 to 1210 so far, so the next code here would be 1211.
	 */
	public static final int Notify_UpdateFunctionUI				= 1200;
	public static final int Notify_RoleChange					= 1201;
	public static final int Notify_Function_Unread_Changed		= 1202;
	public static final int Notify_Feedback						= 1203;
	public static final int Notify_UploadLocation				= 1204;
	public static final int Notify_AddDraft						= 1205;
	public static final int Notify_DeleteDraft					= 1206;
	public static final int Notify_DraftGroupChanged			= 1207;
	public static final int Notify_OfflineUploadDataUpdated		= 1208;
	public static final int Notify_OfflineUploadDataRemoved		= 1209;
	public static final int Notify_OfflineUploadDataStatusChanged	= 1210;
}
