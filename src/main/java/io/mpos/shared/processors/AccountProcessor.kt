/*
 * Forwards account login and password-reset requests to a delegate picked once at construction
 * from the provider mode. Dagger injects the provider factory, and the caller passes the mode
 * through the assisted factory. Results reach callers only through the listeners the delegate
 * invokes.
 */
package io.mpos.shared.processors

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import io.mpos.core.common.obfuscated.MockAccountProcessor
import io.mpos.core.common.obfuscated.ProviderFactory
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.listener.AccountProcessorLoginListener
import io.mpos.shared.processors.listener.AccountProcessorPasswordResetRequestListener

class AccountProcessor @AssistedInject constructor(
    @Assisted providerMode: ProviderMode,
    payworksAccountProcessorFactory: ProviderFactory,
) : AbstractAccountProcessor {

    /**
     * Chosen once and never replaced, so an instance stays bound to the mode it was built with;
     * another mode needs a new instance.
     */
    private val delegate: AbstractAccountProcessor = when (providerMode) {
        ProviderMode.MOCK -> MockAccountProcessor()
        else -> payworksAccountProcessorFactory.create(providerMode)
    }

    override fun login(
        applicationIdentifier: String,
        username: String,
        password: String,
        loginListener: AccountProcessorLoginListener,
    ) {
        delegate.login(applicationIdentifier, username, password, loginListener)
    }

    override fun requestPasswordReset(
        applicationIdentifier: String,
        username: String,
        resetPasswordListener: AccountProcessorPasswordResetRequestListener,
    ) {
        delegate.requestPasswordReset(applicationIdentifier, username, resetPasswordListener)
    }

}
