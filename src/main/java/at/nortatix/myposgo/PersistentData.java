/*
 * Wraps the private preferences file of the myPOS Go plugin. The six settings are written together
 * by init and read back one by one, and each getter gives "" when nothing was stored. The last
 * attempted and the last successful transaction are each kept as one JSON string under their own
 * key. write turns a TransDataRef into that text, and read rebuilds it or returns null for a
 * missing or unreadable record.
 */
package at.nortatix.myposgo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

/**
 * The myPOS Go settings given at ppInit (login, terminal id, currency, API URL, the private key
 * that signs requests and the certificate that checks answers) and the records of the last
 * attempted and the last successful transaction. Everything is kept in SharedPreferences and
 * written with commit, so it survives a restart of the app in the middle of a transaction.
 */
public class PersistentData {
    private static final String TAG = "MyposGoPlugin";
    private static final String PREF_NAME = "MyPosGoData";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_TID = "tid";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_API_URL = "api_url";
    private static final String KEY_PRIVATE_KEY = "private_key";
    private static final String KEY_PUBLIC_CRT = "public_crt";
    private static final String KEY_LAST_ATTEMPT = "last_attempt";
    private static final String KEY_LAST_SUCC = "last_succ";

    /**
     * Stored with name() and restored with valueOf, so renaming a constant, UNKNWOWN included,
     * makes records saved under the old name unreadable.
     */
    public enum eTransType {PAYMENT, REVERSAL, UNKNWOWN}

    /**
     * A transaction as the plugin remembers it: the ruid and STAN of the payment and, once it is
     * reversed, of the reversal, and the amount in cents.
     */
    public static class TransDataRef {
        public eTransType transType;
        public String ruidTransaction;
        public String stanTransaction;
        /**
         * The reversal fields start as "" and stay so until a reversal is recorded; read also
         * restores "" when the JSON lacks them.
         */
        public String ruidReversal = "";
        public String stanReversal = "";
        public long amount;

        public TransDataRef(eTransType transType, String ruidTransaction, String stanTransaction, long amount) {
            this.transType = transType;
            this.ruidTransaction = ruidTransaction;
            this.stanTransaction = stanTransaction;
            this.amount = amount;
        }
    }

    private final SharedPreferences prefs;

    public PersistentData(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One edit holds all six values, so the settings are replaced together; commit writes
     * synchronously and its result is not checked.
     */
    public void init(String login, String tid, String currency, String apiUrl, String privateKey, String publicCrt) {
        prefs.edit()
                .putString(KEY_LOGIN, login)
                .putString(KEY_TID, tid)
                .putString(KEY_CURRENCY, currency)
                .putString(KEY_API_URL, apiUrl)
                .putString(KEY_PRIVATE_KEY, privateKey)
                .putString(KEY_PUBLIC_CRT, publicCrt)
                .commit();
    }

    public String getLogin() {
        return prefs.getString(KEY_LOGIN, "");
    }

    public String getTid() {
        return prefs.getString(KEY_TID, "");
    }

    public String getCurrency() {
        return prefs.getString(KEY_CURRENCY, "");
    }

    public String getApiUrl() {
        return prefs.getString(KEY_API_URL, "");
    }

    public String getPrivateKey() {
        return prefs.getString(KEY_PRIVATE_KEY, "");
    }

    public String getPublicCrt() {
        return prefs.getString(KEY_PUBLIC_CRT, "");
    }

    public TransDataRef getLastAttemptTransaction() {
        return read(KEY_LAST_ATTEMPT);
    }

    public void setLastAttemptTransaction(TransDataRef transData) {
        write(KEY_LAST_ATTEMPT, transData);
    }

    /**
     * Afterwards getLastAttemptTransaction returns null until a new attempt is set.
     */
    public void clearLastAttempt() {
        prefs.edit().remove(KEY_LAST_ATTEMPT).commit();
    }

    public TransDataRef getLastSuccTransaction() {
        return read(KEY_LAST_SUCC);
    }

    public void setLastSuccTransaction(TransDataRef transData) {
        write(KEY_LAST_SUCC, transData);
    }

    /**
     * Serializes all six fields, for example {"transType":"PAYMENT",...,"amount":1250}. Any
     * exception, such as one from a null transData or transType, is only logged, and the record
     * already under key stays.
     */
    private void write(String key, TransDataRef transData) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("transType", transData.transType.name());
            jo.put("ruidTransaction", transData.ruidTransaction);
            jo.put("stanTransaction", transData.stanTransaction);
            jo.put("ruidReversal", transData.ruidReversal);
            jo.put("stanReversal", transData.stanReversal);
            jo.put("amount", transData.amount);
            prefs.edit().putString(key, jo.toString()).commit();
        } catch (Exception e) {
            Log.e(TAG, "PersistentData.write() " + e);
        }
    }

    private TransDataRef read(String key) {
        // null, not "", marks a record that was never stored or has been cleared.
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            // transType and amount are required: a missing field, or a name that valueOf does not
            // know, throws and makes read return null, while the ruid and STAN fields default to
            // "".
            TransDataRef transData = new TransDataRef(eTransType.valueOf(jo.getString("transType")),
                    jo.optString("ruidTransaction", ""), jo.optString("stanTransaction", ""), jo.getLong("amount"));
            transData.ruidReversal = jo.optString("ruidReversal", "");
            transData.stanReversal = jo.optString("stanReversal", "");
            return transData;
        } catch (Exception e) {
            Log.e(TAG, "PersistentData.read() " + e);
            return null;
        }
    }
}
