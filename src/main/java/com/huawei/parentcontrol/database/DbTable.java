/*
 * Names an entity class's table; runtime retention lets BaseDao read it reflectively.
 */
package com.huawei.parentcontrol.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DbTable {
    String value();
}
