/*
 * Drives the SDK's transaction provider in TEST mode against a local PaymentServer, on one
 * approved card payment of 23.40 EUR that setUp books for a single merchant. Each test looks that
 * payment up, e-mails its customer receipt, refunds it or provokes an error, then checks both what
 * the callback delivered and what the server recorded. Requests reach the server because the
 * swapped-in HTTP module rewrites every URL to 127.0.0.1. A JVM-wide ProxySelector sends every
 * other host through a proxy on 127.0.0.1. Callback results land in AtomicReferences, and await
 * polls them while running the main looper.
 */
package io.mpos.shared.processors.payworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.mpos.CoreInitProvider;
import io.mpos.SdkComponentBuilderKt;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.DccInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.MposHelper;
import io.mpos.shared.helper.SdkBuildType;
import io.mpos.shared.provider.di.component.SdkComponent;
import io.mpos.shared.provider.di.component.SdkComponentKt;
import io.mpos.shared.provider.di.module.HttpServiceWrapperModule;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.Receipt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import paymentserver.PaymentServer;

/**
 * Refund, lookup and receipts (by e-mail, printed) in TEST mode, through the
 * SDK's transaction provider, against the payment server stand-in. The SDK reaches the stand-in
 * through its HTTP module's interceptor seam, which sends every request to 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentServerJobsTest {

    /**
     * The same identifier and secret register the merchant on the server and configure the SDK, so
     * the two must stay equal or the SDK's requests will not match the booked merchant.
     */
    private static final String MERCHANT_ID = "7c1e2a90-5b3d-4f6e-9a8b-0c1d2e3f4a5b";
    private static final String MERCHANT_SECRET = "Secret4711";

    /**
     * JUnit creates a new test instance per test method, so each test gets its own server,
     * merchant and payment.
     */
    private final PaymentServer server = new PaymentServer();
    /**
     * ProxySelector.setDefault is JVM-wide, so the previous selector is kept here and put back in
     * tearDown; otherwise later tests would inherit the loopback-only routing.
     */
    private ProxySelector previousProxySelector;
    private TransactionProvider provider;
    /**
     * Identifier returned by bookCardPayment, used as the transaction reference for the lookup,
     * the receipt e-mail and the refund.
     */
    private String paymentId;

    /** Points the SDK's HTTP client at the stand-in listening on 127.0.0.1 at the given port. */
    public static class StandInHttpModule extends HttpServiceWrapperModule {
        /**
         * Port of the already started server, passed in by setUp through server.getPort().
         */
        private final int port;

        public StandInHttpModule(int port) {
            this.port = port;
        }

        @Override
        public List<Interceptor> interceptors() {
            return Collections.singletonList(chain -> {
                HttpUrl url = chain.request().url().newBuilder()
                        .scheme("http").host("127.0.0.1").port(port).build();
                return chain.proceed(chain.request().newBuilder().url(url).build());
            });
        }
    }

    /** Nothing leaves the machine: any connection but to 127.0.0.1 goes to a closed loopback port. */
    public static ProxySelector loopbackOnly(final int port) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost())) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            // Failed connections are not recorded or retried here; the caller sees the IOException
            // from its own connection attempt.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        };
    }

    @Before
    public void setUp() throws IOException {
        // Saved before replacing it, so tearDown can restore it.
        previousProxySelector = ProxySelector.getDefault();
        ProxySelector.setDefault(loopbackOnly(9));
        // The server must be listening before getPort is read for the HTTP module below.
        server.start();
        // The merchant must exist before bookCardPayment, which books the payment under this
        // merchant id. The name given here is what the lookup test later expects as the first
        // merchant detail on the receipt.
        server.addMerchant(MERCHANT_ID, MERCHANT_SECRET, "Taxi 40100", "Ring 1", "1010", "Wien");
        paymentId = server.bookCardPayment(MERCHANT_ID, new BigDecimal("23.40"), "EUR", "Fahrt 815", "VISA", "************0119");

        // Creates and initialises CoreInitProvider as app start would, before the component
        // builder below uses the application.
        Robolectric.setupContentProvider(CoreInitProvider.class);
        SdkComponent component = SdkComponentBuilderKt.createAndroidSdkComponentBuilder(RuntimeEnvironment.getApplication())
                .httpServiceWrapperModule(new StandInHttpModule(server.getPort()))
                .sdkBuildType(new SdkBuildType(false))
                .build();
        // Stores the credentials in the component before the provider is built from it.
        SdkComponentKt.saveMerchant(component, MERCHANT_ID, MERCHANT_SECRET);
        // All TransactionAction values are allowed, so refund, lookup and receipt calls are not
        // refused by the provider options.
        provider = component.defaultProviderComponentBuilder()
                .providerOptions(MposHelper.getProviderOptionsFactory().createProviderOptions(ProviderMode.TEST, MERCHANT_ID,
                        MERCHANT_SECRET, EnumSet.allOf(TransactionAction.class)))
                .build()
                .createDefaultTransactionProvider();
    }

    @After
    public void tearDown() {
        // Stopping the server first and then restoring the selector undoes setUp in reverse order.
        server.stop();
        ProxySelector.setDefault(previousProxySelector);
    }

    /**
     * Returns as soon as any one of the given references is non-null, not when all are. Callers
     * that pass two references set both in the same callback, so either one is enough.
     */
    private static void await(AtomicReference<?>... results) throws InterruptedException {
        // Gives up after 10000 ms without failing; the test's own assertions then meet null
        // values.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean done = false;
            for (AtomicReference<?> result : results) {
                done |= result.get() != null;
            }
            if (done) {
                return;
            }
            // Each round sleeps 20 ms and then idles the main looper. Under Robolectric, callbacks
            // posted to the main thread run only when the test thread idles it, so without this
            // the references would never be filled.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void lookupBringsTheTransactionWithItsPrintableReceipts() throws InterruptedException {
        AtomicReference<Transaction> found = new AtomicReference<>();
        AtomicReference<MposError> error = new AtomicReference<>();

        provider.getTransactionModule().lookupTransaction(paymentId, (identifier, transaction, mposError) -> {
            found.set(transaction);
            error.set(mposError);
        });
        await(found, error);

        assertNull(error.get());
        Transaction transaction = found.get();
        assertEquals(TransactionStatus.APPROVED, transaction.getStatus());
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, and
        // 23.40 and 23.4 would differ.
        assertEquals(0, new BigDecimal("23.40").compareTo(transaction.getAmount()));
        assertEquals("************0119", transaction.getPaymentDetails().getMaskedAccountNumber());
        Receipt merchantReceipt = transaction.getMerchantReceipt();
        assertEquals(paymentId, merchantReceipt.getIdentifier().getValue());
        assertEquals("Fahrt 815", merchantReceipt.getSubject().getValue());
        // Index 0 of the merchant details must hold the name registered by addMerchant in setUp.
        assertEquals("Taxi 40100", merchantReceipt.getMerchantDetails().get(0).getValue());
        // Only checks that the formatted amount text contains 23, without fixing the exact format.
        assertTrue(merchantReceipt.getAmountAndCurrency().getValue().contains("23"));
        assertNotNull(transaction.getCustomerReceipt().getReceiptType().getValue());
    }

    @Test
    public void customerReceiptIsEmailed() throws InterruptedException {
        AtomicReference<String> sent = new AtomicReference<>();
        AtomicReference<MposError> error = new AtomicReference<>();

        provider.getTransactionModule().sendCustomerReceiptForTransaction(paymentId, "fahrgast@example.org", (identifier, mposError) -> {
            sent.set(identifier);
            error.set(mposError);
        });
        await(sent, error);

        assertNull(error.get());
        assertEquals(paymentId, sent.get());
        // The server logs each receipt it sends, so exactly one entry proves a single mail was
        // sent, to the right address, for the booked payment.
        assertEquals(1, server.getSentReceipts().size());
        assertEquals("fahrgast@example.org", server.getSentReceipts().get(0).emailAddress);
        assertEquals(paymentId, server.getSentReceipts().get(0).transactionIdentifier);
    }

    /** An unknown transaction and a refused e-mail address come back as the server's errors. */
    @Test
    public void serverRefusalsReachTheCallerAsErrors() throws InterruptedException {
        AtomicReference<Transaction> found = new AtomicReference<>();
        AtomicReference<MposError> lookupError = new AtomicReference<>();
        // A reference the server never booked must come back as TRANSACTION_REFERENCE_NOT_FOUND
        // rather than as a null transaction.
        provider.getTransactionModule().lookupTransaction("no-such-transaction", (identifier, transaction, mposError) -> {
            found.set(transaction);
            lookupError.set(mposError);
        });
        await(found, lookupError);
        assertEquals(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND, lookupError.get().getErrorType());

        AtomicReference<MposError> mailError = new AtomicReference<>();
        // Only the error is captured, so await waits on that single reference.
        provider.getTransactionModule().sendCustomerReceiptForTransaction(paymentId, "not-an-address", (identifier, mposError) -> mailError.set(mposError));
        await(mailError);
        assertEquals(ErrorType.PARAMETER_INVALID, mailError.get().getErrorType());
        // The refused address must not leave a record in the server's sent-receipt log.
        assertTrue(server.getSentReceipts().isEmpty());
    }

    /** A trust store that cannot be read fails the requests, not the building of the SDK. */
    @Test
    public void unreadableTrustStoreFailsRequestsAsPinningFailure() throws Exception {
        // The temp file is created empty, so it is not a readable key store.
        File trustStore = File.createTempFile("truststore", ".jks");
        // setProperty returns the old value, or null if none was set; the provider below is built
        // only after the property points at the empty file.
        String previous = System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        try {
            TransactionProvider failing = SdkComponentBuilderKt.createAndroidSdkComponentBuilder(RuntimeEnvironment.getApplication())
                    .httpServiceWrapperModule(new StandInHttpModule(server.getPort()))
                    .sdkBuildType(new SdkBuildType(false))
                    .build()
                    .defaultProviderComponentBuilder()
                    .providerOptions(MposHelper.getProviderOptionsFactory().createProviderOptions(ProviderMode.TEST, MERCHANT_ID,
                            MERCHANT_SECRET, EnumSet.allOf(TransactionAction.class)))
                    .build()
                    .createDefaultTransactionProvider();
            AtomicReference<MposError> error = new AtomicReference<>();
            failing.getTransactionModule().lookupTransaction(paymentId, (identifier, transaction, mposError) -> error.set(mposError));
            await(error);
            assertEquals(ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED, error.get().getErrorType());
        } finally {
            // System.setProperty throws on a null value, so a property that was unset before is
            // cleared rather than set back.
            if (previous == null) {
                System.clearProperty("javax.net.ssl.trustStore");
            } else {
                System.setProperty("javax.net.ssl.trustStore", previous);
            }
            trustStore.delete();
        }
    }

    @Test
    public void refundByReferenceRefundsThePayment() throws InterruptedException {
        AtomicReference<Transaction> completed = new AtomicReference<>();
        // Refund by reference to the booked payment, with no amount given; the assertions then
        // expect the full 23.40 EUR to be refunded.
        TransactionParameters parameters = new TransactionParameters.Builder().refund(paymentId).build();
        AccessoryParameters accessoryParameters = new AccessoryParameters.Builder(AccessoryFamily.MIURA_MPI).bluetooth().build();

        // Only onCompleted stores a result; the other callbacks answer no prompt, so a flow that
        // stopped for signature, verification or a selection would leave await to time out.
        provider.startTransaction(parameters, accessoryParameters, new TransactionProcessWithRegistrationListener() {
            @Override
            public void onCompleted(TransactionProcess process, Transaction transaction, TransactionProcessDetails details) {
                completed.set(transaction);
            }

            @Override
            public void onRegistered(TransactionProcess process, Transaction transaction) {
            }

            @Override
            public void onStatusChanged(TransactionProcess process, Transaction transaction, TransactionProcessDetails details) {
            }

            @Override
            public void onCustomerSignatureRequired(TransactionProcess process, Transaction transaction) {
            }

            @Override
            public void onCustomerVerificationRequired(TransactionProcess process, Transaction transaction) {
            }

            @Override
            public void onApplicationSelectionRequired(TransactionProcess process, Transaction transaction, List<ApplicationInformation> applications) {
            }

            @Override
            public void onDccSelectionRequired(TransactionProcess process, Transaction transaction, DccInformation dccInformation) {
            }

            @Override
            public void onCheckingSavingsSelectionRequired(TransactionProcess process, Transaction transaction) {
            }
        });
        await(completed);

        // The process completes with the refunded payment, which lists its refund.
        Transaction refunded = completed.get();
        assertEquals(paymentId, refunded.getIdentifier());
        // A refund of the whole 23.40 EUR must mark the original payment as REFUNDED, and its
        // first refund transaction must be the new one.
        assertEquals(RefundDetailsStatus.REFUNDED, refunded.getRefundDetails().getStatus());
        RefundTransaction refund = refunded.getRefundDetails().getRefundTransactions().get(0);
        assertEquals(TransactionStatus.APPROVED, refund.getStatus());
        assertEquals(0, new BigDecimal("23.40").compareTo(refund.getAmount()));
        // getTransaction returns the server's JSON record; the refund must be stored with type
        // REFUND and point back to the original payment's identifier.
        assertEquals("REFUND", server.getTransaction(refund.getIdentifier()).get("type").asText());
        assertEquals(paymentId, server.getTransaction(refund.getIdentifier()).get("referencedTransactionIdentifier").asText());
    }
}
