/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the app's
 * own calls. Not the library's code.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.view.View;

/**
 * Fills the @ViewInject fields of an activity or fragment and binds their click handlers.
 */
public class FinalActivity {

	private FinalActivity() {
	}

	/** Looks the views up in the activity's content. Call after setContentView. */
	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/** Looks the views up under root (e.g. a fragment's inflated layout). */
	public static void initInjectedView(Object target, View root) {
		if (target == null || root == null) {
			return;
		}
		for (Field field : target.getClass().getDeclaredFields()) {
			ViewInject vi = field.getAnnotation(ViewInject.class);
			if (vi == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				if (field.get(target) != null) {
					continue;
				}
				View view = root.findViewById(vi.id());
				if (view == null) {
					continue;
				}
				field.set(target, view);
				if (vi.click().length() > 0) {
					bindClick(target, view, vi.click());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot inject field " + field.getName(), e);
			}
		}
	}

	private static void bindClick(final Object target, View view, final String methodName) {
		final Method method;
		try {
			method = target.getClass().getMethod(methodName, View.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(target.getClass().getName()
					+ " has no public void " + methodName + "(View)", e);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(target, v);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new IllegalStateException(cause);
				}
			}
		});
	}
}
