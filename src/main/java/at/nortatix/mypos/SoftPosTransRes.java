/*
 * Holds one card transaction result that MyPosPlugin fills from the SDK activity's extras and
 * serializes with Jackson, whose public fields become upper-case JSON keys; TYPE is fixed at 2.
 */
package at.nortatix.mypos;

public class SoftPosTransRes {
    private static final int RESULT_TYPE_PAYMENT = 2;
    public int TYPE = RESULT_TYPE_PAYMENT;
    public int TRANSTYPE;
    public int TRANSRESULT;
    public String TERMINALID;
    public int AMOUNT;
    public int CURRENCY;
    public int DATE;
    public int TIME;
    public String MASKEDPAN;
    public String ASTRANSREFERENCE;
    public String PAYWORKSTRANSID;
    public String AUTHORIZATIONCODE;
    public String ORIGTRANSID;
    public int CARDTYPE;
    public int CSTMRVERIFICATION;
    public int CARDTECHNOLOGY;
    public String CARDBRAND;        // application_name
}
