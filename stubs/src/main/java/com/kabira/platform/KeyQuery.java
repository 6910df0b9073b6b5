/*
 * Stand-in for the node platform: a query on a key of a managed class, over the in-memory
 * object store of ManagedObject. Written from its callers in this project.
 */
package com.kabira.platform;

import com.kabira.platform.annotation.Key;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class KeyQuery<T> {
    private final Class<T> type;
    private final Key key;
    private KeyFieldValueList query = new KeyFieldValueList();

    KeyQuery(Class<T> type, Key key) {
        this.type = type;
        this.key = key;
    }

    /**
     * Defines the key field values to look for.
     * @param values Key field values.
     */
    public void defineQuery(KeyFieldValueList values) {
        query = values;
    }

    /**
     * Returns the stored instance whose key fields hold the defined values.
     * @param lockMode Lock to take.
     * @return The instance, or null if there is none.
     */
    public T getSingleResult(LockMode lockMode) {
        // The lockMode argument is ignored and no lock is taken here, whereas the platform takes
        // the requested lock on the object it returns.
        for (T candidate : ManagedObject.extent(type)) {
            if (matches(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns the stored instance whose key fields hold the defined values, or creates and stores
     * one through the class's constructor, given the key values and then any additional values.
     * @param lockMode Lock to take.
     * @param additionalFields Further constructor values, or null.
     * @return The instance.
     */
    public T getOrCreateSingleResult(LockMode lockMode, KeyFieldValueList additionalFields) {
        synchronized (ManagedObject.class) {
            T result = getSingleResult(lockMode);
            if (result == null) {
                List<Object> arguments = new ArrayList<>(query.values().values());
                if (additionalFields != null) {
                    arguments.addAll(additionalFields.values().values());
                }
                result = create(arguments.toArray());
                ManagedObject.store(result);
            }
            return result;
        }
    }

    private T create(Object[] arguments) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == arguments.length) {
                try {
                    constructor.setAccessible(true);
                    return type.cast(constructor.newInstance(arguments));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create " + type.getName(), e);
                }
            }
        }
        throw new IllegalStateException("No constructor of " + type.getName() + " takes " + arguments.length + " values");
    }

    private boolean matches(T candidate) {
        for (String fieldName : key.fields()) {
            if (!Objects.equals(fieldValue(candidate, fieldName), query.values().get(fieldName))) {
                return false;
            }
        }
        return true;
    }

    private static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // Look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + object.getClass().getName());
    }
}
