/*
 * Stand-in for the node platform: names an admin command parameter and says if it is required.
 * Written from its callers in this project.
 */
package com.kabira.platform.management;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.PARAMETER)
public @interface Parameter {
    /** Name of the parameter in an admin command. */
    String name();

    /** Description of the parameter. */
    String description();

    /** True if the command cannot run without the parameter. */
    boolean required();
}
