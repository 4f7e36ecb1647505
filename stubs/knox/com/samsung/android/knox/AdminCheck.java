// Part of the Knox SDK stand-in (not an SDK class): the check that Knox makes on every policy call, that the
// calling app is an active device admin (DevicePolicyManager); otherwise the call is refused with a
// SecurityException, as on a device.
package com.samsung.android.knox;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public final class AdminCheck {
    private AdminCheck() {
    }

    public static void enforce(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                if (admin.getPackageName().equals(context.getPackageName())) {
                    return;
                }
            }
        }
        throw new SecurityException("Admin " + context.getPackageName() + " is not an active device admin");
    }
}
