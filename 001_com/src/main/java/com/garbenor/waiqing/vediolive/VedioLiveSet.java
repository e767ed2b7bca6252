/*
 * Runs the settings panel, hidden at first, with three quality choices and a logout item. Any
 * click on an item or on the panel itself goes through showOrhide, which toggles the panel and
 * refreshes the quality marks when it opens. A quality click sets the role through Constants, and
 * update then marks the current Constants.HOST_ROLE with a check icon and the selected state.
 * Logout asks for confirmation and then calls loginout on the VedioLiveLogin plugin of the same
 * activity. The back key closes the panel when it is open.
 */
package com.garbenor.waiqing.vediolive;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.vediolive.vedioback.Constants;
import com.garbenor.waiqing_videolive.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VedioLiveSet extends ActivityPlugin<BaseActivity> implements View.OnClickListener {
	@ViewInject(idString = "logout")
	TextView logout;
	@ViewInject(idString = "menuview")
	LinearLayout menuview;

	@ViewInject(idString = "high")
	View high;
	@ViewInject(idString = "highset")
	TextView highset;
	@ViewInject(idString = "midle")
	View midle;
	@ViewInject(idString = "midleset")
	TextView midleset;
	@ViewInject(idString = "low")
	View low;
	@ViewInject(idString = "lowset")
	TextView lowset;

	VedioLiveLogin mLoginout;

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		Constants.getValue();
		// menuview is looked up explicitly because it also serves as the root for injecting the
		// other fields.
		menuview = (LinearLayout) activity.findViewById(com.garbenor.waiqing.R.id.menuview);
		FinalActivity.initInjectedView(this, menuview);

		high.setOnClickListener(this);
		midle.setOnClickListener(this);
		low.setOnClickListener(this);
		logout.setOnClickListener(this);
		menuview.setOnClickListener(this);
		menuview.setVisibility(View.GONE);
	}

	private void update() {
		// Only the row matching HOST_ROLE gets the check icon and the selected state; if HOST_ROLE
		// matches none of the three, the views stay as they were.
		if (Constants.HOST_ROLE_HIGH.equals(Constants.HOST_ROLE)) {
			highset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
					R.drawable.icon_check_blue, 0);
			midleset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			lowset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			high.setSelected(true);
			midle.setSelected(false);
			low.setSelected(false);
		} else if (Constants.HOST_ROLE_MIDDLE.equals(Constants.HOST_ROLE)) {
			highset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			midleset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
					R.drawable.icon_check_blue, 0);
			lowset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			high.setSelected(false);
			midle.setSelected(true);
			low.setSelected(false);
		} else if (Constants.HOST_ROLE_LOW.equals(Constants.HOST_ROLE)) {
			highset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			midleset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			lowset.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
					R.drawable.icon_check_blue, 0);
			high.setSelected(false);
			midle.setSelected(false);
			low.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == logout) {
			// The login plugin of the same screen is the one that logs out.
			for (VedioLiveLogin l : mActivity.getPlugins(VedioLiveLogin.class)) {
				// If several login plugins are registered, the last one wins; if none is,
				// mLoginout keeps its earlier value.
				mLoginout = l;
			}
			XDialog d = new XDialog(mActivity);
			d.setMessage(R.string.loginout_ensure);
			d.setNegativeButton(mActivity.getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is cancelled before loginout runs.
							dialog.cancel();
							mLoginout.loginout();
						}
					});
			d.setPositiveButton(mActivity.getString(R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			d.show();
		} else if (v == high) {
			Constants.sethigh();
			update();
		} else if (v == midle) {
			Constants.setmedium();
			update();
		} else if (v == low) {
			Constants.setlow();
			update();
		}
		// This runs after every click, including logout and quality choices. Because the panel is
		// open when its items are clicked, the call closes it.
		showOrhide();
	}

	public void showOrhide() {
		int v;
		if (menuview.getVisibility() == View.VISIBLE) {
			v = View.GONE;
		} else {
			v = View.VISIBLE;
			// Marks are refreshed only on opening, so a role changed elsewhere shows up the next
			// time the panel opens.
			update();
		}
		menuview.setVisibility(v);
	}

	@Override
	public boolean onBackPressed() {
		if (menuview.getVisibility() == View.VISIBLE) {
			menuview.setVisibility(View.GONE);
			// Returning true consumes the back press so the screen stays; false lets other
			// handlers act.
			return true;
		}
		return false;
	}
}
