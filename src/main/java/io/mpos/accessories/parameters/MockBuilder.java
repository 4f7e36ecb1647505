package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builder for the mock accessory (AccessoryParameters makes its family MOCK). The package-private constructor means it can only be obtained through
 * AccessoryParameters.Builder.
 */
public class MockBuilder {
    AccessoryFamily accessoryFamily;
    String[] idleText;
    /**
     * Stays false unless keepAlive(true) is called.
     */
    boolean keepAlive;
    Locale locale;

    /**
     * Construction without a family is closed off; the builder comes from
     * AccessoryParameters.Builder.
     */
    private MockBuilder() {

    }

    MockBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    /**
     * Only the family is checked; a null idle text or locale passes through to the parameters as
     * null.
     */
    public AccessoryParameters build() {
        if (this.accessoryFamily == null) {
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }

    public MockBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public MockBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public MockBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }
}
