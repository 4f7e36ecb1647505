/*
 * Simulates a card reader that answers each readCard on an executor after a long mock delay. The
 * mock configuration picks the result: a fixed swiped card, a busy error, a general accessory
 * error, or an abort. The reading flag is guarded by the instance lock and shared by readCard,
 * abort and the background run, so at most one of abort or the delayed result reaches the
 * listener.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.errors.ErrorType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultCardDetails;
import io.mpos.transactions.CardDetails;

import java.util.concurrent.Executor;

public class MockCardReader implements CardComponent {

    private final MockConfiguration configuration;
    private final MockDelay delay;
    private final Executor executor;

    private boolean reading;

    private ReadCardListener readListener;

    public MockCardReader(MockConfiguration configuration, MockDelay delay) {
        // Uses the Bolts background executor. The three-argument constructor lets a caller supply
        // a different executor.
        this(configuration, delay, Task.BACKGROUND_EXECUTOR);
    }

    public MockCardReader(MockConfiguration configuration, MockDelay delay, Executor executor) {
        this.configuration = configuration;
        this.delay = delay;
        this.executor = executor;
    }

    @Override
    public synchronized void abort() {
        // Only a read still in progress is aborted. Clearing reading here makes the pending
        // background run return without reporting a result.
        if (this.reading && this.readListener != null) {
            this.readListener.aborted();
            this.reading = false;
        }
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public boolean isBusy() {
        // Always false, even while a read is pending.
        return false;
    }

    @Override
    public synchronized void readCard(ReadCardParameters parameters, ReadCardListener listener) {
        this.readListener = listener;

        this.reading = true;
        // Returns immediately; the listener is called later from the executor's thread.
        Task.call(this::runReadBehavior, executor);
    }

    private Void runReadBehavior() throws Exception {
        delay.waitDelayLong();

        // A read aborted during the delay reports nothing further; otherwise it is cleared here.
        synchronized (this) {
            if (!this.reading) {
                return null;
            }
            this.reading = false;
        }

        MockConfiguration.ReadCardBehavior behavior = this.configuration.getReadCardBehaviour();
        // Any behavior not listed here produces no callback at all.
        switch (behavior) {
            case CARD_SWIPED:
                this.readListener.success(buildMockCard());
                break;
            case IS_BUSY:
                this.readListener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Mock ReadCardBehaviour.BUSY"));
                break;
            case FAILED:
                this.readListener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Mock ReadCardBehaviour.FAILED"));
                break;
            case ABORTED:
                this.readListener.aborted();
                break;
        }

        return null;
    }

    /**
     * Fixed card data reported for the CARD_SWIPED behavior.
     */
    private CardDetails buildMockCard() {
        DefaultCardDetails mockCard = new DefaultCardDetails();
        mockCard.setCardNumber("9752211275197253");
        mockCard.setTrack2(";9752211275197253=22095210200000511000?1");
        mockCard.setTrack3(";9001=1752000425432802=151091683=97522112=02=000000=955=220930=120904=0752=00?7");
        mockCard.setMaskedCardNumber("975221XXXXXX7253");
        mockCard.setExpiryYear(2020);
        mockCard.setExpiryMonth(9);

        return mockCard;
    }

}
