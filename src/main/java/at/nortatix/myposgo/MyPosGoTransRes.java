/*
 * Turns a status reply into flat result fields of integers and strings. createTransactionResult
 * copies and reformats fields from the nested status result, and any parse failure marks the
 * outcome as failed.
 */
package at.nortatix.myposgo;

import android.util.Log;

import java.math.BigDecimal;

public class MyPosGoTransRes {

    private static final int RESULT_TYPE_PAYMENT = 2;// transaction

    public int TYPE = 0;
    public int TRANSTYPE = 0;
    public int TRANSRESULT = 0;
    public int DATE = 0;
    public int TIME = 0;
    public String PAYWORKSTRANSID = "";
    public String ORIGTRANSID = "";
    public String AUTHORIZATIONCODE = "";
    public String TERMINALID = "";
    public int AMOUNT = 0; // in cent
    public String CARDBRAND  = "";
    public String MASKEDPAN = "";
    public String ASTRANSREFERENCE = "";
    public String RECEIPTNR = "";

    public MyPosGoTransRes (){

    }


    /**
     * Any exception stops filling at that point, and the partly filled object is still returned,
     * marked as failed (TRANSRESULT 1).
     */
    public static MyPosGoTransRes createTransactionResult(MPRStatusResp statusResponse, PersistentData.eTransType transTyp, String lastNonRepeatedTransId)
    {
        MyPosGoTransRes tr =  new MyPosGoTransRes();

        try
        {
            tr.TYPE = MyPosGoTransRes.RESULT_TYPE_PAYMENT;// transaction
            // PAYMENT maps to 1, and every other transaction type maps to 2.
            tr.TRANSTYPE = (transTyp == PersistentData.eTransType.PAYMENT) ? 1 : 2;
            // Only status 0 counts as success; any other value gives TRANSRESULT 1.
            if (statusResponse.body.getTxnStatusResponse.getTxnStatusResult.status == 0)
            {
                tr.TRANSRESULT = 0;
            }
            else
            {
                tr.TRANSRESULT = 1;
            }

            // Expects year-month-day separated by "-" and packs it as yymmdd: (year - 2000) *
            // 10000 + month * 100 + day. A missing or non-numeric part throws, and filling stops
            // there.
            String[] parts = statusResponse.body.getTxnStatusResponse.getTxnStatusResult.merch_txn_date.split("-");
            tr.DATE = (Integer.parseInt(parts[0])- 2000) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);

            // Expects hh:mm:ss; for example "18:03:44" becomes 180344.
            String[] parts2 = statusResponse.body.getTxnStatusResponse.getTxnStatusResult.merch_txn_time.split(":");
            tr.TIME = Integer.parseInt(parts2[0])* 10000 + Integer.parseInt(parts2[1]) * 100 + Integer.parseInt(parts2[2]);


            // Parsing to long and back drops leading zeros, so stan "000123" becomes "123". An
            // empty or non-numeric stan throws.
            tr.PAYWORKSTRANSID =  Long.toString(Long.parseLong(statusResponse.body.getTxnStatusResponse.getTxnStatusResult.stan));

            if (transTyp == PersistentData.eTransType.PAYMENT)
            {
                tr.ORIGTRANSID =  "";	// no original transaction
            }
            else{
                // lastNonRepeatedTransId goes through the same long round trip, so it must be
                // numeric for every non-payment type.
                tr.ORIGTRANSID =  Long.toString(Long.parseLong(lastNonRepeatedTransId));	// last transaction
            }

            tr.AUTHORIZATIONCODE =  statusResponse.body.getTxnStatusResponse.getTxnStatusResult.auth_code;

            tr.TERMINALID =  statusResponse.body.getTxnStatusResponse.getTxnStatusResult.tid;

            // Example: amount "12.34" becomes the double 12.34. BigDecimal.valueOf takes its
            // shortest decimal text, so multiplying by 100 gives 1234.00 and intValue gives 1234.
            // An empty amount throws NumberFormatException.
            tr.AMOUNT =  BigDecimal.valueOf(Double.valueOf(statusResponse.body.getTxnStatusResponse.getTxnStatusResult.amount)).multiply(new BigDecimal(100)).intValue();

            tr.CARDBRAND =  statusResponse.body.getTxnStatusResponse.getTxnStatusResult.aid_name;

            tr.MASKEDPAN =  statusResponse.body.getTxnStatusResponse.getTxnStatusResult.masked_pan;

            tr.ASTRANSREFERENCE =  statusResponse.body.getTxnStatusResponse.getTxnStatusResult.reference_number;

        }
        catch (Exception ex)
        {
            Log.e("MyposGoPlugin", "createTransactionResult() " + ex);
            tr.TRANSRESULT = 1;
        }

        return tr;
    }
}
