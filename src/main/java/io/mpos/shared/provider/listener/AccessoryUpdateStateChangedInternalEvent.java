/*
 * Records the result of either an accessory update or an update check and replays it on an
 * AccessoryUpdateListener. Whether a requirement is stored selects the check-update callbacks over
 * the update callbacks. mIsError selects failure over success, giving four outcomes in all. Only
 * the constructors that take an error set mIsError.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryUpdateListener;

public final class AccessoryUpdateStateChangedInternalEvent extends ListenerDispatcher<AccessoryUpdateListener> {
    Accessory mAccessory;
    MposError mError;
    /**
     * Set only by constructors that take an error, regardless of whether that error is null.
     */
    boolean mIsError;
    AccessoryUpdateRequirement mRequirement;

    public AccessoryUpdateStateChangedInternalEvent(Accessory accessory) {
        super();

        this.mAccessory = accessory;
    }

    public AccessoryUpdateStateChangedInternalEvent(Accessory mAccessory, MposError mError) {
        this(mAccessory);

        this.mError = mError;
        this.mIsError = true;
    }

    /**
     * Sets the accessory itself instead of chaining, and no error is stored, so this builds a
     * successful check-update event.
     */
    public AccessoryUpdateStateChangedInternalEvent(AccessoryUpdateRequirement updateRequirement, Accessory accessory) {
        this.mRequirement = updateRequirement;
        this.mAccessory = accessory;
    }

    /**
     * Chains through the error constructor first so that mIsError is set, then adds the
     * requirement, which moves dispatch onto the check-update failure path.
     */
    public AccessoryUpdateStateChangedInternalEvent(AccessoryUpdateRequirement mRequirement, Accessory mAccessory, MposError mError) {
        this(mAccessory, mError);

        this.mRequirement = mRequirement;
    }

    @Override
    public void dispatch(AccessoryUpdateListener listener) {
        // A null requirement means an update result: for example, the (accessory, error)
        // constructor leads to onAccessoryUpdateFailure. Passing a null requirement to a
        // requirement constructor also lands in this branch.
        if (this.mRequirement == null) {
            if (this.mIsError) {
                listener.onAccessoryUpdateFailure(this.mAccessory, this.mError);
            } else {
                listener.onAccessoryUpdateSuccess(this.mAccessory);
            }
        } else {
            if (this.mIsError) {
                listener.onAccessoryCheckUpdateFailure(this.mAccessory, this.mError);
            } else {
                listener.onAccessoryCheckUpdateSuccess(this.mAccessory, this.mRequirement);
            }
        }
    }
}
