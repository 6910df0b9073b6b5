/*
 * Stand-in for the node platform: the lock taken on an object found by a query. The in-memory
 * store of this stand-in takes no locks.
 */
package com.kabira.platform;

/**
 * Only NOLOCK exists in this stub; the platform's LockMode also offers READLOCK and WRITELOCK.
 */
public enum LockMode {
    /** No lock is taken. */
    NOLOCK
}
