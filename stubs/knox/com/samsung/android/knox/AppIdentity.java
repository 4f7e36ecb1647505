// Stand-in for com.samsung.android.knox.AppIdentity of the Samsung Knox SDK (not served): a package name with
// an optional signature.
package com.samsung.android.knox;

public class AppIdentity {
    private final String packageName;
    private final String signature;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    public String getPackageName() {
        return packageName;
    }
}
