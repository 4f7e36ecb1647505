// Stand-in for the myPOS Glass SDK (com.mypos.glasssdk), which no registry serves: the listener that
// MyPOSAPI.registerPOSInfo calls whenever the myPOS app reports its terminal data.
package com.mypos.glasssdk;

import com.mypos.glasssdk.data.POSInfo;

public interface OnPOSInfoListener {
    void onReceive(POSInfo info);
}
