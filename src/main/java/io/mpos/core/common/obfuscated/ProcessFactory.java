/*
 * Builds card transaction processes. Each one is assembled from step objects sharing one new
 * StepContext, together with the event dispatcher from the provider's platform toolkit and the
 * factory's profiler. One overload starts from TransactionParameters and adds a
 * RegisterTransactionStep, resolving the transaction type from those parameters. The other
 * continues an existing Transaction, with no register step, and passes that transaction instead.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class ProcessFactory {

    private final Profiler profiler;

    public ProcessFactory(Profiler profiler) {
        this.profiler = profiler;
    }

    public CardTransactionProcess createProcess(ProcessTracker tracker, DefaultProvider transactionProvider,
                                                DefaultAccessoryModule accessoryModule, TransactionParameters transactionParameters,
                                                AccessoryParameters accessoryParameters, TransactionProcessListener listener,
                                                DelayConfig delayConfig) {

        // A fresh context per call keeps separate processes from sharing step state.
        StepContext context = new StepContext();
        EventDispatcher eventDispatcher = transactionProvider.getPlatformToolkit().getEventDispatcher();

        ConnectToAccessoryStep connectToAccessoryStep = new ConnectToAccessoryStep(transactionProvider, accessoryModule, accessoryParameters, context);
        UpdateAccessoryStep updateAccessoryStep = new UpdateAccessoryStep(accessoryModule, context, new PaymentTextDisplayerHelperCommon());
        // Only this overload registers a transaction, using the type and parameters given.
        RegisterTransactionStep registerTransactionStep = new RegisterTransactionStep(context, transactionParameters.getType(), transactionProvider, transactionParameters);
        ExecuteTransactionStep executeTransactionStep = new ExecuteTransactionStep(transactionProvider, context);
        AbortTransactionStep abortTransactionStep = new AbortTransactionStep(transactionProvider, context);
        // The disconnect step receives the delay configuration; no other step built here does.
        DisconnectFromAccessoryStep disconnectCommand = new DisconnectFromAccessoryStep(accessoryParameters, accessoryModule, delayConfig);

        // The transaction type comes from TransactionTypeResolver rather than directly from the
        // parameters.
        return CardTransactionProcess.create(tracker, connectToAccessoryStep, updateAccessoryStep, registerTransactionStep, executeTransactionStep, disconnectCommand,
                abortTransactionStep, TransactionTypeResolver.getTransactionType(transactionParameters), context, eventDispatcher, listener, profiler);
    }

    /**
     * Builds the same steps minus registration, for a transaction that already exists.
     */
    public CardTransactionProcess createProcess(ProcessTracker tracker, DefaultProvider transactionProvider,
                                                AccessoryModule accessoryModule, Transaction transaction,
                                                AccessoryParameters accessoryParameters, TransactionProcessListener listener,
                                                DelayConfig delayConfig) {

        StepContext context = new StepContext();
        EventDispatcher eventDispatcher = transactionProvider.getPlatformToolkit().getEventDispatcher();

        ConnectToAccessoryStep connectToAccessoryStep = new ConnectToAccessoryStep(transactionProvider, accessoryModule, accessoryParameters, context);
        UpdateAccessoryStep updateAccessoryStep = new UpdateAccessoryStep(accessoryModule, context, new PaymentTextDisplayerHelperCommon());
        ExecuteTransactionStep executeTransactionStep = new ExecuteTransactionStep(transactionProvider, context);
        AbortTransactionStep abortTransactionStep = new AbortTransactionStep(transactionProvider, context);
        DisconnectFromAccessoryStep disconnectCommand = new DisconnectFromAccessoryStep(accessoryParameters, accessoryModule, delayConfig);

        // The transaction object takes the place of the type used by the other overload.
        return CardTransactionProcess.create(tracker, connectToAccessoryStep, updateAccessoryStep, executeTransactionStep, disconnectCommand,
                abortTransactionStep, transaction, context, eventDispatcher, listener, profiler);
    }

}
