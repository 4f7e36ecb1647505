/*
 * Gathers the settings for an integrated accessory and turns them into AccessoryParameters. It is
 * obtained from AccessoryParameters.Builder.integrated(), because its constructors are not public.
 * The setters return the builder itself for chaining, and build rejects a missing family.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

public class IntegratedBuilder {
    AccessoryFamily accessoryFamily;
    String[] idleText;
    boolean keepAlive;
    Locale locale;

    /**
     * Private, so a builder without a family can only come from the family-taking constructor.
     */
    private IntegratedBuilder() {

    }

    IntegratedBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    /**
     * Can be called more than once. Each call makes a new AccessoryParameters from the current
     * builder fields.
     */
    public AccessoryParameters build() {
        if (this.accessoryFamily == null) {
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }

    public IntegratedBuilder idleText(String[] idleText) {
        // Keeps the caller's array reference, and build passes that same reference on to
        // AccessoryParameters.
        this.idleText = idleText;
        return this;
    }

    public IntegratedBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public IntegratedBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }
}
