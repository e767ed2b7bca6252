/*
 * Builds a new dialog on each startEditComment and keeps it in mDialog. Its send button stores the
 * trimmed text in mValues, then calls the send handler. The handler can read those values through
 * buildEditCommentValues and close the dialog with resetEditComment. The values remain until the
 * next send.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDProtocol;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

/**
 * The default comment editor of a ListCommentPlugin: a dialog with one text box. Sending puts
 * the text under "content" and the answered comment under "comm_id".
 */
public class SimpleCommentActivityPlugin extends ActivityPlugin<BaseActivity> implements CommentEditActivityPlugin{
	
	private CommentEditSendHandler mSendHandler;
	private HashMap<String, String> mValues = new HashMap<String, String>();
	private AlertDialog mDialog;
	
	public SimpleCommentActivityPlugin(CommentEditSendHandler handler){
		mSendHandler = handler;
	}

	@Override
	public void startEditComment(final IDProtocol id, final Comment replyTo) {
		// A new text box is made on each call, so each dialog starts empty. When answering, the
		// hint names the author of the answered comment.
		final EditText et = new EditText(mActivity);
		if(replyTo != null){
			et.setHint(mActivity.getString(R.string.reply) + " " + replyTo.uname);
		}
		mDialog = new AlertDialog.Builder(mActivity.getDialogContext())
			.setView(et)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String content = et.getText().toString().trim();
					// Blank or whitespace-only text sends nothing, although the positive button
					// still closes the dialog.
					if(!TextUtils.isEmpty(content)){
						// A new map on each send replaces, and does not change, any map a handler
						// kept from the previous send.
						mValues = new HashMap<String, String>();
						mValues.put("content", content);
						// A top-level comment puts "" under comm_id, while the handler gets null
						// as replyId for the same case.
						mValues.put("comm_id", replyTo == null ? "" : replyTo.getId());
						mSendHandler.onSendComment(id.getId(), replyTo == null ? null : replyTo.getId(), 
								SimpleCommentActivityPlugin.this);
					}
				}
			}).create();
		mDialog.show();
	}

	@Override
	public void resetEditComment() {
		// Only the dialog made last is dismissed. Before any edit has started, this does nothing.
		if(mDialog != null){
			mDialog.dismiss();
		}
	}

	@Override
	public HashMap<String, String> buildEditCommentValues() {
		return mValues;
	}
}
