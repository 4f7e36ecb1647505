/*
 * Simulates an interaction component in which every request returns at once. Its listener is
 * called later from a background thread, after a mock delay. The outcome is chosen by the mock
 * configuration, unless the shared aborted flag forces an abort. Card-data, confirmation, number
 * and text requests run on a cached thread pool whose task counts drive isBusy. The idle-screen
 * request runs on the Bolts background pool, so it is not counted. abort sets the flag at once,
 * but a pending request sees it only when its delay ends.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.errors.DefaultMposError;

import java.util.EnumSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class MockInteractionComponent implements InteractionComponent {

    private final MockConfiguration configuration;
    private final MockDelay delay;
    /**
     * Cached pool: each submitted request gets an idle or new thread, so several requests can wait
     * out their delays at the same time.
     */
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * Optional hook that abort runs on the caller's thread after setting the flag.
     */
    private Runnable abortHandler;
    private boolean aborted;

    public MockInteractionComponent(MockConfiguration configuration, MockDelay delay) {
        this.configuration = configuration;
        this.delay = delay;
    }

    @Override
    public void abort() {
        // The card-data, confirmation and number runs read this flag after their delay. The text
        // and idle-screen runs ignore it.
        aborted = true;
        if (abortHandler != null) {
            abortHandler.run();
        }
    }

    @Override
    public void askForCardDataWithParameters(final AskForCardDataParameters params, final AskForCardDataListener listener) {
        executor.submit(() -> runAskForCardData(listener));
    }

    @Override
    public void askForConfirmation(final AskForConfirmationInteractionParameters parameters, final AskForConfirmationListener listener) {
        executor.submit(() -> runAskForConfirmation(listener, parameters));
    }

    @Override
    public void askForNumber(AskForNumberInteractionParameters parameters, final AskForNumberListener listener) {
        executor.submit(() -> runAskForNumber(listener));
    }

    @Override
    public void displayIdleScreen(final GenericInteractionComponentListener listener) {
        // Runs outside executor, so isBusy does not see an idle-screen request.
        Task.callInBackground(() -> runIdleScreen(listener));
    }

    @Override
    public void displayText(String[] text, final GenericInteractionComponentListener listener) {
        executor.submit(() -> runDisplayText(listener));
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.INTERACTION;
    }

    /**
     * Busy while any submitted request has not completed. For example, 5 submitted and 4 completed
     * leaves a difference of 1, so it reports busy.
     */
    @Override
    public boolean isBusy() {
        // getTaskCount counts completed tasks too, so those are subtracted.
        return executor.getTaskCount() - executor.getCompletedTaskCount() > 0;
    }

    private Void runAskForCardData(final AskForCardDataListener listener) throws Exception {
        delay.waitDelayLong(Breakpoint.ASK_FOR_CARD_DATA_WITH_PARAMETERS);

        // An abort takes precedence over every configured behavior; the USER_ABORTED behavior
        // gives the same result.
        if (aborted || configuration.getAskForCardDataWithParametersBehavior() == MockConfiguration.AskForCardDataWithParametersBehavior.USER_ABORTED) {
            listener.aborted(AbortReason.USER_ABORTED);
        } else if (configuration.getAskForCardDataWithParametersBehavior() == MockConfiguration.AskForCardDataWithParametersBehavior.FAILED) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory error mock result."));
        } else {
            // Any behavior other than USER_ABORTED and FAILED yields this fixed card data.
            listener.success(new DefaultCardData(
                    "0de70cc437d4a3b263af9b3b51203bf7dcf31a37279ee329",
                    "ffff9900022222e00265",
                    "541333******0045"
            ));
        }

        return null;
    }

    private Void runAskForConfirmation(final AskForConfirmationListener listener, AskForConfirmationInteractionParameters parameters) throws Exception {
        delay.waitDelayLong();

        // Abort is checked only after the delay, so an abort that arrives during the wait still
        // produces aborted instead of a key.
        if (aborted == true) {
            listener.aborted();
            return null;
        }

        MockConfiguration.AskForConfirmationInteractionComponentBehavior behavior = configuration.getAskForConfirmationInteractionComponentBehavior();
        // IS_BUSY reports a failure. Any behavior that falls to default sends no callback.
        switch (behavior) {
            case OK_PRESSED:
                // The key is reported only if the caller offered it. For example, OK_PRESSED with
                // offered keys {CANCEL, BACK} produces no callback.
                notifyConfirmationKey(parameters.getConfirmationKeys(), ConfirmationKey.OK, listener);
                break;
            case CANCEL_PRESSED:
                notifyConfirmationKey(parameters.getConfirmationKeys(), ConfirmationKey.CANCEL, listener);
                break;
            case BACK_PRESSED:
                notifyConfirmationKey(parameters.getConfirmationKeys(), ConfirmationKey.BACK, listener);
                break;
            case NUMERIC_PRESSED:
                notifyConfirmationKey(parameters.getConfirmationKeys(), ConfirmationKey.NUMERIC, listener);
                break;
            case IS_BUSY:
                listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock InteractionComponentBehavior.IS_BUSY"));
                break;
            default:
                break;
        }

        return null;
    }

    private Void runAskForNumber(AskForNumberListener listener) throws Exception {
        delay.waitDelayLong(Breakpoint.ASK_FOR_NUMBER);

        if (aborted == true) {
            listener.aborted(AbortReason.USER_ABORTED);
            return null;
        }

        MockConfiguration.AskForNumberInteractionComponentBehavior behavior = configuration.getAskForNumberInteractionComponentBehavior();
        // SUCCESS reports the fixed number 1234. Behaviors not listed here send no callback.
        switch (behavior) {
            case SUCCESS:
                listener.success("1234");
                break;
            case ABORT:
                listener.aborted(AbortReason.USER_ABORTED);
                break;
            case IS_BUSY:
                listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock InteractionComponentBehavior.IS_BUSY"));
                break;
        }

        return null;
    }

    private Void runIdleScreen(GenericInteractionComponentListener listener) throws Exception {
        // Short delay only, with no abort check and no failure path.
        delay.waitDelayShort();
        listener.success();

        return null;
    }

    private void notifyConfirmationKey(EnumSet<ConfirmationKey> set, ConfirmationKey singleKey, AskForConfirmationListener listener) {
        // A key that is not in the offered set leaves the listener without any callback.
        if (set.contains(singleKey)) {
            listener.success(singleKey);
        }
    }

    private Void runDisplayText(GenericInteractionComponentListener listener) throws Exception {
        delay.waitDelayShort();
        listener.success();

        return null;
    }

}
