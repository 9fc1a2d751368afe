/*
 * xUtils 2 的替身（本项目自写）：把带 @ViewInject(id) 的字段用 findViewById 的结果填上。
 * Stand-in for xUtils 2 written for this project. Fields of the class and its own superclasses
 * are filled; the walk stops at framework classes (android.*, java.*: Activity, Fragment, Object).
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    /** 注入 Activity 的字段，在 setContentView 之后调用 */
    public static void inject(Activity activity) {
        injectFields(activity, activity, null);
    }

    /** 注入任意对象（如 Fragment）的字段，View 从 view 中查找 */
    public static void inject(Object handler, View view) {
        injectFields(handler, null, view);
    }

    private static void injectFields(Object handler, Activity activity, View root) {
        Class<?> clazz = handler.getClass();
        while (clazz != null && !isFrameworkClass(clazz)) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View found = activity != null
                        ? activity.findViewById(inject.value())
                        : root.findViewById(inject.value());
                if (found == null) {
                    continue; // 布局中没有这个 id：字段保持原值
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, found);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("ViewInject failed: " + field, e);
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
