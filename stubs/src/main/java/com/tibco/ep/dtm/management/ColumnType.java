/*
 * Stand-in for the node platform: the type of a result column's values.
 */
package com.tibco.ep.dtm.management;

public enum ColumnType {
    /** Text */
    STRING
}
