// Stand-in for com.samsung.android.knox.net.apn.ApnSettingsPolicy of the Samsung Knox SDK (not served): the
// device's APN table and its preferred APN, kept in memory. Callers get copies, as from the real service.
package com.samsung.android.knox.net.apn;

import android.content.Context;

import com.samsung.android.knox.AdminCheck;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApnSettingsPolicy {
    private final Context context;

    public ApnSettingsPolicy(Context context) {
        this.context = context;
    }

    private final Map<Long, ApnSettings> apns = new LinkedHashMap<>();
    private long nextId = 1;
    private long preferredId = -1;

    /**
     * Ids come from an in-memory counter starting at 1, not from the system's APN table, and
     * nothing is written there.
     */
    public synchronized long createApnSettings(ApnSettings settings) {
        AdminCheck.enforce(context);
        if (settings == null || settings.apn == null || settings.apn.isEmpty()
                || settings.name == null || settings.name.isEmpty()) {
            return -1;
        }
        ApnSettings stored = settings.copy();
        stored.id = nextId++;
        apns.put(stored.id, stored);
        return stored.id;
    }

    public synchronized List<ApnSettings> getApnList() {
        AdminCheck.enforce(context);
        List<ApnSettings> list = new ArrayList<>();
        for (ApnSettings s : apns.values()) {
            list.add(s.copy());
        }
        return list;
    }

    public synchronized ApnSettings getApnSettings(long apnId) {
        AdminCheck.enforce(context);
        ApnSettings s = apns.get(apnId);
        return s == null ? null : s.copy();
    }

    public synchronized boolean updateApnSettings(ApnSettings settings) {
        AdminCheck.enforce(context);
        if (settings == null || !apns.containsKey(settings.id)) {
            return false;
        }
        apns.put(settings.id, settings.copy());
        return true;
    }

    /**
     * Changes nothing on the device; only later getPreferredApnSettings calls see the choice.
     */
    public synchronized boolean setPreferredApn(long apnId) {
        AdminCheck.enforce(context);
        if (!apns.containsKey(apnId)) {
            return false;
        }
        preferredId = apnId;
        return true;
    }

    public synchronized ApnSettings getPreferredApnSettings() {
        AdminCheck.enforce(context);
        return getApnSettings(preferredId);
    }
}
