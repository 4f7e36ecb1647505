// Stand-in for com.samsung.android.knox.restriction.PhoneRestrictionPolicy of the Samsung Knox SDK (not
// served): the SIM PIN lock of the SIM in the device (TelephonyManager state), with Knox's result codes
// (0 success, 2 wrong format, 3 wrong PIN, 4 already locked, 5 lock disabled, 9 SIM not ready).
package com.samsung.android.knox.restriction;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.knox.AdminCheck;

public class PhoneRestrictionPolicy {
    private final Context context;
    /**
     * The PIN lives only in this object; Knox sets the lock on the SIM itself.
     */
    private String pin;

    public PhoneRestrictionPolicy(Context context) {
        this.context = context;
    }

    private boolean simReady() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static boolean validPin(String p) {
        return p != null && p.matches("[0-9]{4,8}");
    }

    public synchronized int enableSimPinLock(String pinCode) {
        AdminCheck.enforce(context);
        if (!simReady()) {
            return 9;
        }
        if (!validPin(pinCode)) {
            return 2;
        }
        if (pin != null) {
            return 4;
        }
        pin = pinCode;
        return 0;
    }

    public synchronized int changeSimPinCode(String currentPinCode, String newPinCode) {
        AdminCheck.enforce(context);
        if (!simReady()) {
            return 9;
        }
        if (pin == null) {
            return 5;
        }
        if (!validPin(currentPinCode) || !validPin(newPinCode)) {
            return 2;
        }
        if (!pin.equals(currentPinCode)) {
            return 3;
        }
        pin = newPinCode;
        return 0;
    }
}
