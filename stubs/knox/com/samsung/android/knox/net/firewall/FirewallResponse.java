// Stand-in for com.samsung.android.knox.net.firewall.FirewallResponse of the Samsung Knox SDK (not served).
package com.samsung.android.knox.net.firewall;

public class FirewallResponse {
    public enum Result { SUCCESS, FAILED }

    private final Result result;
    private final String message;

    FirewallResponse(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
