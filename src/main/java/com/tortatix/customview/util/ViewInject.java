/*
 * Runtime annotation carrying a single layout or view id, readable on fields and types.
 */
package com.tortatix.customview.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
public @interface ViewInject {
	int id();
}
