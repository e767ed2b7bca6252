package com.garbenor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For an IDObject class: the JSON key its id is read from ("id" by default); several, comma
 * separated, are tried in turn.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonImplementation {
	String idJsonKey() default "id";
}
