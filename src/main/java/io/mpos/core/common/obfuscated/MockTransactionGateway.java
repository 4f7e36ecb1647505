/*
 * Mock transaction gateway that answers history and accessory lookups with generated transactions
 * instead of network calls. Each public fetch method schedules a private worker on a background
 * thread with Task.callInBackground and returns at once; the worker waits a mock delay, then
 * reports the outcome to the listener. The gateway behavior in MockConfiguration chooses between a
 * mocked lookup error and a transaction whose status depends on the transaction mode. The
 * APPROVE_DURING_VOID case also reads the last transaction's recorded calls from the shared
 * MockState.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockCallType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.mock.MockTransactionState;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MockTransactionGateway extends TransactionHistoryOperations {

    private static final String TAG = MockTransactionGateway.class.getSimpleName();

    private final MockConfiguration mockConfiguration;
    private final MockDelay mockDelay;
    private final MockState mockState;
    private MockTransactionFactory transactionFactory;
    private ReceiptGenerator receiptFactory;
    /**
     * Sets the error type for failed lookups, and whether a successful transaction is ACCEPTED
     * (OFFLINE) or APPROVED (any other mode).
     */
    private TransactionMode transactionMode;

    public MockTransactionGateway(MockConfiguration mockConfiguration, Provider provider, TransactionMode transactionMode, MockDelay mockDelay, MockState mockState) {
        super(provider);
        this.mockConfiguration = mockConfiguration;
        this.mockDelay = mockDelay;
        this.mockState = mockState;
        // Uses this.provider, which the superclass constructor receives, so super(provider) must
        // run first.
        transactionFactory = new MockTransactionFactory(this.provider.getPaymentDetailsFactory());
        receiptFactory = new ReceiptGenerator();
        this.transactionMode = transactionMode;
    }

    /**
     * Returns null only to fit the callable given to callInBackground; results reach the caller
     * solely through the listener.
     */
    private Object lookupTransactions(TransactionQueryListener listener,
                                      FilterParameters queryParameters,
                                      boolean fetchReceipts,
                                      int offset, int limit) throws Exception {
        this.mockDelay.waitDelayShort();

        // In OFFLINE mode the failure is TRANSACTION_REFERENCE_NOT_FOUND, otherwise SERVER_ERROR,
        // and no transaction is built.
        if (this.mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
            ErrorType errorType = (this.transactionMode == TransactionMode.OFFLINE) ? ErrorType.TRANSACTION_REFERENCE_NOT_FOUND : ErrorType.SERVER_ERROR;
            listener.failure(queryParameters, fetchReceipts, offset, limit, new DefaultMposError(errorType, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
            return null;
        }

        // The list always holds exactly one transaction. Offset and limit are only passed back to
        // the listener, and only the filter's custom identifier carries into the transaction.
        List<Transaction> transactions = new ArrayList<Transaction>();

        TransactionParameters transactionParameters = new TransactionParameters.Builder()
                .charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR)
                .subject("mock subject")
                .customIdentifier(queryParameters.getCustomIdentifier())
                .build();
        DefaultTransaction transaction = this.transactionFactory.createTransaction(transactionParameters, null, null, this.transactionMode);

        transaction.setStatus((this.transactionMode == TransactionMode.OFFLINE) ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
        // Receipts are attached here only on request, whereas lookupTransactionById always
        // attaches them.
        if (fetchReceipts) {
            attachReceipts(getProviderLocale(), transaction);
        }

        transactions.add(transaction);

        listener.success(queryParameters, fetchReceipts, offset, limit, transactions);
        return null;
    }

    /**
     * After the delay at its breakpoint, this only reports success with the identifier it was
     * given; no receipt is built or sent.
     */
    private Void sendCustomerReceipt(StringResultListener listener,
                                     String transactionIdentifier) throws Exception {
        this.mockDelay.waitDelayShort(Breakpoint.SEND_CUSTOMER_RECEIPT_FOR_TRANSACTION);

        listener.success(transactionIdentifier);
        return null;
    }

    private Void lookupTransactionById(AccessoryTransactionListener listener,
                                       String transactionIdentifier) throws Exception {
        this.mockDelay.waitDelayShort(Breakpoint.LOOKUP_TRANSACTION_WITH_TRANSACTION_ID);

        if (this.mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP)) {
            ErrorType errorType = (this.transactionMode == TransactionMode.OFFLINE) ? ErrorType.TRANSACTION_REFERENCE_NOT_FOUND : ErrorType.SERVER_ERROR;
            listener.failure(transactionIdentifier, new DefaultMposError(errorType, "Mocked ProcessingBehaviour.ERROR_DURING_LOOKUP"));
            return null;
        }

        TransactionParameters transactionParameters = new TransactionParameters.Builder()
                .charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR)
                .subject("mock subject")
                .customIdentifier("mockcustomIdentifier")
                .build();
        // The caller's identifier goes to the factory here, unlike in the history lookup, and the
        // same identifier is echoed back to the listener.
        DefaultTransaction transaction = this.transactionFactory.createTransaction(transactionParameters, null, transactionIdentifier, this.transactionMode);
        // ERROR_DURING_LOOKUP has already returned above, so this switch sees only the other
        // behaviors; any behavior without a case gets the mode-dependent ACCEPTED or APPROVED
        // status.
        switch (this.mockConfiguration.getGatewayBehavior()) {
            case DECLINE:
                transaction.setStatus(TransactionStatus.DECLINED);
                break;
            case ERROR_DURING_LOOKUP_TRANSACTION_ERROR:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_FINALIZE_OR_VOID"));
                break;
            case APPROVE_DURING_VOID:
                // only approved once a void has been issued for the last transaction
                MockTransactionState transactionState = this.mockState.getLastTransactionState();
                // A null last state, or one with no VOID call recorded, leaves the transaction
                // PENDING. For example, a lookup made before a void returns PENDING, and the same
                // lookup after it returns APPROVED in online mode.
                if ((transactionState != null) && (transactionState.getCalls().contains(MockCallType.VOID))) {
                    transaction.setStatus((this.transactionMode == TransactionMode.OFFLINE) ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
                } else {
                    transaction.setStatus(TransactionStatus.PENDING);
                }
                break;
            default:
                transaction.setStatus((this.transactionMode == TransactionMode.OFFLINE) ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
        }
        // Runs after the switch, so the receipts are generated from the final status and error.
        attachReceipts(getProviderLocale(), transaction);

        listener.success(transactionIdentifier, transaction, new AdditionalAccessoryCapabilities(false));
        return null;
    }

    private Locale getProviderLocale() {
        // The cast requires the provider to be a DefaultProvider; any other Provider
        // implementation fails here with a ClassCastException.
        return ((DefaultProvider) this.provider).getLocale();
    }

    private void attachReceipts(Locale locale, DefaultTransaction transaction) {
        transaction.setCustomerReceipt(this.receiptFactory.createCustomerReceipt(locale, transaction));
        transaction.setMerchantReceipt(this.receiptFactory.createMerchantReceipt(locale, transaction));
    }

    @Override
    public void fetchTransactions(FilterParameters queryParameters, boolean fetchReceipts, int offset, int limit, TransactionQueryListener listener) {
        // Returns immediately and does not keep the Task, so an exception thrown by the worker
        // stays inside that Task and the listener receives neither callback.
        Task.callInBackground(() -> lookupTransactions(listener, queryParameters, fetchReceipts, offset, limit));
    }

    @Override
    public void fetchTransactionDetails(String identifier, String secondaryIdentifier, StringResultListener listener) {
        // Routes to sendCustomerReceipt, so the listener's success carries back the identifier it
        // passed in rather than transaction details.
        Task.callInBackground(() -> sendCustomerReceipt(listener, identifier));
    }

    @Override
    public void fetchTransactionForAccessory(String transactionIdentifier, String secondaryIdentifier, AccessoryTransactionListener listener) {
        // Runs lookupTransactionById in the background, and its outcome arrives only through the
        // listener's success or failure callback.
        Task.callInBackground(() -> lookupTransactionById(listener, transactionIdentifier));
    }
}
