/*
 * Uses reflection to set a click listener on each View field that carries the ViewInject
 * annotation, with the host object itself as the listener. Only fields declared on the given class
 * are scanned, not inherited ones, and null or AdapterView fields are skipped.
 */
package com.tortatix.customview.util;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;

/**
 * 带有 ViewInject 注解点击事件绑定
 *
 */
public class ViewClickBinder {

    /**
     * Uses the runtime class of the host, so a subclass's own fields are scanned but not its
     * superclass's.
     */
    public static void bind(View.OnClickListener host) {
        Class handlerType = host.getClass();
        bind(host, handlerType);
    }

    public static void bind(View.OnClickListener host, Class<?> handlerType) {
        Field[] fields = handlerType.getDeclaredFields();
        for (Field field : fields) {
            ViewInject anno = field.getAnnotation(ViewInject.class);
            if (anno != null) {
                try {
                    field.setAccessible(true);
                    // Annotated fields that are not Views are skipped without error.
                    if (View.class.isAssignableFrom(field.getType())) {
                        View v = (View) field.get(host);
                        // Null fields are skipped. Every AdapterView is skipped because it
                        // rejects setOnClickListener with an exception.
                        if (v != null && !(v instanceof AdapterView)) {
                            v.setOnClickListener(host);
                        }
                    }
                } catch (Exception e) {
                    // Any reflection failure stops the loop with an unchecked exception that names
                    // the field; fields already handled stay bound.
                    throw new RuntimeException(field.getName() + " setOnClickListener error : " + e.getMessage());
                }
            }
        }
    }
}
