/*
 * Mutable record of one update component: whether its step finished, a version string and the
 * items that describe it. items stays null until set, and the workflow uses that null to decide
 * when to add default entries.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.workflows.accessory.ConfigurationItem;

public class ComponentState {

    private boolean done;
    private String version;
    private ConfigurationItem[] items;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setItems(ConfigurationItem[] items) {
        this.items = items;
    }

    public boolean isDone() {
        return done;
    }

    public String getVersion() {
        return version;
    }

    public ConfigurationItem[] getItems() {
        return items;
    }
}
