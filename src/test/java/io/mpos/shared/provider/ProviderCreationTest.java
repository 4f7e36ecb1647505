/*
 * Transaction providers are created through Mpos.createTransactionProvider in MOCK and TEST mode,
 * and a lookup is run against a MOCK provider. setUp replaces the JVM-wide default ProxySelector
 * and registers a content provider before each test, and tearDown puts the old selector back. The
 * lookup test polls two atomic references while idling Robolectric's main looper, and stops on the
 * first callback or after 10 seconds.
 */
package io.mpos.shared.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.mpos.CoreInitProvider;
import io.mpos.Mpos;
import io.mpos.errors.MposError;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Creating the transaction provider (ppInit); and the lookup in MOCK mode through the provider's
 * event queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderCreationTest {

    private static final String MERCHANT_ID = "0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d";
    private static final String MERCHANT_SECRET = "Secret0123";

    /**
     * The default ProxySelector is shared by the whole JVM, so it is kept here to be restored
     * after each test.
     */
    private ProxySelector previousProxySelector;

    /**
     * TEST mode syncs feature toggles in the background; every HTTP connection is sent to a closed
     * loopback port, so nothing leaves the machine.
     */
    @Before
    public void setUp() {
        previousProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its scheme or host, gets this one proxy.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // Creates CoreInitProvider under the given authority and calls its onCreate, as Android
        // would at app start; this runs before each test body.
        Robolectric.setupContentProvider(CoreInitProvider.class, "at.torvivan.fahrerapp.mposinitprovider");
    }

    @After
    public void tearDown() {
        // @After also runs after a failed test, so the real selector always comes back.
        ProxySelector.setDefault(previousProxySelector);
    }

    @Test
    public void createsDefaultProviderInMockAndTestMode() {
        Context context = RuntimeEnvironment.getApplication();

        // Both providers use the same context and credentials; only the mode differs.
        TransactionProvider mock = Mpos.createTransactionProvider(context, ProviderMode.MOCK, MERCHANT_ID, MERCHANT_SECRET);
        TransactionProvider test = Mpos.createTransactionProvider(context, ProviderMode.TEST, MERCHANT_ID, MERCHANT_SECRET);

        assertTrue(mock instanceof DefaultTransactionProvider);
        assertTrue(test instanceof DefaultTransactionProvider);
    }

    @Test
    public void mockLookupAnswersWithTheTransactionAskedFor() throws InterruptedException {
        TransactionProvider provider = Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(), ProviderMode.MOCK, MERCHANT_ID, MERCHANT_SECRET);
        AtomicReference<Transaction> found = new AtomicReference<>();
        AtomicReference<MposError> error = new AtomicReference<>();

        // The callback gets either a transaction or an error, and either one ends the wait below.
        provider.getTransactionModule().lookupTransaction("tx-4711", (identifier, transaction, mposError) -> {
            found.set(transaction);
            error.set(mposError);
        });

        // The mock answers on a background thread after its short delay; the result is delivered
        // on the main looper.
        long end = System.currentTimeMillis() + 10000;
        // If 10 seconds pass with no callback, both references stay null and the assertions below
        // fail.
        while (found.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Runs the tasks posted to the main looper, where the result is delivered; sleeping
            // alone would not run them under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(error.get());
        assertEquals("tx-4711", found.get().getIdentifier());
    }
}
