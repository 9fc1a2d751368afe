/*
 * xUtils 2 的替身（本项目自写）：标注一个字段，ViewUtils.inject 按 id 用 findViewById 填入该 View。
 * Stand-in for xUtils 2 written for this project.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {

    /** 要查找的 View id (R.id.xxx) */
    int value();
}
