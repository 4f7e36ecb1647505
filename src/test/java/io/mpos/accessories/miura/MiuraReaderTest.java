/*
 * Two tests connect a payment accessory and read one card through it: a bluetooth reader accessory
 * built on ExternalCommunicationModule, and the mock accessory built on the mock configuration and
 * communication module. Both tests use the same two helpers, so connect must come before readCard.
 * Each helper blocks the test thread on a CountDownLatch for at most 10 seconds and fails the test
 * if no callback arrives. Result records the error from a failed connect, and readCard records
 * whichever of its three callbacks fires.
 */
package io.mpos.accessories.miura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.android.shared.AndroidAssetsLoader;
import io.mpos.comlinks.bluetooth.ExternalCommunicationModule;
import io.mpos.errors.MposError;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.DefaultMockDelay;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.mock.MockCommunicationModule;
import io.mpos.shared.mock.MockPaymentAccessory;
import io.mpos.transactions.CardDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reading a card on the accessory layer: connecting runs the reader set-up chain to its end, and
 * a swiped card comes back with its tracks, against the Miura reader stand-in and the SDK's mock
 * accessory.
 */
@RunWith(RobolectricTestRunner.class)
public class MiuraReaderTest {

    /**
     * The read is expected to return both tracks unchanged, so these constants serve both to
     * present the card and to check the result.
     */
    private static final String TRACK1 = "%B4761739001010119^DOE/JOHN^25122011758928889000000?";
    private static final String TRACK2 = "4761739001010119=25122011758928889";

    @Test
    public void miuraReaderSetsUpAndReadsSwipedCard() throws Exception {
        // The provider's platform toolkit registers the SDK assets (the reader's prompts).
        AssetsHandler.init(new AndroidAssetsLoader(RuntimeEnvironment.getApplication()));
        AccessoryParameters parameters = new AccessoryParameters.Builder(AccessoryFamily.MIURA_MPI).bluetooth().build();
        ExternalCommunicationModule reader = new ExternalCommunicationModule(RuntimeEnvironment.getApplication(), parameters);
        MiuraPaymentAccessory accessory = new MiuraPaymentAccessory(reader);
        // This is set before connect, and the check right after connect expects this text as the
        // reader's first displayed line.
        accessory.setIdleScreenText(new String[]{"Welcome"});

        // null means onSuccess ran, because only onFailure stores an error; a timeout fails inside
        // connect instead of returning.
        assertNull(connect(accessory));
        // Filled in by the set-up chain from the reader's reset and device information replies.
        assertEquals("100200300", accessory.getAccessoryDetails().getSerialNumber());
        assertEquals(AccessoryType.MIURA_M010, accessory.getType());
        assertEquals(85, accessory.getBatteryLevel());
        assertEquals("Welcome", reader.getDisplayedLines().get(0));

        // The card is presented before readCard is called, because readCard blocks until the read
        // ends; the null third argument matches the null track 3 checked below.
        ExternalCommunicationModule.presentCard(TRACK1, TRACK2, null);
        CardDetails card = readCard(accessory);
        assertEquals(TRACK1, card.getTrack1());
        assertEquals(TRACK2, card.getTrack2());
        assertNull(card.getTrack3());
        // The disconnect callback is not awaited; the new Result only takes the callback.
        accessory.disconnect(new Result());
    }

    @Test
    public void mockAccessoryReadsCard() throws Exception {
        DefaultMockConfiguration configuration = new DefaultMockConfiguration();
        // All eight delay values are zero, which keeps the mock's waits well inside the helpers'
        // 10 second limit.
        DelayConfig delays = new DelayConfig(0, 0, 0, 0, 0, 0, 0, 0);
        DefaultMockDelay delay = new DefaultMockDelay(delays, new Breakpoints());
        AccessoryParameters parameters = new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build();
        // The same configuration and delay objects go to both the accessory and its communication
        // module, so both read one setting.
        MockPaymentAccessory accessory = new MockPaymentAccessory(configuration, new MockCommunicationModule(configuration, parameters, delay), delay, delays);

        assertNull(connect(accessory));
        CardDetails card = readCard(accessory);
        // No card is presented here, so the test only checks that track 2 is present, not its
        // value.
        assertNotNull(card.getTrack2());
    }

    /**
     * Returns the error stored by the listener, or null after onSuccess.
     */
    private static MposError connect(AbstractPaymentAccessory accessory) throws InterruptedException {
        Result result = new Result();
        accessory.connect(result);
        // Failing on timeout matters here, because returning null after a timeout would look like
        // a successful connect.
        assertTrue("connect did not finish", result.done.await(10, TimeUnit.SECONDS));
        return result.error.get();
    }

    private static CardDetails readCard(AbstractPaymentAccessory accessory) throws InterruptedException {
        CardComponent cardComponent = (CardComponent) accessory.getAccessoryComponent(AccessoryComponentType.CARD);
        CountDownLatch done = new CountDownLatch(1);
        // Holds a CardDetails, an MposError or the string "aborted", so one latch covers all three
        // ways a read can end.
        AtomicReference<Object> outcome = new AtomicReference<>();
        cardComponent.readCard(new ReadCardParameters.Builder().showIdleScreen(false).build(), new ReadCardListener() {
            @Override
            public void success(CardDetails cardDetails) {
                outcome.set(cardDetails);
                done.countDown();
            }

            @Override
            public void failure(MposError error) {
                outcome.set(error);
                done.countDown();
            }

            @Override
            public void aborted() {
                outcome.set("aborted");
                done.countDown();
            }
        });
        assertTrue("read card did not finish", done.await(10, TimeUnit.SECONDS));
        // When the read did not give card details, the message names the error or the aborted
        // marker.
        assertTrue("read card ended with " + outcome.get(), outcome.get() instanceof CardDetails);
        return (CardDetails) outcome.get();
    }

    /**
     * Listener used for both connect and disconnect. Either callback releases the latch, and error
     * stays null unless onFailure ran, which is how connect tells success from failure.
     */
    private static final class Result implements SuccessFailureListener {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<MposError> error = new AtomicReference<>();

        @Override
        public void onSuccess(Object result) {
            done.countDown();
        }

        @Override
        public void onFailure(MposError mposError) {
            error.set(mposError);
            done.countDown();
        }
    }
}
