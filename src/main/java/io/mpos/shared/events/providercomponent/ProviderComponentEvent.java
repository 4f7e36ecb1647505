/*
 * Abstract base for provider-component events, dispatching over ProviderComponentListener.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.provider.listener.ProviderComponentListener;

public abstract class ProviderComponentEvent extends ListenerDispatcher<ProviderComponentListener> {
}
