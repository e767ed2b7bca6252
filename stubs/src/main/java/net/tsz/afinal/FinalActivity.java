/*
 * Replacement of afinal's FinalActivity (net.tsz.afinal), written from the app's callers: it
 * binds each @ViewInject field of an object to the view found under the given root, by numeric
 * id or by id name, and sends the view's clicks to the named method. Fields whose view is not
 * under the root are left as they are.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	/** Binds the fields that the activity's own class declares to views of its window. */
	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getClass(), activity.getWindow().getDecorView());
	}

	/** Binds the fields that the object's own class declares to views under sourceView. */
	public static void initInjectedView(Object injectedSource, View sourceView) {
		initInjectedView(injectedSource, injectedSource.getClass(), sourceView);
	}

	/** Binds the fields that the given class declares; for a superclass's own fields. */
	public static void initInjectedView(Object injectedSource, Class<?> clazz, View sourceView) {
		Context context = sourceView.getContext();
		for (Field field : clazz.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			int viewId = inject.id();
			if (viewId == 0 && !TextUtils.isEmpty(inject.idString())) {
				viewId = context.getResources().getIdentifier(inject.idString(), "id",
						context.getPackageName());
			}
			View view = viewId == 0 ? null : sourceView.findViewById(viewId);
			if (view == null) {
				// A field whose view is not under this root keeps its value: an object may bind
				// its fields from several roots, one call each.
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(injectedSource, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (!TextUtils.isEmpty(inject.click())) {
				view.setOnClickListener(new MethodClickListener(injectedSource, inject.click()));
			}
		}
	}

	/** Calls the named one-View method of the target, looked up through its superclasses. */
	private static class MethodClickListener implements View.OnClickListener {
		private final Object mTarget;
		private final Method mMethod;

		MethodClickListener(Object target, String methodName) {
			mTarget = target;
			mMethod = findMethod(target.getClass(), methodName);
		}

		private static Method findMethod(Class<?> clazz, String name) {
			for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
				try {
					Method m = c.getDeclaredMethod(name, View.class);
					m.setAccessible(true);
					return m;
				} catch (NoSuchMethodException e) {
					// look further up
				}
			}
			throw new IllegalArgumentException("no method " + name + "(View) in " + clazz.getName());
		}

		@Override
		public void onClick(View v) {
			try {
				mMethod.invoke(mTarget, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new IllegalStateException(cause);
			}
		}
	}
}
