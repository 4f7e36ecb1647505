/*
 * Hands a Runnable to the platform to run; how and where it runs is left to the implementation.
 */
package io.mpos.platform;

public interface EventDispatcher {
    void fire(Runnable runnable);
}
