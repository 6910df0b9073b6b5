/*
 * Stand-in for the node platform: names the key field that a constructor parameter sets.
 * Written from its callers in this project.
 */
package com.kabira.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface KeyField {
    /** Name of the key field. */
    String fieldName();
}
