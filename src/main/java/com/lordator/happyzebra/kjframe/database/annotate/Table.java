package com.lordator.happyzebra.kjframe.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class is mapped to a table.
 */
@Retention(RetentionPolicy.RUNTIME) @Target({ElementType.TYPE})
public @interface Table {
    /**
     * Retrieves the table name.
     */
    String name();
}
