/*
 * Runs event callbacks either by posting them to an Android Handler or by handing them to an
 * executor.
 */
package io.mpos.android.core.obfuscated;

import android.os.Handler;

import io.mpos.platform.EventDispatcher;

import java.util.concurrent.ExecutorService;

public class HandlerEventDispatcher implements EventDispatcher {

    public Handler handler;
    public ExecutorService executor;

    public HandlerEventDispatcher(Handler handler, ExecutorService executor) {
        this.handler = handler;
        this.executor = executor;
    }

    @Override
    public void fire(Runnable eventFiringRunnable) {
        // The handler takes precedence. The executor is used only when no handler is set, so it
        // must be non-null in that case.
        if (handler != null) {
            handler.post(eventFiringRunnable);
        }
        else {
            executor.execute(eventFiringRunnable);
        }
    }

}
