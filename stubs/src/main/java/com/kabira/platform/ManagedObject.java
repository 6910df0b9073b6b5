/*
 * Stand-in for the node platform: the node's object store, kept in memory for the life of the
 * process. Written from its callers in this project.
 */
package com.kabira.platform;

import java.util.ArrayList;
import java.util.List;

public class ManagedObject {
    private static final List<Object> OBJECTS = new ArrayList<>();

    /**
     * Returns every stored instance of a class and its subclasses.
     * @param type Class to list.
     * @param <T> Type of the class.
     * @return The instances, in the order they were stored.
     */
    public static synchronized <T> List<T> extent(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object object : OBJECTS) {
            if (type.isInstance(object)) {
                result.add(type.cast(object));
            }
        }
        return result;
    }

    static synchronized void store(Object object) {
        OBJECTS.add(object);
    }
}
