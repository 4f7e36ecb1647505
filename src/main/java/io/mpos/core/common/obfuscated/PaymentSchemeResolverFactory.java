/*
 * Dagger factory that builds a new PaymentSchemeResolver on every get, reached through a single
 * factory instance.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

public final class PaymentSchemeResolverFactory implements Factory<PaymentSchemeResolver> {

    @Override
    public PaymentSchemeResolver get() {
        return newResolver();
    }

    public static PaymentSchemeResolverFactory getInstance() {
        return PaymentSchemeResolverFactory.InstanceHolder.INSTANCE;
    }

    /**
     * INSTANCE is built once, when the first getInstance call loads this holder class.
     */
    private static final class InstanceHolder {
        static final PaymentSchemeResolverFactory INSTANCE = new PaymentSchemeResolverFactory();
    }

    public static PaymentSchemeResolver newResolver() {
        return new PaymentSchemeResolver();
    }

}
