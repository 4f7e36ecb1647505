/*
 * Pairs an update status with a mutable EnumSet of the components that an accessory update
 * concerns. Components can be added, removed or tested with affects, and the whole set can be
 * replaced. The set is held by reference, so changes made through add and remove show up in the
 * set the caller passed to the constructor and in the set returned by
 * getUpdateRequirementComponents.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;

import java.util.EnumSet;

public class DefaultAccessoryUpdateRequirement implements AccessoryUpdateRequirement {

    AccessoryUpdateRequirementStatus mAccessoryUpdateRequirementStatus;
    EnumSet<AccessoryUpdateRequirementComponent> mAccessoryUpdateRequirementComponent;

    public DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus accessoryUpdateRequirementStatus, EnumSet<AccessoryUpdateRequirementComponent> accessoryUpdateRequirementComponent) {
        mAccessoryUpdateRequirementStatus = accessoryUpdateRequirementStatus;
        mAccessoryUpdateRequirementComponent = accessoryUpdateRequirementComponent;
    }

    /**
     * Mutates the stored set in place; adding a component already present has no effect, and a
     * null stored set throws NullPointerException.
     */
    public void addRequiredComponent(AccessoryUpdateRequirementComponent component) {
        mAccessoryUpdateRequirementComponent.add(component);
    }

    /**
     *
     * @param component the component to check
     * @return true if the given component is affected by this update requirement, false otherwise.
     */
    public boolean affects(AccessoryUpdateRequirementComponent component) {
        return mAccessoryUpdateRequirementComponent.contains(component);
    }

    /**
     * Uses instanceof, so a subclass instance can compare equal. Components are compared
     * null-safely by set contents, and the status by identity, which for enum constants is the
     * same as equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultAccessoryUpdateRequirement)) {
            return false;
        }

        DefaultAccessoryUpdateRequirement that = (DefaultAccessoryUpdateRequirement) o;

        if (mAccessoryUpdateRequirementComponent != null ? !mAccessoryUpdateRequirementComponent.equals(that.mAccessoryUpdateRequirementComponent) : that.mAccessoryUpdateRequirementComponent != null) {
            return false;
        }
        return mAccessoryUpdateRequirementStatus == that.mAccessoryUpdateRequirementStatus;
    }

    /**
     * Returns the stored set itself, so a caller that modifies it changes this requirement and its
     * hash code.
     */
    @Override
    public EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents() {
        return mAccessoryUpdateRequirementComponent;
    }

    @Override
    public AccessoryUpdateRequirementStatus getUpdateRequirementStatus() {
        return mAccessoryUpdateRequirementStatus;
    }

    /**
     * Built from the same two fields as equals, with each null field counting as 0.
     */
    @Override
    public int hashCode() {
        int result = mAccessoryUpdateRequirementStatus != null ? mAccessoryUpdateRequirementStatus.hashCode() : 0;
        result = 31 * result + (mAccessoryUpdateRequirementComponent != null ? mAccessoryUpdateRequirementComponent.hashCode() : 0);
        return result;
    }

    /**
     * Removing a component that is not present leaves the set unchanged.
     */
    public void removeRequiredComponent(AccessoryUpdateRequirementComponent component) {
        mAccessoryUpdateRequirementComponent.remove(component);
    }

    public void setAccessoryUpdateRequirementComponent(EnumSet<AccessoryUpdateRequirementComponent> accessoryUpdateRequirementComponent) {
        mAccessoryUpdateRequirementComponent = accessoryUpdateRequirementComponent;
    }

    /**
     * Returns the same field as getUpdateRequirementStatus.
     */
    public AccessoryUpdateRequirementStatus getAccessoryUpdateRequirementStatus() {
        return mAccessoryUpdateRequirementStatus;
    }

    public void setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus accessoryUpdateRequirementStatus) {
        mAccessoryUpdateRequirementStatus = accessoryUpdateRequirementStatus;
    }

    @Override
    public String toString() {
        return "DefaultAccessoryUpdateRequirement{" +
                "mAccessoryUpdateRequirementStatus=" + mAccessoryUpdateRequirementStatus +
                ", mAccessoryUpdateRequirementComponent=" + mAccessoryUpdateRequirementComponent +
                '}';
    }
}
