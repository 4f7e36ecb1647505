package io.mpos.transactionprovider;

/**
 * The details of a card read process.
 */
public interface CardProcessDetails extends ProcessDetails<CardProcessDetailsState, CardProcessDetailsStateDetails> {
}
