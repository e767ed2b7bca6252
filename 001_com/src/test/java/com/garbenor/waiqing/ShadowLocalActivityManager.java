/*
 * Stands in for LocalActivityManager under Robolectric by building each child activity with an
 * ActivityController and keeping the controllers in a map keyed by the id passed to startActivity.
 * A child is built, given the constructor's parent, stored and taken through create, start,
 * postCreate and resume only the first time its id is started. Later calls look it up by id. The
 * dispatch methods do nothing and no state is saved, so children never follow the parent's
 * lifecycle.
 */
package com.garbenor.waiqing;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow: LocalActivityManager does not start child activities under Robolectric on SDK 35
 * (ActivityThread's SDK-sandbox check), so each child is built by Robolectric, with its parent set.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	/**
	 * Set only by the constructor; each child built later gets it as its parent.
	 */
	private Activity mParent;
	/**
	 * One controller per id; destroyActivity and removeAllActivities only drop entries and run no
	 * lifecycle.
	 */
	private final Map<String, ActivityController<? extends Activity>> mChildren =
			new HashMap<String, ActivityController<? extends Activity>>();

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		mParent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) throws Exception {
		ActivityController<? extends Activity> c = mChildren.get(id);
		// A repeated id returns the existing child's window and ignores the new intent.
		if (c == null) {
			// An intent without a component fails with a NullPointerException, and a class that is
			// not an Activity fails in asSubclass.
			c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
			// The parent is set before create so that the child sees it during onCreate.
			org.robolectric.Shadows.shadowOf(c.get()).setParent(mParent);
			mChildren.put(id, c);
			// postCreate gets null, so children always start without saved state.
			c.create().start().postCreate(null).resume();
		}
		return c.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> c = mChildren.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> c = mChildren.remove(id);
		return c == null ? null : c.get().getWindow();
	}

	@Implementation
	protected void removeAllActivities() {
		mChildren.clear();
	}

	@Implementation
	protected android.os.Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchCreate(android.os.Bundle state) {
	}

	@Implementation
	protected void dispatchResume() {
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
	}
}
