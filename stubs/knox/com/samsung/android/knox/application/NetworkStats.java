// Stand-in for com.samsung.android.knox.application.NetworkStats of the Samsung Knox SDK (not served): the
// traffic of one application.
package com.samsung.android.knox.application;

public class NetworkStats {
    public long mobileRxBytes;
}
