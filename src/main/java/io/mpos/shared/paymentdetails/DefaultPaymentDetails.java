/*
 * Collects what is known about the card or payment method behind a transaction: source, scheme,
 * workflow type, customer verification, fallback state, bypassed verification methods and a
 * synchronized map of raw data entries. Wrapper classes are built around this object to read and
 * merge that data. getMaskedAccountNumber picks a wrapper by source, and for manual entry also by
 * workflow type. applyOtherPaymentDetails overwrites source, scheme and verification and copies
 * every data entry. mergeWithPaymentDetails fills source and scheme only while they are UNKNOWN
 * and hands data merging to one wrapper chosen by workflow and source.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.processors.payworks.services.response.dto.AdditionalCustomerVerification;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultPaymentDetails implements PaymentDetails {

    // Keys left out of the data map when printing
    private static Set<String> blacklistedKeys = Collections
            .singleton("security_code_card_data_payment_details_wrapper");

    /**
     * applyOtherPaymentDetails can switch this on but never off; only setFallback clears it.
     */
    private boolean fallback;

    private PaymentDetailsFallbackReason fallbackReason;

    private MotoType motoType = null;

    /**
     * Copied by applyOtherPaymentDetails, but only when the other object's data map is non-null;
     * mergeWithPaymentDetails leaves it unchanged.
     */
    private boolean forceZeroCvmLimit;

    /**
     * Shared by reference through getData. Single put and get calls are synchronized, but
     * iterating over the map needs its lock held, as excludeSensitiveData does.
     */
    private final Map<String, Object> mData = Collections.synchronizedMap(new HashMap<String, Object>());

    private PaymentDetailsScheme scheme;

    private PaymentDetailsSource source;

    private PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed;

    private TransactionWorkflowType workflowType;

    /**
     * Only ever grows: the add and merge methods add to it and nothing here removes entries; the
     * getter returns this live set.
     */
    private Set<BypassedVerificationMethod> bypassedVerificationMethods;

    private boolean manualApplicationSelection;

    private AdditionalCustomerVerification additionalCustomerVerification;

    /**
     * Starts every enum field at UNKNOWN rather than null. mergeWithPaymentDetails relies on this,
     * because it only replaces source and scheme while they equal UNKNOWN. fallback and
     * forceZeroCvmLimit start false and motoType starts null.
     */
    public DefaultPaymentDetails() {
        scheme = PaymentDetailsScheme.UNKNOWN;
        source = PaymentDetailsSource.UNKNOWN;
        customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        fallbackReason = PaymentDetailsFallbackReason.UNKNOWN;
        workflowType = TransactionWorkflowType.UNKNOWN;
        bypassedVerificationMethods = new HashSet<>();
        manualApplicationSelection = false;
        this.additionalCustomerVerification = null;
    }

    /**
     * Copies the map while holding its lock, so a concurrent put cannot disturb the copy. It then
     * strips each blacklisted key from the copy only, leaving mData itself intact.
     */
    private Map<String, Object> excludeSensitiveData(){
        Map<String, Object> dataMap;
        synchronized (mData) {
            dataMap = new HashMap<String, Object>(mData);

            for (String blacklistedKey : blacklistedKeys) {
                dataMap.remove(blacklistedKey);
            }
        }

        return dataMap;
    }

    /**
     * Unlike the public constructor, takes the given values as they are, null included, and leaves
     * fallbackReason null and fallback false.
     */
    DefaultPaymentDetails(PaymentDetailsScheme scheme, PaymentDetailsSource source,
            PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed, TransactionWorkflowType workflowType,
            AdditionalCustomerVerification additionalCustomerVerification) {
        this.scheme = scheme;
        this.source = source;
        this.customerVerificationDetailed = customerVerificationDetailed;
        this.workflowType = workflowType;
        bypassedVerificationMethods = new HashSet<>();
        manualApplicationSelection = false;
        this.additionalCustomerVerification = additionalCustomerVerification;
    }

    /**
     * Adds to the existing set, and duplicates collapse because it is a HashSet. A null collection
     * throws NullPointerException from addAll.
     */
    public void addBypassedVerificationMethods(Collection<BypassedVerificationMethod> bypassedVerificationMethods) {
        this.bypassedVerificationMethods.addAll(bypassedVerificationMethods);
    }

    /**
     * Overwrites source, scheme and detailed verification without checks, null included. Fallback
     * is only turned on: if this object is already fallback and the other is not, fallback and its
     * reason stay. Workflow type and additional verification are not copied. A null data map on
     * the other side returns before forceZeroCvmLimit is copied.
     */
    public void applyOtherPaymentDetails(DefaultPaymentDetails otherPaymentDetails) {
        source = otherPaymentDetails.getSource();
        scheme = otherPaymentDetails.getScheme();
        if (otherPaymentDetails.isFallback()){
            fallback = true;
            fallbackReason = otherPaymentDetails.getFallbackReason();
        }

        customerVerificationDetailed =  otherPaymentDetails.getCustomerVerificationDetailed();

        Map<String, Object> paymentDetailObjects = otherPaymentDetails.getData();
        if (paymentDetailObjects == null) {
            return;
        }

        // Entries with equal keys are replaced and keys found only here are kept. Example: this
        // map holds {a=1, b=2} and the other holds {b=3, c=4}; afterwards this map holds {a=1,
        // b=3, c=4}.
        for (String key : paymentDetailObjects.keySet()) {
            mData.put(key, paymentDetailObjects.get(key));
        }

        forceZeroCvmLimit = otherPaymentDetails.forceZeroCvmLimit;

    }

    public AdditionalCustomerVerification getAdditionalCustomerVerification() {
        return additionalCustomerVerification;
    }

    public Set<BypassedVerificationMethod> getBypassedVerificationMethods() {
        return bypassedVerificationMethods;
    }

    /**
     * Reduces the detailed verification to its broader PaymentDetailsCustomerVerification value,
     * or returns null when no detailed value is set.
     */
    public PaymentDetailsCustomerVerification getCustomerVerification() {
        if (customerVerificationDetailed != null) {
            return customerVerificationDetailed.getCustomerVerification();
        }

        return null;
    }

    public PaymentDetailsCustomerVerificationDetailed getCustomerVerificationDetailed() {
        return customerVerificationDetailed;
    }

    /**
     * Returns the live synchronized map, not a copy, so callers can change this object's data
     * through it.
     */
    public Map<String, Object> getData() {
        return mData;
    }

    public PaymentDetailsFallbackReason getFallbackReason() {
        return fallbackReason;
    }

    public boolean getForceZeroCvmLimit() {
        return forceZeroCvmLimit;
    }

    public boolean getManualApplicationSelection() {
        return manualApplicationSelection;
    }

    /**
     * The source decides where the masked number is read from. ICC and both NFC sources read ICC
     * information, the two magnetic stripe sources read magstripe information, and QR code and
     * barcode use the alternative payment method wrapper. MANUAL depends further on workflowType.
     * The result is null for a null or unlisted source, or when the chosen ICC or magstripe
     * information is absent.
     */
    public String getMaskedAccountNumber() {
        if (source == null) {
            return null;
        }
        switch (source) {
            case ICC:
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(this);
                if (iccWrapper.getIccInformation() == null) {
                    return null;
                }
                return iccWrapper.getIccInformation().getMaskedAccountNumber();
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(this);
                if (magstripeWrapper.getMagstripeInformation() == null) {
                    return null;
                }
                return magstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
            case MANUAL:
                // workflowType must be non-null here, because switching on a null enum throws
                // NullPointerException. GIFT_CARD, MOTO and POS read manual input data, and
                // ALTERNATIVE_PAYMENT_METHOD reads the alternative method data.
                switch (workflowType) {
                    case GIFT_CARD:
                    case MOTO:
                    case POS:
                        PaymentDetailsManualInputWrapper manualInputWrapper = new PaymentDetailsManualInputWrapper(this);
                        return manualInputWrapper.getMaskedAccountNumber();
                    case ALTERNATIVE_PAYMENT_METHOD:
                        PaymentDetailsAlternativePaymentMethodWrapper alternativePaymentMethodWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(this);
                        return alternativePaymentMethodWrapper.getMaskedAccountNumber();
                    default:
                        return null;
                }
            case QR_CODE:
            case BARCODE:
                PaymentDetailsAlternativePaymentMethodWrapper alternativePaymentMethodWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(this);
                return alternativePaymentMethodWrapper.getMaskedAccountNumber();
            default:
                return null;
        }
    }

    public MotoType getMotoType() {
        return motoType;
    }

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public PaymentDetailsSource getSource() {
        return source;
    }

    public TransactionWorkflowType getWorkflowType() {
        return workflowType;
    }

    public boolean isAlternativePaymentMethod() {
        return workflowType == TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD;
    }

    public boolean isFallback() {
        return fallback;
    }

    public boolean isGiftCard() {
        return workflowType == TransactionWorkflowType.GIFT_CARD;
    }

    public boolean isMoto() {
        return workflowType == TransactionWorkflowType.MOTO;
    }

    /**
     * The argument must be a DefaultPaymentDetails, or the cast throws ClassCastException. Source
     * and scheme are taken from the other object only while this side is still UNKNOWN. Example:
     * if this source is UNKNOWN and the other is ICC, the result is ICC; if this source is MANUAL
     * and the other is ICC, it stays MANUAL. Workflow type, detailed verification and additional
     * verification are taken whenever the other's value is non-null.
     */
    public void mergeWithPaymentDetails(PaymentDetails paymentDetails) {
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) paymentDetails;

        if (defaultPaymentDetails.getSource() != null && this.source == PaymentDetailsSource.UNKNOWN) {
            source = defaultPaymentDetails.getSource();
        }

        if (defaultPaymentDetails.getScheme() != null && this.scheme == PaymentDetailsScheme.UNKNOWN) {
            scheme = defaultPaymentDetails.getScheme();
        }

        if (defaultPaymentDetails.getWorkflowType() != null) {
            workflowType = defaultPaymentDetails.getWorkflowType();
        }

        if (defaultPaymentDetails.getCustomerVerificationDetailed() != null) {
            customerVerificationDetailed = defaultPaymentDetails.getCustomerVerificationDetailed();
        }

        // Signature data merges whenever the other object requires a signature, independently of
        // which card data branch runs below.
        if (defaultPaymentDetails.requiresSignature()) {
            PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper(this);
            signatureWrapper.mergeWithPaymentDetailsSignatureWrapper(new PaymentDetailsSignatureWrapper(defaultPaymentDetails));
        }

        if (defaultPaymentDetails.getAdditionalCustomerVerification() != null) {
            setAdditionalCustomerVerification(defaultPaymentDetails.getAdditionalCustomerVerification());
        }

        if (defaultPaymentDetails.getBypassedVerificationMethods() != null) {
            this.bypassedVerificationMethods.addAll(defaultPaymentDetails.getBypassedVerificationMethods());
        }

        // Exactly one data wrapper merges, chosen after workflowType and source were updated
        // above. Alternative payment method wins, then MOTO or a manual source, then magstripe,
        // then ICC or NFC. Other sources merge no card data.
        if (isAlternativePaymentMethod()) {
            PaymentDetailsAlternativePaymentMethodWrapper alternativePaymentMethodWrapper = new PaymentDetailsAlternativePaymentMethodWrapper(this);
            alternativePaymentMethodWrapper.mergeWithPaymentDetailsAlternativePaymentMethodWrapper(new PaymentDetailsAlternativePaymentMethodWrapper(defaultPaymentDetails));
        } else if (isMoto() || sourceHasManualData()) {
            PaymentDetailsManualInputWrapper manualWrapper = new PaymentDetailsManualInputWrapper(this);
            manualWrapper.mergeWithPaymentsManualWrapper(new PaymentDetailsManualInputWrapper(defaultPaymentDetails));
        } else if (sourceHasMagstripeData()) {
            PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(this);
            magstripeWrapper.mergeWithPaymentDetailsMagstripeWrapper(new PaymentDetailsMagstripeWrapper(defaultPaymentDetails));
        } else if (sourceHasIccData()) {
            PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(this);
            iccWrapper.mergeWithPaymentDetailsICCWrapper(new PaymentDetailsIccWrapper(defaultPaymentDetails));
        }
    }

    /**
     * True when the detailed verification demands a signature or the additional verification is
     * SIGNATURE; a null detailed value counts as no signature.
     */
    public boolean requiresSignature() {
        return (customerVerificationDetailed != null &&
                customerVerificationDetailed.requiresSignature()) ||
                getAdditionalCustomerVerification() == AdditionalCustomerVerification.SIGNATURE;

    }

    public void setAdditionalCustomerVerification(AdditionalCustomerVerification additionalCustomerVerification) {
        this.additionalCustomerVerification = additionalCustomerVerification;
    }

    public void setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed) {
        this.customerVerificationDetailed = customerVerificationDetailed;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setFallbackReason(PaymentDetailsFallbackReason fallbackReason) {
        this.fallbackReason = fallbackReason;
    }

    public void setForceZeroCvmLimit(boolean forceZeroCvmLimit) {
        this.forceZeroCvmLimit = forceZeroCvmLimit;
    }

    public void setManualApplicationSelection(boolean manualApplicationSelection) {
        this.manualApplicationSelection = manualApplicationSelection;
    }

    public void setMotoType(MotoType motoType) {
        this.motoType = motoType;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public void setSource(PaymentDetailsSource source) {
        this.source = source;
    }

    public void setWorkflowType(TransactionWorkflowType workflowType) {
        this.workflowType = workflowType;
    }

    /**
     * NFC_MAGSTRIPE counts as ICC data here, not as magstripe data, which matches the grouping in
     * getMaskedAccountNumber.
     */
    public boolean sourceHasIccData() {
        return source == PaymentDetailsSource.ICC || source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE;
    }

    public boolean sourceHasMagstripeData() {
        return source == PaymentDetailsSource.MAGNETIC_STRIPE || source == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK;
    }

    public boolean sourceHasManualData() {
        return source == PaymentDetailsSource.MANUAL;
    }

    public boolean sourceIsNfc() {
        return source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE;
    }

    /**
     * Built from the filtered copy, so blacklisted keys never appear in the output. motoType and
     * forceZeroCvmLimit are not printed.
     */
    @Override
    public String toString() {
        Map<String, Object> dataWithoutSensitiveData = excludeSensitiveData();

        return "DefaultPaymentDetails{" +
                "scheme=" + scheme +
                ", source=" + source +
                ", customerVerificationDetailed=" + customerVerificationDetailed +
                ", mData=" + dataWithoutSensitiveData +
                ", workflowType=" + workflowType +
                ", fallback=" + fallback +
                ", fallbackReason=" + fallbackReason +
                ", bypassedVerificationMethods=" + bypassedVerificationMethods +
                ", manualApplicationSelection=" + manualApplicationSelection +
                ", additionalCustomerVerification=" + additionalCustomerVerification +
                '}';
    }
}
