/*
 * Stand-in for the node platform: the kinds of entity a management target manages.
 */
package com.kabira.platform.management;

public enum ManagedEntity {
    /** Runtime tuning of the node. */
    TUNING
}
