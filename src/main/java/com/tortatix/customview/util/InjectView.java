/*
 * Marks a field with the id of the view to bind to it; runtime retention lets the annotation be
 * read by reflection.
 */
package com.tortatix.customview.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * {@link ViewInject} under the name some screens use on fields; ViewInjector reads both.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
	int id();
}
