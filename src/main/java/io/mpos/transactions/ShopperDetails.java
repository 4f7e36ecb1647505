package io.mpos.transactions;

/**
 * What is known about the shopper of a transaction (DefaultShopperDetails holds it).
 */
public interface ShopperDetails {
}
