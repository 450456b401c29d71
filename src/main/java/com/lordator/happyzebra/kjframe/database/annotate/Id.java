/*
 * Runtime-retained marker for the field that serves as an entity's identifier; column optionally
 * names its table column.
 */
package com.lordator.happyzebra.kjframe.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 未实现任何操作, 标记作为ID
 * 
 * @Id 可选值column(表字段名)
 * 
 */
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.FIELD})
public @interface Id {
    String column() default "";
}
