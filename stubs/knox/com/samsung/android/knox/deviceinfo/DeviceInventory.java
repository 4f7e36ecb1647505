// Stand-in for com.samsung.android.knox.deviceinfo.DeviceInventory of the Samsung Knox SDK (not served): reads
// the current SIM's serial number from the TelephonyManager.
package com.samsung.android.knox.deviceinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.knox.AdminCheck;

public class DeviceInventory {
    private final Context context;

    public DeviceInventory(Context context) {
        this.context = context;
    }

    public SimChangeInfo getLastSimChangeInfo() {
        AdminCheck.enforce(context);
        SimChangeInfo info = new SimChangeInfo();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            info.currentSimInfo.serialNumber = tm.getSimSerialNumber();
        }
        return info;
    }
}
