/*
 * Stand-in for the node platform: the values of key fields, in the order they are added.
 * Written from its callers in this project.
 */
package com.kabira.platform;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyFieldValueList {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * Adds the value of a key field.
     * @param fieldName Name of the field.
     * @param value Value of the field.
     */
    public void add(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    Map<String, Object> values() {
        return values;
    }
}
