/*
 * Stand-in for the node platform: the base class of a management target, and the node's registry
 * of targets by their @ManagementTarget name. An instance runs one admin command and holds its
 * result: column headings with rows, or a failure message. Written from its callers in this project.
 */
package com.kabira.platform.management;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Target {
    private static final Map<String, Class<? extends Target>> TARGETS = new ConcurrentHashMap<>();

    private List<ColumnInfo> columns = List.of();
    private final List<String[]> rows = new ArrayList<>();
    private String failure;
    private boolean complete;

    /**
     * Registers a target class under its @ManagementTarget name.
     * @param targetClass Target class.
     */
    public static void register(Class<? extends Target> targetClass) {
        TARGETS.put(targetClass.getAnnotation(ManagementTarget.class).name(), targetClass);
    }

    /**
     * Removes a registered target.
     * @param name Target name.
     */
    public static void unregister(String name) {
        TARGETS.remove(name);
    }

    /**
     * @param name Target name.
     * @return The registered target class, or null.
     */
    public static Class<? extends Target> getTarget(String name) {
        return TARGETS.get(name);
    }

    protected void setColumns(List<ColumnInfo> columns) {
        this.columns = columns;
    }

    protected void addRow(String[] row) {
        rows.add(row);
    }

    protected void commandFailed(String message) {
        failure = message;
    }

    protected void commandComplete() {
        complete = true;
    }

    public List<ColumnInfo> getColumns() {
        return columns;
    }

    public List<String[]> getRows() {
        return rows;
    }

    /**
     * @return The failure message, or null if the command did not fail.
     */
    public String getFailure() {
        return failure;
    }

    public boolean isComplete() {
        return complete;
    }
}
