/*
 * Exposes one process-wide Otto bus through a static accessor. ThreadEnforcer.ANY lets events be
 * posted and handlers be registered from any thread. The bus subclass wraps unregister so that a
 * failing unregistration is only logged.
 */
package io.mpos.shared.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.mpos.logger.Log;

public final class BusProvider {

    private static final String TAG = BusProvider.class.getSimpleName();
    public static Bus BUS = new LoggingBus(ThreadEnforcer.ANY, "InternalBus");

    private BusProvider() {
        // No instances.
    }

    public static Bus getInstance() {
        return BUS;
    }

    public void post(Object object) {
        BUS.post(object);
    }

    public static class LoggingBus extends Bus {

        public LoggingBus(ThreadEnforcer enforcer, String identifier) {
            super(enforcer, identifier);
        }

        @Override
        public void post(Object event) {
            String message = "post: " + event.getClass();
            super.post(event);
        }

        @Override
        public void register(Object object) {
            String message = "register: " + object.getClass();
            super.register(object);
        }

        @Override
        public void unregister(Object object) {
            String message = "unregister: " + object.getClass();

            // Otto throws when asked to unregister an object that is not registered. Catching here
            // makes a repeated or unmatched unregister a logged no-op instead of a crash.
            try {
                super.unregister(object);
            } catch (Exception e) {
               Log.e(TAG, "exception thrown=", e);
            }
        }
    }
}
