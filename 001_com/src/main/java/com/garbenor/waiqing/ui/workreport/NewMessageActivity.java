/*
 * Lists the latest comments on work reports of one type, read from the intent's "id" extra. The
 * list is loaded from /workreport/commmsg with that type as the "type" parameter. Each row shows
 * the commenter and text and a label for the report, formatted by type. Tapping a row opens the
 * function's detail activity for that report. After a successful refresh, the unread count is
 * cleared for the function id that matches the type.
 */
package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.AbsMessageActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

public class NewMessageActivity extends AbsMessageActivity<ComMSG>{

	private String mType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any override the base class calls during creation
		// already sees the type.
		mType  = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.comment_no_result);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.latest_comments;
		// The same path serves as both the message event code and the list URL.
		mMessageCode = "/workreport/commmsg";
		mGetListUrl = "/workreport/commmsg";
		mModelClazz = ComMSG.class;
	}

	@Override
	protected HashMap<String, String> buildHttpValues() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("type", mType);
		return hashMap;
	}

	@Override
	protected SetBaseAdapter<ComMSG> onCreateDataAdapter() {
		return new DisscussionAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Object item = parent.getItemAtPosition(position);
		// The instanceof check also rejects null and non-ComMSG rows, such as any extra views the
		// list may hold.
		if(item!=null && item instanceof ComMSG){
			ComMSG msg = (ComMSG)item;
			Class<?> clz = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getDetailTabActivityClass();
			// If no detail activity is configured for the function, the tap does nothing.
			if(clz!=null){
				SystemUtils.launchActivity(this, clz, WorkReportUtils.buildSingleWorkReportBundle(msg.reports_id,
						msg.reports_uname, msg.reports_date));
			}
		}
	}
	
	class DisscussionAdapter extends SetBaseAdapter<ComMSG>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsMessageActivity.ViewHolder holder;
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_comment_msg_item);
				holder = new AbsMessageActivity.ViewHolder();
				FinalActivity.initInjectedView(holder, convertView );
				convertView.setTag(holder);
			} else {
				holder = (AbsMessageActivity.ViewHolder) convertView.getTag();
			}
			
			ComMSG d = (ComMSG) getItem(position);
			// All compound drawables are cleared because this holder is shared with other message
			// layouts.
			holder.mTextViewCompany.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			XApplication.setBitmap(holder.mImageViewAvatar, d.avatar, R.drawable.avatar_user);
			holder.mTextViewName.setText(d.uname);
			holder.mTextViewTime.setText(DateFormatUtils.formatBarsYMdHm(d.time));
			
			holder.mTextViewContent.setText(d.content);
			
			// The label is "[author]" plus the type name and a period part. For type "1",
			// reports_date is parsed as milliseconds and may be empty. For the other types,
			// reports_date must have at least six characters.
			String text;
			if(mType.equals("1")){//日报
				text = "[" + d.reports_uname + "]" + getString(R.string.daily) + " ";
				if(!TextUtils.isEmpty(d.reports_date)){
					text += DateFormatUtils.format(Long.parseLong(d.reports_date), DateFormatUtils.getBarsYMd());
				}
			}else if(mType.equals("2")){//周报
				// Characters 4–5 hold the week number; for example, "15" gives week 15.
				int weeks = Integer.valueOf(d.reports_date.substring(4, 6));
				text = "[" + d.reports_uname + "]" + getString(R.string.weekly) + " " + getString(R.string.weekindex,weeks);
			}else{//月报
				// Characters 0–3 give the year and 4–5 the month, joined by "-", so the year
				// "2000" with month "07" shows as "2000-07".
				String years = d.reports_date.substring(0, 4);
				String month = d.reports_date.substring(4, 6);
				text = "[" + d.reports_uname + "]" + getString(R.string.monthly)  + " " + years + "-" +  month;
			}
			holder.mTextViewCompany.setText(text);
			
			return convertView;
		}
		
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Unread counts are cleared only when the refresh succeeded, so a failed load leaves the
		// badge unchanged.
		if(event.isSuccess()){
			if(mType.equals("1")){//日报
				WQApplication.clearFunctionUnread("35");
			}else if(mType.equals("2")){//周报
				WQApplication.clearFunctionUnread("36");
			}else{//月报
				WQApplication.clearFunctionUnread("37");
			}
		}
	}
}
