// Stand-in for the myPOS Glass SDK (com.mypos.glasssdk), which no registry serves: the terminal data
// that the myPOS app reports (only the terminal id is used).
package com.mypos.glasssdk.data;

public class POSInfo {
    private String TID;

    public POSInfo() {
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String tid) {
        TID = tid;
    }

    @Override
    public String toString() {
        return "POSInfo{TID=" + TID + "}";
    }
}
