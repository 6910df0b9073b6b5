/*
 * Stand-in for the node platform: marks a method of a management target as an admin command of
 * the same name. Written from its callers in this project.
 */
package com.kabira.platform.management;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.METHOD)
public @interface Command {
    /** Description of the command. */
    String description();
}
