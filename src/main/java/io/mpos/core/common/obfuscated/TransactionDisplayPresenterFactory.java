/*
 * Dagger factory that builds a new TransactionDisplayPresenter on each get(), taking the display
 * from the injected Provider at that moment. createPresenter is the static path for callers that
 * already hold a display, and fromProvider wraps a Provider.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionDisplayPresenterFactory implements Factory {
    private final Provider<PaymentAccessoryDisplay> dummy;

    public TransactionDisplayPresenterFactory(Provider<PaymentAccessoryDisplay> dummy) {
        this.dummy = dummy;
    }

    public static TransactionDisplayPresenter createPresenter(PaymentAccessoryDisplay display) {
        return new TransactionDisplayPresenter(display);
    }

    public static TransactionDisplayPresenterFactory fromProvider(Provider<PaymentAccessoryDisplay> provider) {
        return new TransactionDisplayPresenterFactory(provider);
    }

    /**
     * Each call asks the provider for a display and creates a separate presenter, so nothing is
     * cached here.
     */
    public TransactionDisplayPresenter providePresenter() {
        return createPresenter(this.dummy.get());
    }

    @Override
    public Object get() {
        return providePresenter();
    }
}
