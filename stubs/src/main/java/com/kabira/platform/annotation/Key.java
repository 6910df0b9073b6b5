/*
 * Stand-in for the node platform: declares a named key over fields of a managed class.
 * Written from its callers in this project.
 */
package com.kabira.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Key {
    /** Name of the key, as given to KeyManager.createKeyQuery. */
    String name();

    /** Names of the fields that make up the key. */
    String[] fields();

    /** True if at most one instance holds each key value. */
    boolean unique();
}
