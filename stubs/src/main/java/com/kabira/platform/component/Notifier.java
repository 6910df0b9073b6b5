/*
 * Stand-in for the node platform: the class a component extends to be told when the node loads
 * and terminates it. Written from its callers in this project.
 */
package com.kabira.platform.component;

public abstract class Notifier {
    /**
     * Called when the node loads the component, before its configuration is activated.
     */
    public void preConfigurationInitialize() {
    }

    /**
     * Called when the node terminates the component, after its configuration is deactivated.
     */
    public void postConfigurationTerminate() {
    }
}
