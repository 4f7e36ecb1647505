/*
 * Entry point for the reader's interaction features, running one InteractionTask at a time. Each
 * request method rejects with ACCESSORY_BUSY while the current task reports busy; otherwise it
 * replaces activeTask with a new task and starts it. abort forwards to the current task, whose own
 * guards decide what happens. Finished tasks stay referenced but do not block new requests once
 * their isBusy is false.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraInteractionComponent implements InteractionComponent {

    private MiuraPaymentAccessory accessory;

    /**
     * Last started task, never cleared; busy state always comes from the task itself.
     */
    private InteractionTask activeTask;

    public MiuraInteractionComponent(MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    @Override
    public final void abort() {
        if (activeTask != null) {
            // Forwarded even when the task is idle; each task ignores or only logs an abort it
            // cannot act on.
            activeTask.abort();
        }
    }

    @Override
    public final void askForCardDataWithParameters(AskForCardDataParameters parameters, AskForCardDataListener listener) {
        // The rejection goes to the new caller's listener; the running task is not touched.
        if (isBusy()) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
            return;
        }
        // Stored before start, so abort and isBusy already refer to the new task while it runs.
        activeTask = new AskForCardDataTask(accessory, parameters, listener);
        activeTask.start();
    }

    @Override
    public final void askForConfirmation(AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
        if (isBusy()) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
            return;
        }
        activeTask = new AskForConfirmationTask(accessory, parameters, listener);
        activeTask.start();
    }

    @Override
    public final void askForNumber(AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
        if (isBusy()) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
            return;
        }
        activeTask = new AskForNumberTask(accessory, parameters, listener);
        activeTask.start();
    }

    @Override
    public final void displayIdleScreen(GenericInteractionComponentListener listener) {
        if (isBusy()) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
            return;
        }
        activeTask = new DisplayIdleScreenComponent(accessory, listener);
        activeTask.start();
    }

    @Override
    public final void displayText(String[] text, GenericInteractionComponentListener listener) {
        if (isBusy()) {
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "An interaction task is ongoing."));
            return;
        }
        activeTask = new DisplayTextComponent(accessory, text, listener);
        activeTask.start();
    }

    @Override
    public final AccessoryComponentType getType() {
        return AccessoryComponentType.INTERACTION;
    }

    @Override
    public final boolean isBusy() {
        // Null means no task has been started yet.
        return activeTask != null && activeTask.isBusy();
    }
}
