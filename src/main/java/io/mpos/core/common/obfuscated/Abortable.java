/*
 * Contract for processes that report whether they can be aborted and accept abort requests.
 */
package io.mpos.core.common.obfuscated;

public interface Abortable {
    boolean requestAbort();

    boolean canBeAborted();
}
