// Stand-in for com.samsung.android.knox.devicesecurity.PasswordPolicy of the Samsung Knox SDK (not served).
// Like every policy of this stand-in it refuses callers that are not an active device admin. reboot() only records
// the request: it never restarts anything.
package com.samsung.android.knox.devicesecurity;

import android.content.Context;

import com.samsung.android.knox.AdminCheck;

import java.util.ArrayList;
import java.util.List;

public class PasswordPolicy {
    private final Context context;
    private final List<String> forbiddenStrings = new ArrayList<>();
    private final List<String> rebootRequests = new ArrayList<>();

    public PasswordPolicy(Context context) {
        this.context = context;
    }

    public synchronized void reboot(String reason) {
        AdminCheck.enforce(context);
        rebootRequests.add(reason);
    }

    public synchronized boolean setForbiddenStrings(List<String> forbiddenStrings) {
        AdminCheck.enforce(context);
        this.forbiddenStrings.clear();
        if (forbiddenStrings != null) {
            this.forbiddenStrings.addAll(forbiddenStrings);
        }
        return true;
    }
}
