/*
 * Stand-in for the node platform: names a management target class and what it manages.
 * Written from its callers in this project.
 */
package com.kabira.platform.management;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.TYPE)
public @interface ManagementTarget {
    /** Name that admin commands give for the target. */
    String name();

    /** Description of the target. */
    String description();

    /** Entities that the target manages. */
    ManagedEntity[] managedEntities();
}
