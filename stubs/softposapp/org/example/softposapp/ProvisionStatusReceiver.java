/*
 * Stand-in for the SoftPOS app's receiver of
 * pl.jaldevan.nexo.action.APP_2_APP_PROVISION_STATUS_REQUEST (see SoftPosApp): it answers with the
 * broadcast ..._PROVISION_STATUS_RESPONSE carrying the app's PROVISION_STATUS.
 */
package org.example.softposapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProvisionStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(SoftPosApp.provisionStatusAnswer());
    }
}
