/*
 * Abstract base for accessory-component events, dispatching over AccessoryComponentListener.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.provider.listener.AccessoryComponentListener;

public abstract class AccessoryComponentEvent extends ListenerDispatcher<AccessoryComponentListener> {
}
