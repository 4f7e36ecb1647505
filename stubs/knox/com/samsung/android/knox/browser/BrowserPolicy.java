// Stand-in for com.samsung.android.knox.browser.BrowserPolicy of the Samsung Knox SDK (not served): keeps the
// browser's autofill setting.
package com.samsung.android.knox.browser;

import android.content.Context;

import com.samsung.android.knox.AdminCheck;

public class BrowserPolicy {
    private final Context context;

    public BrowserPolicy(Context context) {
        this.context = context;
    }

    private boolean autoFill = true;

    public synchronized boolean setAutoFillSetting(boolean enable) {
        AdminCheck.enforce(context);
        autoFill = enable;
        return true;
    }
}
