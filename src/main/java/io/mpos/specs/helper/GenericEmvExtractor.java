/*
 * Copies card data from a flat list of decoded EMV TLV items into payment-detail objects: expiry,
 * cardholder name, sequence number and masked track 2 and account number into IccInformation, then
 * application identifier and display name into the ICC wrapper. Each field is taken from the first
 * primitive item in the list with the matching tag. The wrapper step reads the masked values that
 * the first step stores, so it should run after it for the name fallback to have them. A third
 * method reads the cryptogram information data byte and warns when its type is reserved.
 */
package io.mpos.specs.helper;

import io.mpos.logger.Log;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationExpiryDate;
import io.mpos.specs.emv.TagApplicationExpiryDateCartesBancaires;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumber;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagCardholderName;
import io.mpos.specs.emv.TagCardholderNameExtended;
import io.mpos.specs.emv.TagCryptogramInformationData;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagIssuerCodeTableIndex;
import io.mpos.specs.emv.TagPreferredApplicationNameISOLatin1;
import io.mpos.specs.emv.TagTrack2EquivalentData;
import io.mpos.specs.helper.cid.ApplicationCryptogramType;
import io.mpos.specs.helper.cid.CryptogramInformationData;

import java.util.Arrays;
import java.util.List;

public class GenericEmvExtractor {

    private static final String TAG = "GenericEmvExtractor";

    /**
     * Fields whose tag is absent keep their current value, except the cardholder name, which is
     * always written and so becomes null when neither name tag is present.
     */
    public static void extractGenericDataToIccInformation(IccInformation iccInformation, List<TlvObject> items) {

        // Card sequence number
        PrimitiveTlv cardSequenceNumberTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES, items);
        if (cardSequenceNumberTlv != null) {
            TagApplicationPrimaryAccountNumberSequenceNumber tag = TagApplicationPrimaryAccountNumberSequenceNumber.wrap(cardSequenceNumberTlv);
            iccInformation.setCardSequenceNumber(tag.getValueAsString());
        }

        // Expiration date
        PrimitiveTlv expiryDateTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationExpiryDate.TAG_BYTES, items);
        // Tries the standard expiry-date wrapper first; if wrapping or reading it throws
        // IllegalArgumentException, the same item is retried with the alternative expiry wrapper,
        // and if that fails too the expiry date is left unchanged.
        if (expiryDateTlv != null) {
            try {
                TagApplicationExpiryDate tag = TagApplicationExpiryDate.wrap(expiryDateTlv);
                iccInformation.setExpirationDate(tag.getExpiryDate());
            } catch (IllegalArgumentException e) {
                try {
                    TagApplicationExpiryDateCartesBancaires tag = TagApplicationExpiryDateCartesBancaires.wrap(expiryDateTlv);
                    iccInformation.setExpirationDate(tag.getExtendedExpiryDate());
                } catch (IllegalArgumentException ex) {
                    // Ignore, not applicable.
                }
            }
        }

        // Cardholder name
        String cardholderName = null;
        PrimitiveTlv cardholderNameExtendedTlv = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderNameExtended.TAG_BYTES, items);
        if (cardholderNameExtendedTlv != null) {
            TagCardholderNameExtended tag = TagCardholderNameExtended.wrap(cardholderNameExtendedTlv);
            cardholderName = tag.getValueAsString();
        }
        // The plain cardholder name is a fallback used only when the extended tag is missing or
        // its value string is null.
        if (cardholderName == null) {
            PrimitiveTlv cardholderNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderName.TAG_BYTES, items);
            if (cardholderNameTlv != null) {
                TagCardholderName tag = TagCardholderName.wrap(cardholderNameTlv);
                cardholderName = tag.getValueAsString();
            }
        }
        iccInformation.setCardholderName(cardholderName);

        // Masked track2
        PrimitiveTlv track2Tlv = TLVHelper.findFirstPrimitiveItemInArray(TagTrack2EquivalentData.TAG_BYTES, items);
        if (track2Tlv != null) {
            TagTrack2EquivalentData tag = TagTrack2EquivalentData.wrap(track2Tlv);
            String track2 = tag.getValueAsString();
            // Only the masked form is stored; the raw track 2 string is not kept in the ICC
            // information.
            iccInformation.setMaskedTrack2(CardHelper.maskTrack2Data(track2));
        }

        // Masked account number
        PrimitiveTlv accountNumberTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumber.TAG_BYTES, items);
        if (accountNumberTlv != null) {
            TagApplicationPrimaryAccountNumber tag = TagApplicationPrimaryAccountNumber.wrap(accountNumberTlv);
            String accountNumber = tag.getValueAsString();
            iccInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(accountNumber));
        }

    }

    /**
     * Sets the identifier only when one is found and the name only when the wrapper has none yet,
     * so values set earlier are kept. The last name fallback reads the masked PAN and track 2 from
     * the wrapper's IccInformation, which extractGenericDataToIccInformation fills.
     */
    public static void extractGenericDataToIccWrapper(PaymentDetailsIccWrapper iccWrapper, List<TlvObject> items) {
        // Application ID & name
        PrimitiveTlv dedicatedFileNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, items);
        PrimitiveTlv applicationIdentifierTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, items);
        PrimitiveTlv applicationLabelTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabelISOLatin1.TAG_BYTES, items);
        PrimitiveTlv preferredNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagPreferredApplicationNameISOLatin1.TAG_BYTES, items);
        PrimitiveTlv issuerCodeTableIndexTlv = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCodeTableIndex.TAG_BYTES, items);

        String applicationName = null;
        byte[] applicationIdentifier = null;

        // The dedicated file name wins over the application identifier tag; an item that is
        // present but empty counts as absent.
        if (TLVHelper.isTlvNotNullAndContainsValue(dedicatedFileNameTlv)) {
            applicationIdentifier = dedicatedFileNameTlv.getValue();
        } else if (TLVHelper.isTlvNotNullAndContainsValue(applicationIdentifierTlv)) {
            applicationIdentifier = applicationIdentifierTlv.getValue();
        }

        // The preferred name is chosen only when the issuer code table index reads "1"; otherwise
        // the application label, and failing that a name CardHelper derives from the identifier,
        // are used. With no identifier and neither name tag, the name stays null.
        if (TLVHelper.isTlvNotNullAndContainsValue(preferredNameTlv) && TLVHelper.isTlvNotNullAndContainsValue(issuerCodeTableIndexTlv)
                && "1".equalsIgnoreCase(TagIssuerCodeTableIndex.wrap(issuerCodeTableIndexTlv).getValueAsString())) {
            applicationName = TagPreferredApplicationNameISOLatin1.wrap(preferredNameTlv).getValueAsString();
        } else if (TLVHelper.isTlvNotNullAndContainsValue(applicationLabelTlv)) {
            applicationName = TagApplicationLabelISOLatin1.wrap(applicationLabelTlv).getValueAsString();
        } else if (applicationIdentifier != null) {
            applicationName = CardHelper.nameForAID(
                    applicationIdentifier,
                    iccWrapper.getIccInformation().getMaskedAccountNumber(),
                    iccWrapper.getIccInformation().getMaskedTrack2()
            );
        }

        if (applicationIdentifier != null) {
            iccWrapper.setApplicationIdentifier(applicationIdentifier);
        }
        // A name already on the wrapper is never replaced, even when a name was derived here.
        if (iccWrapper.getApplicationName() == null) {
            iccWrapper.setApplicationName(applicationName);
        }
    }

    /**
     * Returns null when the tag is missing or has an empty value; otherwise only the first value
     * byte is decoded.
     */
    public static CryptogramInformationData getCryptogramInformationData(List<TlvObject> tlvObjects) {
        // The stripped copy serves only for the warning text, keeping private tags out of the log;
        // the lookup below still searches the full list.
        TlvObject[] strippedTags = TLVHelper.stripAllPrivateTags(tlvObjects);
        CryptogramInformationData cryptogramInformationData = null;
        PrimitiveTlv cryptogramInformationDataTlv =
                TLVHelper.findFirstPrimitiveItemInArray(TagCryptogramInformationData.TAG_BYTES, tlvObjects);
        if (TLVHelper.isTlvNotNullAndContainsValue(cryptogramInformationDataTlv)) {
            byte[] cryptogramInformationDataValue = cryptogramInformationDataTlv.getValue();
            cryptogramInformationData = new CryptogramInformationData(cryptogramInformationDataValue[0]);
            // An RFU type is still returned; it only triggers a warning.
            if (cryptogramInformationData.getType() == ApplicationCryptogramType.RFU) {
                Log.w(TAG, "Only RFU CID found in tlv objects " + Arrays.toString(strippedTags));
            }
        } else {
            Arrays.toString(strippedTags);
        }
        return cryptogramInformationData;
    }

}
