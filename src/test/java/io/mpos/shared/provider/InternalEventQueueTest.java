/*
 * Refunds with three statuses are passed through the queue's onRefundTransactionSuccess to one
 * listener that records a word per callback, then the listener is removed and one more refund is
 * passed in. Runnable::run as the executor runs each dispatch on the calling thread, so the list
 * is complete when the assertion runs, with no waiting.
 */
package io.mpos.shared.provider;

import static org.junit.Assert.assertEquals;

import io.mpos.errors.MposError;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.shared.provider.listener.InternalEventQueue;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A refund answered by the server reaches the refund listeners as approved, declined or failed
 * according to the refund's status, and a removed listener hears nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalEventQueueTest {

    @Test
    public void refundResultFollowsTheRefundStatus() {
        InternalEventQueue queue = new InternalEventQueue(Runnable::run);
        List<String> heard = new ArrayList<>();
        RefundTransactionListener listener = new RefundTransactionListener() {
            @Override
            public void onRefundTransactionApproved(Transaction transaction) {
                heard.add("approved");
            }

            @Override
            public void onRefundTransactionDeclined(Transaction transaction) {
                heard.add("declined");
            }

            @Override
            public void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction) {
                heard.add("failed");
            }
        };
        queue.addTransactionRefundListener(listener);

        // The first argument is null in every call; only the status of the refund transaction
        // changes.
        queue.onRefundTransactionSuccess(null, refund(TransactionStatus.APPROVED));
        queue.onRefundTransactionSuccess(null, refund(TransactionStatus.DECLINED));
        // An ERROR status is expected to reach onRefundTransactionFailure, even though it arrives
        // through the success entry point.
        queue.onRefundTransactionSuccess(null, refund(TransactionStatus.ERROR));
        queue.removeTransactionRefundListener(listener);
        // After removal this approved refund must add nothing, so the list keeps exactly three
        // entries.
        queue.onRefundTransactionSuccess(null, refund(TransactionStatus.APPROVED));

        assertEquals(List.of("approved", "declined", "failed"), heard);
    }

    private static Transaction refund(TransactionStatus status) {
        // Amount, currency and type are the same for every refund, so only the status can steer
        // the dispatch.
        DefaultTransaction transaction = new DefaultTransaction(BigDecimal.TEN, Currency.EUR, TransactionType.REFUND);
        transaction.setStatus(status);
        return transaction;
    }
}
