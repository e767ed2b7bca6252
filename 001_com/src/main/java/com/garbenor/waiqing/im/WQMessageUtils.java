/*
 * Static helpers that keep app-specific data in generic XMessage slots: the apply item in the ext
 * object, JSON in the ext string, the agreed flag in extension 6 and a modify id in the URL field.
 * The class also defines the type codes these messages use.
 */
package com.garbenor.waiqing.im;

import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;

public class WQMessageUtils {

	public static final int EXTENSION_Agreed = 6;

	public static final int TYPE_DailyNotify = 256;
	public static final int TYPE_WeeklyNotify = 257;
	public static final int TYPE_MonthlyNotify = 258;
	//审批通知
	public static final int TYPE_AskLeave = 20;//請假審批
	public static final int TYPE_AskLeaveApprove = 21;//請假審批通過
	public static final int TYPE_Travel = 22;//出差申請
	public static final int TYPE_TravelApprove = 23;//出差申請批核結果通知
	public static final int TYPE_ApplyFees = 24;//費用申請
	public static final int TYPE_ApplyFeesApprove = 25;//費用申請批核結果通知
	public static final int TYPE_Reimbursement = 26;// 報銷申請
	public static final int TYPE_ReimbursementApprove = 27;// 報銷批核通過
	public static final int TYPE_AskLeaveModify = 28;//请假申请撤销
	public static final int TYPE_TravelModify = 29;//出差申请撤销
	public static final int TYPE_ApplyFeesModify = 30;//费用申请撤销
	public static final int TYPE_ReimbursementModify = 31;//報銷申請撤销
	//任务通知
	public static final int TYPE_Task = 32;//下發任務
	public static final int TYPE_TaskFinish = 33;//完成任務
	public static final int TYPE_TaskNotify = 34;//任務超時未完成
	public static final int TYPE_TaskModify = 35;//任務修改、完成通知
	//工作台
	public static final int TYPE_TaskSummaryModify = 36;
	public static final int TYPE_Order = 37;//下單
	public static final int TYPE_OrderApprove = 38;//訂單批核通知
	
	/**
	 * Parses the function id and multiplies it by 1000. A parsed value of 0 is replaced by 200, so
	 * "12" gives 12000 and "0" gives 200000.
	 */
	public static int getFunMessageTypeBase(String funId){
		int id = SystemUtils.safeParseInt(funId);
		if(id == 0){
			id = 200;
		}
		return id * 1000;
	}
	
	public static MessageApplyItem getMessageApplyItem(XMessage xm){
		Object obj = xm.getExtObj();
		// Yields null when the ext object is absent or not a MessageApplyItem, so callers must
		// check for null.
		return obj != null && obj instanceof MessageApplyItem ? (MessageApplyItem)obj : null;
	}
	public static void setMessageApplyItem(XMessage xm,MessageApplyItem l){
		xm.setExtObj(l);
	}
	
	public static void setJson(XMessage xm,String json){
		xm.setExtString(json);
	}
	public static String getJson(XMessage xm){
		return xm.getExtString();
	}
	
	public static boolean isApplyAgreed(XMessage xm) {
		return xm.getExtention(EXTENSION_Agreed);
	}
	
	public static void setApplyAgreed(XMessage xm,boolean agreed){
		xm.setExtension(EXTENSION_Agreed, agreed);
	}
	
	/**
	 * The modify id shares the URL field, so setting it overwrites any URL the message held, and
	 * getModifyId returns whatever URL is present.
	 */
	public static void setModifyId(XMessage xm,String modifyId){
		xm.setUrl(modifyId);
	}
	
	public static String getModifyId(XMessage xm){
		return xm.getUrl();
	}
}
