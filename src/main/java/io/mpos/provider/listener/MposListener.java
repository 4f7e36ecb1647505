package io.mpos.provider.listener;

/**
 * A listener that the provider's internal event queue dispatches to (ListenerDispatcher).
 */
public interface MposListener {
}
