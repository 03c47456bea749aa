/*
 * Marks an entity field as a column: value is the column name, and getterMethodName replaces the
 * derived get-prefixed getter BaseDao calls.
 */
package com.huawei.parentcontrol.database;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Inherited
@Documented
public @interface DbColumn {
    String getterMethodName() default "";

    String value();
}
