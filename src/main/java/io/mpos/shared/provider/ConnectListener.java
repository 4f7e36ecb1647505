/*
 * Finishes an accessory connect attempt by updating the provider's bookkeeping. The accessory
 * always leaves the provider's connecting set. On success it is registered as connected with both
 * the resource handler and the provider. On failure it is removed from both, and the event reports
 * only the error, without the accessory.
 */
package io.mpos.shared.provider;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Profiler;

class ConnectListener implements SuccessFailureListener {

   final DefaultProvider provider;
   final AbstractAccessory accessory;

   ConnectListener(DefaultProvider provider, AbstractAccessory accessory) {
      this.provider = provider;
      this.accessory = accessory;
   }

   @Override
   public void onFailure(MposError error) {
      this.provider.mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_CONNECT, error.toString());
      this.provider.mConnectingToAccessories.remove(this.accessory);
      this.provider.mResourceHandler.removeConnectedAccessory(this.accessory);
      this.provider.removeAccessory(this.accessory);
      this.provider.mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
      // The failure event goes out last, after the accessory has been dropped from every list and
      // the profile persisted.
      this.provider.mInternalEventQueue.onAccessoryConnectFailure(error);
   }

   @Override
   public void onSuccess(Object result) {
      this.provider.mProfiler.endMeasurement(Profiler.Category.ACCESSORY_CONNECT, "connection established to accessory");
      // Success records the accessory on the profiler but does not persist the profile, unlike
      // failure.
      this.provider.mProfiler.setAccessory(this.accessory);
      this.provider.mConnectingToAccessories.remove(this.accessory);
      this.provider.mResourceHandler.addConnectedAccessory(this.accessory);
      this.provider.addAccessory(this.accessory);
      this.provider.mInternalEventQueue.onAccessoryConnectSuccess(this.accessory);
   }
}
