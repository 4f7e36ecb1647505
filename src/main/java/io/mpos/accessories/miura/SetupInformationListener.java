/*
 * Second setup step: takes the device details and type read from the terminal, derives payment
 * features and requirements from the model and MPI version, then requests the encryption status.
 * Failures go to the shared setup listener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class SetupInformationListener implements SystemGetInformationListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupInformationListener(final MiuraPaymentAccessory accessory, final SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType) {
        // Must come before the version checks below, which read the software version from these
        // details.
        this.accessory.mAccessoryDetails = accessoryDetails;

        // An UNKNOWN type from the device keeps the type set earlier, such as MIURA_SHUTTLE from
        // the constructor.
        if (!AccessoryType.UNKNOWN.equals(accessoryType)) {
            this.accessory.mAccessoryType = accessoryType;
        }
        ((DefaultAccessoryDetails) this.accessory.mAccessoryDetails).setAccessoryType(this.accessory.mAccessoryType);

        this.accessory.updatePaymentAccessoryFeatures();
        // Example: on MPI 1-30 or later an M007 gains NFC, and an M010 gains NFC plus manual NFC
        // activation and the contactless-only workaround; other models and older versions get none
        // of these.
        if (!this.accessory.getMpiVersion().isLowerThan(MiuraPaymentAccessory.MPI_VERSION_NFC_ELIGIBLE)) {
            if (this.accessory.mAccessoryType == AccessoryType.MIURA_M007 || this.accessory.mAccessoryType == AccessoryType.MIURA_M010) {
                this.accessory.mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.NFC);
            }
            if (this.accessory.mAccessoryType == AccessoryType.MIURA_M010) {
                this.accessory.mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.MANUAL_NFC_ACTIVATION);
                this.accessory.mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.CONTACTLESS_ONLY_WORKAROUND);
            }
        }
        // Added for every model and version.
        this.accessory.mPaymentAccessoryRequirements.add(PaymentAccessoryRequirement.MOTO_ABORT_SKIPS_ENTRY);
        this.accessory.securityModule.getEncryptionStatus(new SetupEncryptionStatusListener(this.accessory, this.listener));
    }
}
