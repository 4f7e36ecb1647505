package io.mpos.shared.provider;

import java.math.BigDecimal;

/**
 * DTO representing a set of constraints and parameters that merchant-side can provide to
 * middleware
 */
public final class ProcessingOptions
{
    /**
     * Describes the status of a feature that is captured in {@link Feature}
     */
    public enum Status {
        ALLOWED,
        BLOCKED,
        /**
         * Indicates that the status that is used is unknown to the version of SDK in usage.
         */
        UNKNOWN
    }

    /**
     * Describes the cvm options supported in current transaction
     */
    public enum CVM {
        NONE,
        SIGNATURE,
        PIN,
        DEFAULT,
        /**
         * Indicates that the CVM used is unknown to the version of SDK in usage.
         */
        UNKNOWN
    }

    /**
     * Enumerates the list of features for which situation of being ALLOWED/BLOCKED is impacted in {@link ProcessingOptions}
     */
    public enum Feature {
        /**
         * Tipping feature
         */
        TIPPING,
        /**
         * Specifies whether shopper card reading is allowed or not
         */
        READ_LOYALTY_CARD,
        /**
         * Specifies whether offline transaction processing is enabled or not
         */
        OFFLINE_TRANSACTION_PROCESSING,
        /**
         * Specifies whether PIN entry is bypassed or not
         */
        PIN_ENTRY_BYPASS,
        /**
         * Indicates that the feature used in check is unknown to the version of SDK in usage.
         */
        UNKNOWN
    }

    /**
     * As with the other enums here, UNKNOWN is the catch-all for values this SDK version does not
     * recognise.
     */
    public enum Behavior {
        NFC_ENABLE_REQUIRES_INTERACTION,
        NFC_DISABLE_USE_OF_INTERFACE_SWITCH_INSTEAD_OF_TRY_OTHER_CARD,
        NFC_DECLINE_TRANSACTION_INSTEAD_OF_TRY_OTHER_CARD,
        QUICK_CHIP,
        US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT,
        US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER,
        US_EMV_REFUND_WORKFLOW,
        PREFERRED_AID_SELECTION,
        VOID_ON_MAGSTRIPE_FALLBACK,
        VOID_ON_TRY_ANOTHER_CARD,
        /**
         * Specifies whether Offline Pin Entry results shall be shown on the display of the accessory.
         */
        DISPLAY_OFFLINE_PIN_RESULT,
        USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS,
        PREFER_MERCHANT_LANGUAGE_FOR_ACCESSORY_PROMPTS,
        /**
         * Specifies whether extended magstripe service code checks shall be requested from the backend
         */
        EXTENDED_MAGSTRIPE_SERVICE_CODE_BACKEND_CHECKS,
        /**
         * Overrides the default prompts displayed on the terminal.
         */
        OVERRIDE_DEFAULT_TERMINAL_PROMPTS,
        /**
         * Activates the full EMV refund workflow.
         */
        FULL_EMV_REFUND_WORKFLOW,
        /**
         * Uses NONE as the fallback CVM.
         */
        FALLBACK_CVM_NONE,
        /**
         * Displays test card UI
         */
        DISPLAY_TEST_CARD,

        UNKNOWN
    }

    /**
     * The defaults permit everything: feature and fallback ALLOWED, zero retries, CVM DEFAULT,
     * zero no-CVM limit, and co-branding on. The no-argument constructor keeps these values.
     */
    protected Status mStatus = Status.ALLOWED;
    protected Status mFallbackStatus = Status.ALLOWED;
    /**
     * Zero means chip fallback is not retried. There is no range check here or in the setter, so
     * negative values are stored as given.
     */
    protected int mFallbackRequiredRetries = 0;
    protected CVM mCvm = CVM.DEFAULT;
    /**
     * BigDecimal avoids binary rounding of monetary limits. Zero as the default means no positive
     * amount is under the limit.
     */
    protected BigDecimal mNoCvmLimit = BigDecimal.ZERO;
    protected boolean mCoBrandingSupported = true;

    public ProcessingOptions() {
    }

    /**
     * Every argument is stored as given, and null enums or a null limit are not replaced with
     * defaults. Getters can therefore return null when callers pass null.
     */
    public ProcessingOptions(Status status, Status fallbackStatus, int fallbackRequiredRetries, CVM cvm, BigDecimal noCvmLimit, boolean coBrandingSupported) {
        mStatus = status;
        mFallbackStatus = fallbackStatus;
        mFallbackRequiredRetries = fallbackRequiredRetries;
        mCvm = cvm;
        mNoCvmLimit = noCvmLimit;
        mCoBrandingSupported = coBrandingSupported;
    }

    /**
     * Defines what cvm can currently be performed
     * @return current CVM
     */
    public CVM getCvm() {
        return mCvm;
    }

    /**
     * Defines how many times Chip Fallback should be performed
     * @return number of fallbacks
     */
    public int getFallbackRequiredRetries() {
        return mFallbackRequiredRetries;
    }

    /**
     * Indicates whether magstripe fallback is ALLOWED or BLOCKED
     * @return Fallback status
     */
    public Status getFallbackStatus() {
        return mFallbackStatus;
    }

    /**
     * Defines limit below which it is possible to perform no CVM transaction
     * @return no CVM limit
     */
    public BigDecimal getNoCvmLimit() {
        return mNoCvmLimit;
    }

    /**
     * Defines global status of feature
     * @return current status
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Indicates whether co-branding is supported
     * @return true if co-branding is supported
     */
    public boolean isCoBrandingSupported() {
        return mCoBrandingSupported;
    }

    public void setCoBrandingSupported(boolean stateSupported) {
        this.mCoBrandingSupported = stateSupported;
    }

    public void setCvm(CVM cvm) {
        mCvm = cvm;
    }

    public void setFallbackRequiredRetries(int v) {
        mFallbackRequiredRetries = v;
    }

    public void setFallbackStatus(Status v) {
        mFallbackStatus = v;
    }

    /**
     * The BigDecimal is stored by reference. That is harmless only because BigDecimal is
     * immutable.
     */
    public void setNoCvmLimit(BigDecimal v) {
        mNoCvmLimit = v;
    }

    public void setStatus(Status v) {
        mStatus = v;
    }
}
