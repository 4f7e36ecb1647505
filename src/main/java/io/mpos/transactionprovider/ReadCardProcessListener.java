package io.mpos.transactionprovider;

/**
 * State changes and the end of a card read process.
 */
public interface ReadCardProcessListener {

    void onStatusChanged(CardProcess cardProcess, CardProcessDetails cardProcessDetails);

    void onCompleted(CardProcess cardProcess, CardProcessDetails cardProcessDetails);
}
