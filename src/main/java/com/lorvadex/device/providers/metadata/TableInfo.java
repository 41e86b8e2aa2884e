/*
 * Class-level annotation that carries extra table constraint text, for example UNIQUE or FOREIGN
 * KEY clauses.
 */
package com.lorvadex.device.providers.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableInfo
{
	String tableConstraints() default "";
}
