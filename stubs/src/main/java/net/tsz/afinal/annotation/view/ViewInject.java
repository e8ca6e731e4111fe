/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the app's
 * own calls. Not the library's code.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field for FinalActivity.initInjectedView: id is the view's resource id, click
 * names a public void method(View) on the same object that handles the view's clicks.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	/**
	 * Only click is declared here; afinal's ViewInject also declares longClick, itemClick,
	 * itemLongClick and select.
	 */
	String click() default "";
}
