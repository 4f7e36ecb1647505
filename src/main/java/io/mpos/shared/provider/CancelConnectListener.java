/*
 * Handles the result of cancelling an accessory connection that is still in progress and reports
 * it to the provider's internal event queue. It keeps the provider and the accessory whose connect
 * was cancelled.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

class CancelConnectListener implements SuccessFailureListener {

   final DefaultProvider provider;
   final Accessory accessory;

   CancelConnectListener(DefaultProvider provider, Accessory accessory) {
      this.provider = provider;
      this.accessory = accessory;
   }

   @Override
   public void onFailure(MposError error) {
      this.provider.mInternalEventQueue.onAccessoryCancelConnectFailure(this.accessory, error);
   }

   @Override
   public void onSuccess(Object result) {
      // Only a successful cancel removes the accessory from the provider's connecting set. After a
      // failed cancel the accessory is still listed as connecting.
      this.provider.mConnectingToAccessories.remove(this.accessory);
      this.provider.mInternalEventQueue.onAccessoryCancelConnectSuccess(this.accessory);
   }
}
