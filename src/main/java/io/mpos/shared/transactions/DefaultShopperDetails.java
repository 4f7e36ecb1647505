package io.mpos.shared.transactions;

import io.mpos.transactions.ShopperDetails;

/**
 * What is known about the shopper. The public interface exposes no values yet, so there is
 * nothing to take over in a merge.
 */
public class DefaultShopperDetails implements ShopperDetails {

    /**
     * Does nothing, so any argument, even null, leaves this instance as it is.
     */
    public void mergeWithShopperDetails(ShopperDetails shopperDetails) {
    }
}
