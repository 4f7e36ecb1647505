package com.velneria.timapi;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a transaction to start: the amount and the merchant options.
 */
public class TransactionRequest {

    private Amount amount;
    /**
     * Starts empty. getMerchantOptions returns this same list, so callers can add options to it
     * directly.
     */
    private List<MerchantOption> merchantOptions = new ArrayList<MerchantOption>();

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public List<MerchantOption> getMerchantOptions() {
        return merchantOptions;
    }

    public void setMerchantOptions(List<MerchantOption> merchantOptions) {
        this.merchantOptions = merchantOptions;
    }
}
