/*
 * Static helpers that read and adjust EMV chip data on payments and copy it onto receipts.
 * ensureTerminalVerificationResults adds a TVR entry to contactless Visa-family ARQC data when
 * that entry is absent. applyIccDataToReceipt copies the application label and ID, and selected
 * TLV tags, into the transaction's receipt details. The remaining methods answer yes/no questions
 * about PIN encryption state, online PIN verification and customer identification.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagTerminalVerificationResults;
import io.mpos.specs.emv.TagTransactionStatusInformation;
import io.mpos.specs.helper.ByteHelper;

public class IccDataHelper {
	/**
	 * Adds a TVR TLV to the ARQC data only when four conditions all hold: the source is NFC_ICC or
	 * NFC_MAGSTRIPE, the scheme is non-null and in the Visa family, ARQC data exists, and it has
	 * no TVR tag yet. If any check fails, the method returns without changing anything.
	 */
	public static void ensureTerminalVerificationResults(PaymentDetails paymentDetails) {
		boolean isIcc = (paymentDetails.getSource() == PaymentDetailsSource.NFC_ICC ||
				paymentDetails.getSource() == PaymentDetailsSource.NFC_MAGSTRIPE);
		if (!isIcc) { return; } //only contactless payments

		boolean isVisaFamily = (paymentDetails.getScheme() != null && paymentDetails.getScheme().isVisaFamily());
		if (!isVisaFamily) { return; } //only visa family requires patching
		
		PaymentDetailsIccWrapper paymentDetailsIccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
		// Without ARQC data there is no TLV array to extend, so the method stops here.
		if (paymentDetailsIccWrapper.getDataArqc() == null) { return; } //we need arqc to store the TVR
		
		// This check keeps the method idempotent: a second call finds the TVR that the first call
		// added and returns.
		if (TLVHelper.findFirstItemInArray(
				TagTerminalVerificationResults.TAG_BYTES, paymentDetailsIccWrapper.getDataArqc()) != null) {
			return; //only continue if we do not have tvr
		}
		
		// The TVR value appended here has all five bytes set to zero.
		byte[] tvrValue = ByteHelper.fromHexString("0000000000");
		PrimitiveTlv tlvTvr = new PrimitiveTlv(TagTerminalVerificationResults.TAG_BYTES, tvrValue);
		
		// Builds an extended TLV array that includes the new TVR, then stores it back through the
		// wrapper's setter.
		TlvObject[] patchedArqc = TLVHelper.getExtendedWithTlvObject(paymentDetailsIccWrapper.getDataArqc(), tlvTvr);
		paymentDetailsIccWrapper.setDataArqc(patchedArqc);
	}
    
	/**
	 * Does nothing at all when the transaction has no receipt details.
	 */
	public static void applyIccDataToReceipt(Object[] iccData, DefaultTransaction transaction) {
        ReceiptDetails receiptDetails = transaction.getReceiptDetails();
        if (receiptDetails == null) {
            return;
        }

        // Application label and ID come from the payment details, not from iccData, so they are
        // set even when iccData is null.
        PaymentDetailsIccWrapper iccDataWrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        receiptDetails.setApplicationLabel(iccDataWrapper.getApplicationName());
        receiptDetails.setApplicationId(ByteHelper.toHexShortString(iccDataWrapper.getApplicationIdentifier()));
        
        if (iccData == null) {
            return;
        }

        // Entries that are not PrimitiveTlv are skipped, and so are tags other than TSI, TVR and
        // authorisation response code. If a tag occurs more than once, the setter runs again for
        // each later occurrence.
        for (Object iccDataObject : iccData) {
            if (iccDataObject instanceof PrimitiveTlv) {
            	PrimitiveTlv tlv = (PrimitiveTlv) iccDataObject;
                if (tlv.hasThisTag(TagTransactionStatusInformation.TAG_BYTES)) {
                    receiptDetails.setTransactionStatusInformation(
                            TagTransactionStatusInformation.wrap(tlv).getValueAsString());
                } else if (tlv.hasThisTag(TagTerminalVerificationResults.TAG_BYTES)) {
                	receiptDetails.setTerminalVerificationResult(
                            TagTerminalVerificationResults.wrap(tlv).getValueAsString());
                } else if (tlv.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
                	receiptDetails.setAuthorizationCode(
                            TagAuthorisationResponseCode.wrap(tlv).getValueAsString());
                }
            }
        }
    }

	/**
	 * Casts to AbstractPaymentAccessory, so any other PaymentAccessory implementation causes a
	 * ClassCastException.
	 */
	public static boolean isPinEncryptionReady(PaymentAccessory accessory) {
		AbstractPaymentAccessory abstractAccessory = (AbstractPaymentAccessory) accessory;
		return (abstractAccessory.getEncryptionDetails().getPinState() == EncryptionDetailsState.READY);
	}
	
	/**
	 * Returns true only for PIN_ONLINE. The payment details must be DefaultPaymentDetails, and a
	 * null verification value makes the enum switch throw a NullPointerException.
	 */
	static boolean isPinOnlineVerification(DefaultTransaction transaction) {
		DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
		switch (paymentDetails.getCustomerVerificationDetailed()) {
			case PIN_ONLINE:
				return true;
			default:
				return false;
		}
	}

    static boolean isIdentificationRequired(DefaultTransaction transaction) {
        return transaction.isCustomerIdentificationRequired();
    }
	
	public static int threshold = 50;
}
