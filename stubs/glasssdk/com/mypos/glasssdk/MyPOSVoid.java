// Stand-in for the myPOS Glass SDK (com.mypos.glasssdk), which no registry serves: the transaction
// (STAN, authorization code, yyMMddHHmmss time) that MyPOSAPI.openVoidActivity asks the myPOS app
// to void.
package com.mypos.glasssdk;

public class MyPOSVoid {
    private int STAN;
    private String authCode;
    private String dateTime;

    private MyPOSVoid() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getSTAN() {
        return STAN;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public static class Builder {
        private final MyPOSVoid myPOSVoid = new MyPOSVoid();

        public Builder STAN(int stan) {
            myPOSVoid.STAN = stan;
            return this;
        }

        public Builder authCode(String authCode) {
            myPOSVoid.authCode = authCode;
            return this;
        }

        public Builder dateTime(String dateTime) {
            myPOSVoid.dateTime = dateTime;
            return this;
        }

        public MyPOSVoid build() {
            return myPOSVoid;
        }
    }
}
