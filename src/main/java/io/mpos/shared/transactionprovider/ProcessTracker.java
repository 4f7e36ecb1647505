/*
 * Records which kinds of process are running so that entry points can refuse conflicting work.
 * Card, accessory and batch-submission state are single boolean flags, while non-card processes
 * are counted so that several can overlap. Each field is atomic, so threads can set and read flags
 * without locks. isOngoing combines all four values, and reset clears them together.
 */
package io.mpos.shared.transactionprovider;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ProcessTracker {
    private static final String TAG = "ProcessTracker";
    private AtomicBoolean cardProcessOngoing = new AtomicBoolean(false);
    private AtomicBoolean accessoryProcessOngoing = new AtomicBoolean(false);
    /**
     * Non-card processes are counted rather than flagged. Two started processes give 2, and after
     * one finishes 1 remains, which still reads as ongoing.
     */
    private AtomicInteger nonCardProcessOngoingCount = new AtomicInteger(0);
    private AtomicBoolean batchSubmissionProcessOngoing = new AtomicBoolean(false);

    /**
     * Each decrement must pair with an earlier increment, because the count is not clamped at
     * zero.
     */
    public void decrementNonCardProcessOngoing() {
        this.nonCardProcessOngoingCount.decrementAndGet();
    }

    public void incrementNonCardProcessOngoing() {
        this.nonCardProcessOngoingCount.incrementAndGet();
    }

    public boolean isAccessoryProcessOngoing() {
        return this.accessoryProcessOngoing.get();
    }

    public boolean isBatchSubmissionProcessOngoing() {
        return this.batchSubmissionProcessOngoing.get();
    }

    public boolean isCardProcessOngoing() {
        return this.cardProcessOngoing.get();
    }

    /**
     * True only for a count above zero.
     */
    public boolean isNonCardProcessOngoing() {
        return this.nonCardProcessOngoingCount.get() > 0;
    }

    public boolean isOngoing() {
        // Each value is read separately, so the result is not a single snapshot when other threads
        // change flags at the same time.
        return this.cardProcessOngoing.get() || this.accessoryProcessOngoing.get() || this.nonCardProcessOngoingCount.get() > 0 || this.batchSubmissionProcessOngoing.get();
    }

    /**
     * Clears every flag and sets the counter back to zero whatever processes are still running;
     * this is how hardReset releases all busy state.
     */
    public void reset() {
        this.cardProcessOngoing.set(false);
        this.accessoryProcessOngoing.set(false);
        this.nonCardProcessOngoingCount.set(0);
        this.batchSubmissionProcessOngoing.set(false);
    }

    public void setAccessoryProcessOngoing(boolean accessoryProcessOngoing) {
        this.accessoryProcessOngoing.set(accessoryProcessOngoing);
    }

    public void setBatchSubmissionProcessOngoing(boolean batchSubmissionProcessOngoing) {
        this.batchSubmissionProcessOngoing.set(batchSubmissionProcessOngoing);
    }

    public void setCardProcessOngoing(boolean cardProcessOngoing) {
        this.cardProcessOngoing.set(cardProcessOngoing);
    }
}
