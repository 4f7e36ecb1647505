/*
 * Reports provisioning back through a success method taking the accessory and a failure method
 * taking it with an MposError.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Results of provisioning an accessory.
 */
public interface AccessoryProvisionListener extends MposListener {

    void onAccessoryProvisionSuccess(Accessory accessory);

    void onAccessoryProvisionFailure(Accessory accessory, MposError error);
}
