/*
 * Pairs a success and a failure callback for each of two steps: checking whether an accessory
 * needs an update, and applying it. Only the check's success carries an
 * AccessoryUpdateRequirement.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.errors.MposError;

/**
 * Results of checking an accessory for updates and of updating it.
 */
public interface AccessoryUpdateListener extends MposListener {

    void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequirement);

    void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error);

    void onAccessoryUpdateSuccess(Accessory accessory);

    void onAccessoryUpdateFailure(Accessory accessory, MposError error);
}
