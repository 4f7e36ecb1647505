/*
 * Turns a broadcast carrying an integer provisioning status into an enum constant and passes it to
 * a statically registered Client. setClient must be called before a broadcast arrives, or
 * onReceive drops it, and the static field means every receiver instance shares one client.
 */
package pl.jaldevan.app2app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProvisionStatusBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = ProvisionStatusBroadcastReceiver.class.getSimpleName();

    private static Client client;

    public enum PROVISION_STATUS {
        LOGIN_REQUIRED(-1),
        BOARDING_COMPLETED(0),
        WAITING_FOR_BOARDING(1),
        BOARDING_IN_PROGRESS(2),
        WAITING_FOR_CAP_REGISTRATION(3);

        private final int value;

        PROVISION_STATUS(int i) {
            value = i;
        }

        /**
         * Maps codes 0 to 3 to their constants; any other code gives LOGIN_REQUIRED, e.g. 7, or
         * the -1 used when the extra is absent.
         */
        static PROVISION_STATUS valueOf(int provisionStatus) {
            switch (provisionStatus) {
                case 0:
                    return BOARDING_COMPLETED;
                case 1:
                    return WAITING_FOR_BOARDING;
                case 2:
                    return BOARDING_IN_PROGRESS;
                case 3:
                    return WAITING_FOR_CAP_REGISTRATION;
                default:
                    return LOGIN_REQUIRED;

            }

        }
    }

    public static void setClient(Client client) {
        ProvisionStatusBroadcastReceiver.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int serviceProvisionStatus = intent.getIntExtra("PROVISION_STATUS", -1);

        if (client != null) {
            client.onProvisionStatusCheckResponse(PROVISION_STATUS.valueOf(serviceProvisionStatus));
        }
    }
}
