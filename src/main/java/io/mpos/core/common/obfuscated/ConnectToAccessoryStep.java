/*
 * Wraps the accessory module's connect process as a step with a single result. start() moves the
 * processor's state details to CONNECTING_TO_ACCESSORY for the transaction type and starts the
 * connect. It keeps the returned process so that abort requests can be forwarded to it. The final
 * accessory details become an AccessoryStepResult for the completion listener, and teardown drops
 * the process reference.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionType;

/**
 * First step of a card transaction process: connects to the accessory of the parameters through
 * the accessory module and reports the connected accessory.
 */
public class ConnectToAccessoryStep extends AbstractProcessStep2 implements Abortable {

    private final DefaultProvider provider;
    private final AccessoryModule accessoryModule;
    private final AccessoryParameters accessoryParameters;
    private AccessoryProcess accessoryProcess;

    public ConnectToAccessoryStep(DefaultProvider provider, AccessoryModule accessoryModule, AccessoryParameters accessoryParameters, StepContext context) {
        super("ConnectToAccessoryStep", context);
        this.provider = provider;
        this.accessoryModule = accessoryModule;
        this.accessoryParameters = accessoryParameters;
    }

    public void start(final TransactionType transactionType, final StepCompletionListener<AccessoryStepResult> listener) {
        super.start();
        context.getProcessor().updateStateDetailsForType(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType);
        // Status changes of the connect are not forwarded; only onCompleted reaches the step's
        // listener.
        accessoryProcess = accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {
            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                // COMPLETED gives SUCCESS, ABORTED gives ABORTED, and any other state, such as
                // FAILED, gives FAILED; the accessory is passed on as reported.
                StepStatus status;
                if (details.getState() == AccessoryProcessDetailsState.COMPLETED) {
                    status = StepStatus.SUCCESS;
                } else if (details.getState() == AccessoryProcessDetailsState.ABORTED) {
                    status = StepStatus.ABORTED;
                } else {
                    status = StepStatus.FAILED;
                }
                listener.completed(new AccessoryStepResult(status, accessory, details));
            }
        });
    }

    @Override
    protected void teardown() {
        super.teardown();
        accessoryProcess = null;
    }

    @Override
    public boolean canBeAborted() {
        // Before start or after teardown there is no process, so abort is refused; otherwise the
        // connect process decides.
        return accessoryProcess != null && accessoryProcess.canBeAborted();
    }

    @Override
    public boolean requestAbort() {
        return accessoryProcess != null && accessoryProcess.requestAbort();
    }
}
