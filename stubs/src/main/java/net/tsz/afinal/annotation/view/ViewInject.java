/*
 * Replacement of afinal's view-injection annotation (net.tsz.afinal), written from the app's
 * callers: a field is bound to the view with the resource id "id", or with the id named
 * "idString"; "click" names a method taking a View that the view's clicks are sent to.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id() default 0;

	String idString() default "";

	String click() default "";
}
