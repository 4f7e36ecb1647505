/*
 * Holds the full mutable state of one payment transaction: amount, currency, type, status,
 * identifiers and a set of detail objects for payment, processing, card, refund, receipts and
 * more. The constructor fills every detail slot with an empty default object and marks identifiers
 * and timestamp as unknown. mergeWithTransaction then folds in a second transaction's data: plain
 * fields are replaced when the incoming value is set, and detail objects merge in place. Workflow
 * code drives the lifecycle through setters and propagateStateChange, which posts each state
 * change on the shared event bus. Equality and hashing rest only on the identifier.
 */
package io.mpos.shared.transactions;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.core.common.obfuscated.Abortable2;
import io.mpos.core.common.obfuscated.DefaultClearingDetails;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.GiftCardDetails;
import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.WorkflowConfiguration;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.TimeZone;

public class DefaultTransaction implements Transaction {

    /**
     * Label for this class; nothing else in the class reads it.
     */
    private static final String TAG = "Transaction";

    private String mSessionIdentifier;
    private String mIdentifier;

    private String mCustomIdentifier;
    private String mStatementDescriptor;

    /**
     * Zero means "not yet known". isTransactionLookedUp and mergeWithTransaction both treat only
     * values above zero as real timestamps.
     */
    private long mCreatedTimestamp;

    /**
     * Set only through setState or propagateStateChange. The constructor leaves it null, so
     * getState returns null until the first state is assigned.
     */
    private TransactionState mState;
    private TransactionStatus mStatus;
    private DefaultTransactionStatusDetails mStatusDetails;
    private MposError mError;

    private BigDecimal mAmount;
    private Currency mCurrency;

    private String mSubject;

    private boolean mCaptured;

    private TransactionType mType;
    /**
     * Starts as UNKNOWN. It is kept apart from mType and is only read back through its getter.
     */
    private TransactionType mInternalTypeOverride;
    private boolean mAutoCapture;

    private TransactionDetails mDetails;
    private ReceiptDetails mReceiptDetails;
    private ProcessingDetails mProcessingDetails;
    private PaymentDetails mPaymentDetails;
    private RefundDetails mRefundDetails;
    private ClearingDetails mClearingDetails;
    private CardDetails mCardDetails;
    private ShopperDetails mShopperDetails;
    private DccDetails mDccDetails;
    private GiftCardDetails mGiftCardDetails;
    private AccessoryDetails mAccessoryDetails;
    private TransactionVerificationResults mTransactionVerificationResults;
    private IncrementalAuthorizationDetails incrementalAuthorizationDetails;

    private Receipt mMerchantReceipt;
    private Receipt mCustomerReceipt;

    private String mConfigurationToken;
    private Provider mProvider;
    private WorkflowInteraction mWorkflowInteraction;
    /**
     * Abort handle of the running workflow. canBeAborted returns false while this is null.
     */
    private Abortable2 mWorkflowAbort;

    private WorkflowConfiguration mWorkflowConfiguration;

    private String mSdkUniqueIdentifier;

    private String mGroupIdentifier;
    private String mReferencedTransactionIdentifier;
    private TransactionWorkflowType mTransactionWorkflowType;
    /**
     * Holds the approval type and transaction generation. Callers reach them only through the
     * delegating getters and setters below, never through the flags object itself.
     */
    private TransactionFlags mFlags;

    private TransactionMode mMode;
    /**
     * Chained transaction. mergeWithTransaction replaces it only when the incoming one is
     * non-null, and toString prints it in full.
     */
    private DefaultTransaction mPreviousTransaction;

    private TippingParameters tippingParameters;

    private boolean mUnableToGoOnline = false;
    private boolean overwriteTypeToRefund = false;

    private AbstractPaymentAccessory mAccessory;
    private TimeZone createdTimeZone;

    /**
     * Authorisation response code value that isCustomerIdentificationRequired compares against,
     * stored as raw bytes.
     */
    private static final byte[] HONOR_WITH_IDENTIFICATION_CODE = EnDecodeHelper.toHex("30:38");

    /**
     * Amount, currency and type come from the caller. Every other field gets a default: status
     * INITIALIZED, mode ONLINE, auto-capture on, internal override and workflow type UNKNOWN, and
     * each detail slot an empty object. The merge code casts those objects to their concrete
     * classes.
     */
    public DefaultTransaction(BigDecimal amount, Currency currency, TransactionType type) {
        mAmount = amount;
        mCurrency = currency;

        mStatus = TransactionStatus.INITIALIZED;
        mMode = TransactionMode.ONLINE;
        mStatusDetails = new DefaultTransactionStatusDetails();

        mType = type;
        mInternalTypeOverride = TransactionType.UNKNOWN;
        mAutoCapture = true;

        // init to null to reflect "unknown"
        mIdentifier = null;
        mCustomIdentifier = null;
        mStatementDescriptor = null;

        // init to 0 to reflect "unknown"
        mCreatedTimestamp = 0;

        mDetails = new DefaultTransactionDetails();
        mReceiptDetails = new DefaultReceiptDetails();
        mProcessingDetails = new DefaultProcessingDetails();
        // Payment details start with scheme UNKNOWN. isCustomerIdentificationRequired therefore
        // returns false until real payment data has been merged in or set.
        mPaymentDetails = new DefaultPaymentDetailsFactory().createPaymentDetails(PaymentDetailsScheme.UNKNOWN);
        mRefundDetails = new DefaultRefundDetails();
        mClearingDetails = new DefaultClearingDetails();
        mCardDetails = new DefaultCardDetails();
        mShopperDetails = new DefaultShopperDetails();
        mDccDetails = new DefaultDccDetails();
        mGiftCardDetails = new DefaultGiftCardDetails();
        mAccessoryDetails = new DefaultAccessoryDetails(null, null, null, null);

        // All three verification results start as UNKNOWN, so getVerificationResults never returns
        // null unless a caller sets null.
        mTransactionVerificationResults = new DefaultTransactionVerificationResults(TransactionVerificationResult.UNKNOWN, TransactionVerificationResult.UNKNOWN, TransactionVerificationResult.UNKNOWN);
        incrementalAuthorizationDetails = new DefaultIncrementalAuthorizationDetails();

        // init to null to reflect "unknown"
        mError = null;

        // A fresh random id for each instance. mergeWithTransaction never copies it, so it stays
        // tied to this object and is distinct from the identifier used in equals.
        mSdkUniqueIdentifier = Helper.createRandomUUID();
        mFlags = new TransactionFlags();
        mTransactionWorkflowType = TransactionWorkflowType.UNKNOWN;
    }

    private TransactionFlags getFlags() {
        return mFlags;
    }

    /**
     * Returns null when the argument is null, because instanceof is false for null, and also for
     * any Transaction that is not a DefaultTransaction.
     */
    public static TransactionWorkflowType getWorkflowOrNull(Transaction transaction) {
        if (transaction instanceof DefaultTransaction) {
            return ((DefaultTransaction) transaction).getWorkflow();
        } else {
            return null;
        }
    }

    /**
     * True only when a workflow abort handle is attached and that handle reports it can abort
     * right now. propagateStateChange reads this when it builds each event.
     */
    @Override
    public boolean canBeAborted() {
        return getWorkflowAbort() != null && getWorkflowAbort().canBeAborted();
    }

    /**
     * Two transactions are equal when their identifiers are equal. Two transactions that both have
     * a null identifier also count as equal, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof DefaultTransaction)) {
            return false;
        }

        DefaultTransaction that = (DefaultTransaction) o;

        if (mIdentifier != null ? !mIdentifier.equals(that.mIdentifier) : that.mIdentifier != null) {
            return false;
        }

        return true;
    }

    public AbstractPaymentAccessory getAccessory() {
        return mAccessory;
    }

    @Override
    public AccessoryDetails getAccessoryDetails() {
        return mAccessoryDetails;
    }

    @Override
    public BigDecimal getAmount() {
        return mAmount;
    }

    public TransactionFlags.ApprovalType getApprovalType() {
        return getFlags().getApprovalType();
    }

    @Override
    public CardDetails getCardDetails() {
        return mCardDetails;
    }

    @Override
    public ClearingDetails getClearingDetails() {
        return mClearingDetails;
    }

    public String getConfigurationToken() {
        return mConfigurationToken;
    }

    @Override
    public TimeZone getCreatedTimeZone() {
        return createdTimeZone;
    }

    @Override
    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    @Override
    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    @Override
    public Receipt getCustomerReceipt() {
        return mCustomerReceipt;
    }

    @Override
    public DccDetails getDccDetails() {
        return mDccDetails;
    }

    @Override
    public TransactionDetails getDetails() {
        return mDetails;
    }

    /**
     * Built lazily. If no error was set and status details exist, a TRANSACTION_ERROR is created
     * from their developer description and cached in mError. Later changes to the status details
     * therefore do not change the error once it has been read. A call to setError replaces it.
     */
    @Override
    public MposError getError() {
        if (mError == null && mStatusDetails != null) {
            mError = new DefaultMposError(ErrorType.TRANSACTION_ERROR, mStatusDetails.getDeveloperDescription());
        }
        return mError;
    }

    @Override
    public GiftCardDetails getGiftCardDetails() {
        return mGiftCardDetails;
    }

    @Override
    public String getGroupIdentifier() {
        return mGroupIdentifier;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public IncrementalAuthorizationDetails getIncrementalAuthorizationDetails() {
        return incrementalAuthorizationDetails;
    }

    /**
     * Returns UNKNOWN unless setInternalTypeOverride has set another value.
     */
    public TransactionType getInternalTypeOverride() {
        return mInternalTypeOverride;
    }

    @Override
    public Receipt getMerchantReceipt() {
        return mMerchantReceipt;
    }

    @Override
    public TransactionMode getMode() {
        return mMode;
    }

    @Override
    public PaymentDetails getPaymentDetails() {
        return mPaymentDetails;
    }

    public DefaultTransaction getPreviousTransaction() {
        return mPreviousTransaction;
    }

    @Override
    public ProcessingDetails getProcessingDetails() {
        return mProcessingDetails;
    }

    public Provider getProvider() {
        return mProvider;
    }

    public ReceiptDetails getReceiptDetails() {
        return mReceiptDetails;
    }

    @Override
    public String getReferencedTransactionIdentifier() {
        return mReferencedTransactionIdentifier;
    }

    @Override
    public RefundDetails getRefundDetails() {
        return mRefundDetails;
    }

    @Override
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    @Override
    public ShopperDetails getShopperDetails() {
        return mShopperDetails;
    }

    @Override
    public TransactionState getState() {
        return mState;
    }

    @Override
    public String getStatementDescriptor() {
        return mStatementDescriptor;
    }

    @Override
    public TransactionStatus getStatus() {
        return mStatus;
    }

    @Override
    public DefaultTransactionStatusDetails getStatusDetails() {
        return mStatusDetails;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    @Override
    public TippingParameters getTippingParameters() {
        return tippingParameters;
    }

    public TransactionFlags.TransactionGeneration getTransactionGeneration() {
        return getFlags().getTransactionGeneration();
    }

    @Override
    public TransactionType getType() {
        return mType;
    }

    @Override
    public TransactionVerificationResults getVerificationResults() {
        return mTransactionVerificationResults;
    }

    public TransactionWorkflowType getWorkflow() {
        return mTransactionWorkflowType;
    }

    public Abortable2 getWorkflowAbort() {
        return mWorkflowAbort;
    }

    public WorkflowConfiguration getWorkflowConfiguration() {
        return mWorkflowConfiguration;
    }

    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    /**
     * Consistent with equals: an identifier's hash, or 0 when there is no identifier. Changing the
     * identifier with setIdentifier or mergeWithTransaction changes the hash, so a transaction
     * held in a hash-based collection must not get a new identifier while it is there.
     */
    @Override
    public int hashCode() {

        return mIdentifier != null ? mIdentifier.hashCode() : 0;
    }

    public boolean isAutoCapture() {
        return mAutoCapture;
    }

    @Override
    public boolean isCaptured() {
        return mCaptured;
    }

    /**
     * Requires chip (ICC) payment data with the Mastercard scheme, and returns false for any other
     * source or scheme. It then scans the ARPC TLV list for the first primitive element with the
     * authorisation response code tag. It compares that value, as a hex string, with
     * HONOR_WITH_IDENTIFICATION_CODE and returns the result at once. Later elements are not
     * examined, and false is returned when no such tag exists.
     */
    public boolean isCustomerIdentificationRequired() {

        if (getPaymentDetails().getSource() != PaymentDetailsSource.ICC) {
            return false;
        }

        if (getPaymentDetails().getScheme() != PaymentDetailsScheme.MASTERCARD) {
            return false;
        }
        // The cast assumes the payment details are a DefaultPaymentDetails, which holds for the
        // constructor default and for any merged object. An object of another class passed to
        // setPaymentDetails would throw a ClassCastException here.
        DefaultPaymentDetails details = (DefaultPaymentDetails) getPaymentDetails();

        PaymentDetailsIccWrapper iccWrapper =
                new PaymentDetailsIccWrapper(details);

        for (TlvObject tlvObject : iccWrapper.getDataArpc()) {
            if (tlvObject instanceof PrimitiveTlv) {
                PrimitiveTlv tlv = (PrimitiveTlv) tlvObject;

                if (tlv.hasThisTag(TagAuthorisationResponseCode.TAG_BYTES)) {
                    TagAuthorisationResponseCode tagAuthorisationResponseCode =
                            TagAuthorisationResponseCode.wrap(tlv);

                    byte[] value = tagAuthorisationResponseCode.getValue();
                    EnDecodeHelper.fromHex(value);
                    EnDecodeHelper.fromHex(HONOR_WITH_IDENTIFICATION_CODE);
                    // Both byte arrays are turned into hex strings before comparing, because
                    // arrays do not compare by content with equals.
                    return EnDecodeHelper.fromHex(value)
                            .equals(EnDecodeHelper.fromHex(HONOR_WITH_IDENTIFICATION_CODE));
                }
            }
        }

        return false;
    }

    /**
     * Every approval type except OFFLINE counts as online authorised.
     */
    public boolean isOnlineAuthorized() {
        return getApprovalType() != TransactionFlags.ApprovalType.OFFLINE;
    }

    public boolean isOverwriteTypeToRefund() {
        return overwriteTypeToRefund;
    }

    /**
     * True once a creation timestamp above zero has been set or merged in. The constructor's 0
     * means the transaction has not been looked up.
     */
    public boolean isTransactionLookedUp() {
        return mCreatedTimestamp > 0;
    }

    public boolean isUnableToGoOnline() {
        return mUnableToGoOnline;
    }

    /**
     * The constant comes first in the comparison, so a null type gives false instead of an
     * exception.
     */
    public boolean isVerification() {
        return TransactionType.VERIFICATION.equals(getType());
    }

    /**
     * Copies another transaction's data into this one. The argument must be a DefaultTransaction,
     * since it is cast without a check, and must be non-null. The rule throughout: scalars and
     * references are replaced only when the incoming value is set, mCaptured and mAutoCapture are
     * always copied, and most detail objects merge into this instance's existing objects instead
     * of being swapped.
     */
    public void mergeWithTransaction(Transaction transaction) {
        DefaultTransaction otherTransaction = (DefaultTransaction) transaction;

        if (otherTransaction.getConfigurationToken() != null) {
            mConfigurationToken = otherTransaction.getConfigurationToken();
        }

        if (transaction.getMode() != null) {
            mMode = transaction.getMode();
        }

        if (transaction.getSessionIdentifier() != null) {
            mSessionIdentifier = transaction.getSessionIdentifier();
        }

        if (transaction.getIdentifier() != null) {
            mIdentifier = transaction.getIdentifier();
        }

        // BigDecimal.equals also compares scale. Only a zero with exactly one decimal place, such
        // as 0.0, is skipped. A zero written as 0 or 0.00 is copied over the current amount.
        if (transaction.getAmount() != null && !transaction.getAmount().equals(new BigDecimal("0.0"))) {
            mAmount = transaction.getAmount();
        }

        if (transaction.getGroupIdentifier() != null) {
            mGroupIdentifier = transaction.getGroupIdentifier();
        }

        if (transaction.getReferencedTransactionIdentifier() != null) {
            mReferencedTransactionIdentifier = transaction.getReferencedTransactionIdentifier();
        }

        if (transaction.getCurrency() != null) {
            mCurrency = transaction.getCurrency();
        }

        // A zero timestamp in the incoming transaction means unknown, so it never overwrites a
        // known value. An incoming 1500 replaces the current value, while an incoming 0 leaves it
        // untouched.
        if (transaction.getCreatedTimestamp() > 0) {
            mCreatedTimestamp = transaction.getCreatedTimestamp();
        }

        // Both capture flags are primitives with no unset state, so they are always taken from the
        // other transaction, even when that one was never filled in.
        mCaptured = transaction.isCaptured();

        if (transaction.getStatus() != null) {
            mStatus = transaction.getStatus();
        }

        if (transaction.getType() != null) {
            mType = transaction.getType();
        }

        mAutoCapture = otherTransaction.isAutoCapture();

        if (transaction.getCustomIdentifier() != null) {
            mCustomIdentifier = transaction.getCustomIdentifier();
        }

        if (transaction.getSubject() != null) {
            mSubject = transaction.getSubject();
        }

        if (transaction.getStatementDescriptor() != null) {
            mStatementDescriptor = transaction.getStatementDescriptor();
        }

        // Each detail merge below casts this instance's slot to its Default class. This holds for
        // the constructor defaults, but a foreign implementation assigned through a setter would
        // throw a ClassCastException here.
        if (transaction.getPaymentDetails() != null) {
            ((DefaultPaymentDetails) mPaymentDetails).mergeWithPaymentDetails(transaction.getPaymentDetails());
        }

        // The flag passed in is computed after the session identifier step above has run. A
        // session identifier that arrives with this same merge therefore already counts. Moving
        // this block above that step would change the flag.
        if (transaction.getProcessingDetails() != null) {
            ((DefaultProcessingDetails) mProcessingDetails).mergeWithProcessingDetails(transaction.getProcessingDetails(), mSessionIdentifier != null);
        }

        // Clearing details are copied with copyFrom, not with a merge method like the other detail
        // objects.
        if (transaction.getClearingDetails() != null) {
            ((DefaultClearingDetails) mClearingDetails).copyFrom(transaction.getClearingDetails());
        }

        if (transaction.getCardDetails() != null) {
            ((DefaultCardDetails) mCardDetails).mergeWithCardDetails(transaction.getCardDetails());
        }

        if (transaction.getShopperDetails() != null) {
            ((DefaultShopperDetails) mShopperDetails).mergeWithShopperDetails(transaction.getShopperDetails());
        }

        if (transaction.getDccDetails() != null) {
            ((DefaultDccDetails) mDccDetails).mergeWithDccDetails(transaction.getDccDetails());
        }

        if (transaction.getGiftCardDetails() != null) {
            ((DefaultGiftCardDetails) mGiftCardDetails).mergeWithGiftCardDetails(transaction.getGiftCardDetails());
        }

        if (otherTransaction.getReceiptDetails() != null) {
            ((DefaultReceiptDetails) mReceiptDetails).mergeWithReceiptDetails(otherTransaction.getReceiptDetails());
        }

        if (transaction.getStatusDetails() != null) {
            // Merges into the existing status details object. That object must not be null,
            // because this call has no null guard on it. This can happen after
            // setStatusDetails(null).
            mStatusDetails.mergeWithStatusDetails(transaction.getStatusDetails());
        }

        if (transaction.getRefundDetails() != null) {
            ((DefaultRefundDetails) mRefundDetails).mergeWithRefundDetails(transaction.getRefundDetails());
        }

        if (otherTransaction.getPreviousTransaction() != null) {
            mPreviousTransaction = otherTransaction.getPreviousTransaction();
        }

        if (transaction.getMerchantReceipt() != null) {
            mMerchantReceipt = transaction.getMerchantReceipt();
        }

        if (transaction.getCustomerReceipt() != null) {
            mCustomerReceipt = transaction.getCustomerReceipt();
        }

        if (transaction.getDetails() != null) {
            ((DefaultTransactionDetails) mDetails).mergeWithTransactionDetails(transaction.getDetails());
        }

        // Both sides are cast to DefaultAccessoryDetails, so the accessory details on both
        // transactions must be of that class.
        if (transaction.getAccessoryDetails() != null) {
            ((DefaultAccessoryDetails) mAccessoryDetails).mergeWithAccessoryDetails((DefaultAccessoryDetails) transaction.getAccessoryDetails());
        }

        // Verification results are taken by reference, replacing the current object instead of
        // merging into it.
        if (transaction.getVerificationResults() != null) {
            mTransactionVerificationResults = transaction.getVerificationResults();
        }

        if (transaction.getIncrementalAuthorizationDetails() != null) {
            ((DefaultIncrementalAuthorizationDetails) incrementalAuthorizationDetails).mergeWithIncrementalAuthorizationDetails(transaction.getIncrementalAuthorizationDetails());
        }

    }

    /**
     * Does nothing when the state is unchanged. Otherwise the new state is stored first, so bus
     * subscribers that read getState see it. The event also carries whether the workflow can be
     * aborted at this moment. Calling setState directly skips the event.
     */
    public void propagateStateChange(TransactionState state) {
        if (state != getState()) {
            setState(state);
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(this, state, canBeAborted()));
        }
    }

    /**
     * A null accessory clears the accessory reference but keeps the previous accessory details. A
     * non-null one replaces the details with a new DefaultAccessoryDetails built from the
     * accessory's own details.
     */
    public void setAccessory(AbstractPaymentAccessory accessory) {
        mAccessory = accessory;

        if (accessory != null) {
            mAccessoryDetails = new DefaultAccessoryDetails(accessory.getAccessoryDetails());
        }
    }

    /**
     * mergeWithTransaction casts this value to DefaultAccessoryDetails, so another implementation
     * breaks later merges.
     */
    public void setAccessoryDetails(AccessoryDetails accessoryDetails) {
        mAccessoryDetails = accessoryDetails;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    /**
     * Stored in the shared flags object. It decides the result of isOnlineAuthorized.
     */
    public void setApprovalType(TransactionFlags.ApprovalType approvalType) {
        getFlags().setApprovalType(approvalType);
    }

    public void setAutoCapture(boolean autoCapture) {
        mAutoCapture = autoCapture;
    }

    public void setCaptured(boolean captured) {
        mCaptured = captured;
    }

    public void setCardDetails(CardDetails cardDetails) {
        mCardDetails = cardDetails;
    }

    public void setClearingDetails(ClearingDetails clearingDetails) {
        mClearingDetails = clearingDetails;
    }

    public void setConfigurationToken(String configurationToken) {
        mConfigurationToken = configurationToken;
    }

    public void setCreatedTimeZone(TimeZone createdTimeZone) {
        this.createdTimeZone = createdTimeZone;
    }

    /**
     * A value above zero makes isTransactionLookedUp return true.
     */
    public void setCreatedTimestamp(long createdTimestamp) {
        mCreatedTimestamp = createdTimestamp;
    }

    public void setCurrency(Currency currency) {
        mCurrency = currency;
    }

    public void setCustomIdentifier(String customIdentifier) {
        mCustomIdentifier = customIdentifier;
    }

    public void setCustomerReceipt(Receipt customerReceipt) {
        mCustomerReceipt = customerReceipt;
    }

    public void setDccDetails(DccDetails dccDetails) {
        mDccDetails = dccDetails;
    }

    public void setDetails(TransactionDetails details) {
        mDetails = details;
    }

    /**
     * Overrides the error that getError would otherwise build from the status details. Passing
     * null lets getError build it again on its next call.
     */
    public void setError(MposError error) {
        mError = error;
    }

    public void setGiftCardDetails(GiftCardDetails giftCardDetails) {
        mGiftCardDetails = giftCardDetails;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        mGroupIdentifier = groupIdentifier;
    }

    /**
     * Also changes equals and hashCode for this instance.
     */
    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public void setIncrementalAuthorizationDetails(IncrementalAuthorizationDetails incrementalAuthorizationDetails) {
        this.incrementalAuthorizationDetails = incrementalAuthorizationDetails;
    }

    public void setInternalTypeOverride(TransactionType internalTypeOverride) {
        mInternalTypeOverride = internalTypeOverride;
    }

    public void setMerchantReceipt(Receipt merchantReceipt) {
        mMerchantReceipt = merchantReceipt;
    }

    public void setMode(TransactionMode mode) {
        mMode = mode;
    }

    public void setOverwriteTypeToRefund(boolean overwriteTypeToRefund) {
        this.overwriteTypeToRefund = overwriteTypeToRefund;
    }

    public void setPaymentDetails(PaymentDetails paymentDetails) {
        mPaymentDetails = paymentDetails;
    }

    public void setPreviousTransaction(DefaultTransaction previousTransaction) {
        mPreviousTransaction = previousTransaction;
    }

    public void setProcessingDetails(ProcessingDetails processingDetails) {
        mProcessingDetails = processingDetails;
    }

    public void setProvider(Provider provider) {
        mProvider = provider;
    }

    public void setReceiptDetails(ReceiptDetails receiptDetails) {
        mReceiptDetails = receiptDetails;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        mReferencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setRefundDetails(RefundDetails refundDetails) {
        mRefundDetails = refundDetails;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        mSessionIdentifier = sessionIdentifier;
    }

    public void setShopperDetails(ShopperDetails shopperDetails) {
        mShopperDetails = shopperDetails;
    }

    /**
     * Sets the state silently. Use propagateStateChange when listeners on the bus must be told.
     */
    public void setState(TransactionState state) {
        mState = state;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        mStatementDescriptor = statementDescriptor;
    }

    public void setStatus(TransactionStatus status) {
        mStatus = status;
    }

    /**
     * getError reads this object, and mergeWithTransaction merges into it without a null check.
     */
    public void setStatusDetails(DefaultTransactionStatusDetails statusDetails) {
        mStatusDetails = statusDetails;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public void setTippingParameters(TippingParameters tippingParameters) {
        this.tippingParameters = tippingParameters;
    }

    /**
     * Delegates to the shared flags object, next to the approval type.
     */
    public void setTransactionGeneration(TransactionFlags.TransactionGeneration generation) {
        getFlags().setTransactionGeneration(generation);
    }

    public void setType(TransactionType type) {
        mType = type;
    }

    public void setUnableToGoOnline(boolean unableToGoOnline) {
        mUnableToGoOnline = unableToGoOnline;
    }

    public void setVerificationResults(TransactionVerificationResults verificationResults) {
        mTransactionVerificationResults = verificationResults;
    }

    public void setWorkflow(TransactionWorkflowType workflow) {
        mTransactionWorkflowType = workflow;
    }

    /**
     * Attaching or clearing the handle changes what canBeAborted reports, and with it the abort
     * flag in later state change events.
     */
    public void setWorkflowAbort(Abortable2 workflowAbort) {
        mWorkflowAbort = workflowAbort;
    }

    public void setWorkflowConfiguration(WorkflowConfiguration configuration) {
        mWorkflowConfiguration = configuration;
    }

    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) {
        mWorkflowInteraction = workflowInteraction;
    }

    /**
     * Prints every field. The previous transaction is printed through its own toString, so a chain
     * of previous transactions is printed in full.
     */
    @Override
    public String toString() {
        return "DefaultTransaction{" +
                "mAmount=" + mAmount +
                ", mCurrency=" + mCurrency +
                ", mSubject='" + mSubject + '\'' +
                ", mStatementDescriptor='" + mStatementDescriptor + '\'' +
                ", mType=" + mType +
                ", mMode=" + mMode +
                ", mInternalTypeOverride=" + mInternalTypeOverride +
                ", mAutoCapture=" + mAutoCapture +
                ", mState=" + mState +
                ", mStatus=" + mStatus +
                ", mStatusDetails=" + mStatusDetails +
                ", mError=" + mError +
                ", mSessionIdentifier='" + mSessionIdentifier + '\'' +
                ", mIdentifier='" + mIdentifier + '\'' +
                ", mGroupIdentifier='" + mGroupIdentifier + '\'' +
                ", mReferencedTransactionIdentifier='" + mReferencedTransactionIdentifier + '\'' +
                ", mCustomIdentifier='" + mCustomIdentifier + '\'' +
                ", mCreatedTimestamp=" + mCreatedTimestamp +
                ", mCaptured=" + mCaptured +
                ", mDetails=" + mDetails +
                ", mPaymentDetails=" + mPaymentDetails +
                ", mReceiptDetails=" + mReceiptDetails +
                ", mProcessingDetails=" + mProcessingDetails +
                ", mRefundDetails=" + mRefundDetails +
                ", mClearingDetails=" + mClearingDetails +
                ", mCardDetails=" + mCardDetails +
                ", mShopperDetails=" + mShopperDetails +
                ", mDccDetails=" + mDccDetails +
                ", mGiftCardDetails=" + mGiftCardDetails +
                ", mTransactionVerificationResults=" + mTransactionVerificationResults +
                ", mMerchantReceipt=" + mMerchantReceipt +
                ", mCustomerReceipt=" + mCustomerReceipt +
                ", mProvider=" + mProvider +
                ", mAccessoryDetails=" + mAccessoryDetails +
                ", mConfigurationToken='" + mConfigurationToken + '\'' +
                ", mWorkflowInteraction=" + mWorkflowInteraction +
                ", mWorkflowAbort=" + mWorkflowAbort +
                ", mTransactionWorkflowType=" + mTransactionWorkflowType +
                ", mWorkflowConfiguration=" + mWorkflowConfiguration +
                ", mSdkUniqueIdentifier='" + mSdkUniqueIdentifier + '\'' +
                ", mFlags=" + mFlags +
                ", mAccessory=" + mAccessory +
                ", mPreviousTransaction=" + mPreviousTransaction +
                ", mUnableToGoOnline=" + mUnableToGoOnline +
                ", createdTimeZone=" + createdTimeZone +
                ", incrementalAuthorizationDetails=" + incrementalAuthorizationDetails +
                '}';
    }
}
