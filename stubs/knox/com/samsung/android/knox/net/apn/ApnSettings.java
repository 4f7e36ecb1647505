// Stand-in for com.samsung.android.knox.net.apn.ApnSettings of the Samsung Knox SDK (not served): one APN.
package com.samsung.android.knox.net.apn;

public class ApnSettings {
    public long id = -1;
    public String name = "";
    public String apn = "";
    public String mcc = "";
    public String mnc = "";
    public String user = "";
    public String server = "";
    public String password = "";
    public String proxy = "";
    public int port = -1;
    public String mmsProxy = "";
    public String mmsc = "";
    public String type = "";
    public int authType = -1;

    ApnSettings copy() {
        ApnSettings c = new ApnSettings();
        c.id = id; c.name = name; c.apn = apn; c.mcc = mcc; c.mnc = mnc; c.user = user; c.server = server;
        c.password = password; c.proxy = proxy; c.port = port; c.mmsProxy = mmsProxy; c.mmsc = mmsc;
        c.type = type; c.authType = authType;
        return c;
    }
}
