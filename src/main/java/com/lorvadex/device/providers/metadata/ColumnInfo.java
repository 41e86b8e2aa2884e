/*
 * Describes one column of a provider table through an annotation on the static String field that
 * holds the column name. It gives the type, key, index and constraint settings.
 */
package com.lorvadex.device.providers.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention is required so that these settings can be read by reflection while the app
 * runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnInfo
{
    ColumnDataTypes dataType();
    boolean isPrimaryKey() default false;
    SortOrder primaryKeySortOrder() default SortOrder.Default;
    boolean autoIncrement() default false;
    boolean notNull() default false;
    boolean isUnique() default false;
    boolean hasIndex() default false;
    SortOrder indexSortOrder() default SortOrder.Default;
    String columnConstraints() default "";
}
