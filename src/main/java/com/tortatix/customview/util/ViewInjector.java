package com.tortatix.customview.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 简单的注入控件：遍历字段寻找 ViewInject 注解，并注入对应的控件。
 */
public class ViewInjector {
	/**
	 * load the view根据调用句柄的类加载类设定的布局文件
	 */
	public static View injectActivity(Object handler, Activity activity) {
		// 取出改类的注解
		ViewInject viewInject = handler.getClass().getAnnotation(ViewInject.class);
		// handler's class must carry ViewInject, otherwise viewInject is null and id() throws
		// NullPointerException.
		LayoutInflater inflate = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 得到注解的值
		View view = inflate.inflate(viewInject.id(), null);
		activity.setContentView(view);
		// Injects only fields declared on handler's own class, looked up in the inflated root.
		injectViews(handler, view);

		return view;
	}

	/** Same as {@link #injectActivity(Object, Activity)}. */
	public static View inject(Object handler, Activity activity) {
		return injectActivity(handler, activity);
	}

	/** Same as {@link #injectViews(Object, View)}. */
	public static void inject(Object handler, View source) {
		injectViews(handler, source);
	}

	/** 只注入当前类中声明的字段 **/
	public static void injectViews(Object handler, View source) {
		injectFields(handler, source, handler.getClass());
	}

	/**
	 * 通过反射获取注解只能遍历当前类声明的属性，父类中定义注解的属性无法获取，
	 * 所以需要按继承层级逐级注入。
	 * 
	 * @param levelDepth
	 *            当前类的层级，即自定义View的继承层级
	 */
	public static void injectViewsToDepth(Object handler, View source,
			int levelDepth) {
		injectFields(handler, source, handler.getClass());
		Class<?> superClass = handler.getClass().getSuperclass();
		// A levelDepth of 1 covers only the handler's class, and 3 adds parent and grandparent. A
		// depth past Object leaves superClass null and fails.
		for (int i = 0; i < levelDepth - 1; i++) {
			injectFields(handler, source, superClass);
			superClass = superClass.getSuperclass();
		}
	}

	/***
	 * 注入属性
	 * 
	 * @param source
	 *            需要遍历查找控件的容器
	 * @param clazz
	 *            控件所在类，也可以是其父类或父类的父类等
	 */
	private static void injectFields(Object handler, View source, Class<?> clazz) {

		for (Field field : clazz.getDeclaredFields()) {
			int resId = 0;
			ViewInject annotation = field.getAnnotation(ViewInject.class);
			InjectView injectView = field.getAnnotation(InjectView.class);
			if (annotation != null || injectView != null) {
				try {
					resId = annotation != null ? annotation.id() : injectView.id();
					field.setAccessible(true);
					// A missing id stores null without error. A type mismatch is rethrown as
					// RuntimeException carrying the id.
					field.set(handler, source.findViewById(resId));
				} catch (Exception e) {
					throw new RuntimeException(resId + " map error!");
				}
			}
		}
	}
	
	/**
	 * Inflating with no parent means the root's XML layout params are not applied.
	 */
	public static View inflateView(Object handler, Context context) {
		return inflateViewWithParent(handler, context, null, false);
	}
	
	/**
	 * 页面设定的布局并且初始化控件
	 */
	public static View inflateViewWithParent(Object handler, Context context, ViewGroup parent, boolean attachToRoot) {
		ViewInject viewInject = handler.getClass().getAnnotation(ViewInject.class);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(viewInject.id(), parent, attachToRoot);
		injectViews(handler, view);
		return view;
	}
}
