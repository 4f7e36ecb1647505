/*
 * Abstract callback that delivers one notification to a listener of type T.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.listener.MposListener;

public abstract class ListenerDispatcher<T extends MposListener> {

    public abstract void dispatch(T listener);

}
