/*
 * Builds the SRED block of a BackendEncryptedDataDTO from a transaction's payment details. It
 * chooses one card-data source in a fixed order: ICC, then magstripe, then manual entry. From that
 * source it copies the encrypted data and its KSN.
 */
package io.mpos.shared.processors.payworks.services.response.dto.mappers;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendEncryptedDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSredDataDTO;
import io.mpos.shared.transactions.DefaultTransaction;

public class EncryptedDataMapper {

    public BackendEncryptedDataDTO createEncryptedData(DefaultTransaction transaction) {
        // The cast requires DefaultPaymentDetails. Any other implementation throws
        // ClassCastException before anything is built.
        DefaultPaymentDetails payment = (DefaultPaymentDetails) transaction.getPaymentDetails();
        BackendEncryptedDataDTO encryptedData = new BackendEncryptedDataDTO();
        BackendSredDataDTO sredData = new BackendSredDataDTO();

        // The source checks form an else-if chain. If a source reports both ICC and magstripe
        // data, only the ICC values are used.
        if(payment.sourceHasIccData()) {
            PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(payment);
            // If the wrapper holds no ICC information, data and KSN stay unset on the SRED object.
            // No exception is thrown.
            if(iccWrapper.getIccInformation() != null) {
                sredData.setData(iccWrapper.getIccInformation().getSredData());
                sredData.setKsn(iccWrapper.getIccInformation().getSredKSN());
            }
        } else if(payment.sourceHasMagstripeData()) {
            PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(payment);
            if(magstripeWrapper.getMagstripeInformation() != null) {
                sredData.setData(magstripeWrapper.getMagstripeInformation().getSredData());
                sredData.setKsn(magstripeWrapper.getMagstripeInformation().getSredKSN());
            }
        } else if(payment.sourceHasManualData()) {
            PaymentDetailsManualInputWrapper manualWrapper = new PaymentDetailsManualInputWrapper(payment);
            if(manualWrapper.getCardData() != null) {
                sredData.setData(manualWrapper.getCardData().getSred());
                sredData.setKsn(manualWrapper.getCardData().getKsn());
            }
        }

        // The SRED object is attached in every case, even when no branch matched. Consumers get an
        // empty SRED block, not a missing one.
        encryptedData.setSred(sredData);
        return encryptedData;
    }
}
