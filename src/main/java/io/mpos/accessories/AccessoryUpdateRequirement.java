package io.mpos.accessories;

import java.util.EnumSet;

/**
 * Whether an accessory needs an update, and of which components.
 */
public interface AccessoryUpdateRequirement {

    AccessoryUpdateRequirementStatus getUpdateRequirementStatus();

    EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents();

    /**
     * Tells whether this requirement covers the given component.
     */
    boolean affects(AccessoryUpdateRequirementComponent component);
}
