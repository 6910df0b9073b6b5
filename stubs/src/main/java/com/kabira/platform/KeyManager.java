/*
 * Stand-in for the node platform: creates queries on a key of a managed class.
 * Written from its callers in this project.
 */
package com.kabira.platform;

import com.kabira.platform.annotation.Key;
import com.kabira.platform.annotation.Managed;

public class KeyManager<T> {
    /**
     * Creates a query on a key declared by the class or one of its superclasses.
     * @param type Managed class to query.
     * @param keyName Name of the key.
     * @return The query.
     */
    public KeyQuery<T> createKeyQuery(Class<T> type, String keyName) {
        if (!type.isAnnotationPresent(Managed.class)) {
            throw new IllegalArgumentException(type.getName() + " is not a managed class");
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Key key = c.getAnnotation(Key.class);
            if (key != null && key.name().equals(keyName)) {
                return new KeyQuery<>(type, key);
            }
        }
        throw new IllegalArgumentException("No key '" + keyName + "' on " + type.getName());
    }
}
