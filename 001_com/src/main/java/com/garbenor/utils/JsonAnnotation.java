package com.garbenor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How JsonParseUtils fills a field: jsonKey names the JSON key (several, comma separated, are
 * tried in turn; the field name by default) and listItem the class of a list's items, or of an
 * object field built from JSON.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonAnnotation {
	String jsonKey() default "";
	Class<?> listItem() default Object.class;
}
