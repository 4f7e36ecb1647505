/*
 * Handles the result of disconnecting an accessory. Success removes the accessory from the
 * resource handler's connected set and from the provider before posting the success event. Failure
 * leaves both untouched and posts a failure event.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Profiler;

class DisconnectListener implements SuccessFailureListener {

   final DefaultProvider provider;
   final Accessory accessory;

   DisconnectListener(DefaultProvider provider, Accessory accessory) {
      this.provider = provider;
      this.accessory = accessory;
   }

   @Override
   public void onFailure(MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_DISCONNECT, error.toString());
      this.provider.mInternalEventQueue.onAccessoryDisconnectFailure(this.accessory, error);
   }

   @Override
   public void onSuccess(Object result) {
      this.provider.mResourceHandler.removeConnectedAccessory(this.accessory);
      this.provider.removeAccessory(this.accessory);
      this.provider.mInternalEventQueue.onAccessoryDisconnectSuccess(this.accessory);
      // On success the measurement ends after the event is posted, the reverse of the failure
      // order. Neither path persists the profile.
      this.provider.mProfiler.endMeasurement(Profiler.Category.ACCESSORY_DISCONNECT, "disconnecting from accessory was successful");
   }
}
