/*
 * Delivers events by posting them to the given Handler's looper thread; with a null handler, fire
 * runs the runnable at once on the calling thread.
 */
package io.mpos.android.internal;

import android.os.Handler;

import io.mpos.platform.EventDispatcher;

public class AndroidEventDispatcher implements EventDispatcher {

    private Handler mMainThreadHandler;

    public AndroidEventDispatcher(Handler mainThreadHandler) {
        mMainThreadHandler = mainThreadHandler;
    }

    @Override
    public void fire(Runnable runnable) {
        if (mMainThreadHandler != null) {
            mMainThreadHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

}
