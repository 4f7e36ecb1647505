// Stand-in for the myPOS Glass SDK (com.mypos.glasssdk), which no registry serves. The myPOS app
// (package com.mypos.top) is another app: this class builds the intents that start its payment,
// refund and void screens for a result, and listens for the terminal data that the app broadcasts.
// The app answers through the activity result; its extras (transaction_approved, amount, currency,
// date_time, TID, STAN, ...) are read by the caller.
package com.mypos.glasssdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mypos.glasssdk.data.POSInfo;

/**
 * Builds intents aimed only at the myPOS app's package, each carrying the request code and the
 * transaction's extras, and starts the payment, refund or void screen for a result.
 * registerPOSInfo turns each POS_INFO broadcast into a POSInfo carrying only the TID.
 */
public class MyPOSAPI {
    public static final String MYPOS_PACKAGE = "com.mypos.top";
    public static final String ACTION_PAYMENT = "com.mypos.transaction.START_TRANSACTION";
    public static final String ACTION_REFUND = "com.mypos.transaction.REFUND";
    public static final String ACTION_VOID = "com.mypos.transaction.VOID";
    /** Broadcast by the myPOS app with its terminal data (extra EXTRA_TID). */
    public static final String ACTION_POS_INFO = "com.mypos.broadcast.POS_INFO";

    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_TIP_AMOUNT = "tip_amount";
    public static final String EXTRA_TIPPING_MODE = "tipping_mode_enabled";
    public static final String EXTRA_CURRENCY = "currency";
    public static final String EXTRA_FOREIGN_TRANSACTION_ID = "foreign_transaction_id";
    public static final String EXTRA_REFERENCE_NUMBER = "reference_number";
    public static final String EXTRA_REFERENCE_NUMBER_TYPE = "reference_number_type";
    public static final String EXTRA_MASTERCARD_SONIC = "mastercard_sonic_branding";
    public static final String EXTRA_VISA_SENSORY = "visa_sensory_branding";
    public static final String EXTRA_STAN = "STAN";
    public static final String EXTRA_AUTH_CODE = "authorization_code";
    public static final String EXTRA_DATE_TIME = "date_time";
    public static final String EXTRA_SKIP_CONFIRMATION = "skip_confirmation";
    public static final String EXTRA_TID = "TID";

    private MyPOSAPI() {
    }

    public static void registerPOSInfo(Context context, final OnPOSInfoListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                POSInfo info = new POSInfo();
                info.setTID(intent.getStringExtra(EXTRA_TID));
                listener.onReceive(info);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_POS_INFO);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The overload with receiver flags exists from API 33. The broadcast comes from another
        // app, so the receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        Intent intent = newIntent(ACTION_PAYMENT, requestCode);
        intent.putExtra(EXTRA_AMOUNT, payment.getProductAmount());
        // A payment built without a currency throws NullPointerException here, before anything
        // starts.
        intent.putExtra(EXTRA_CURRENCY, payment.getCurrency().name());
        intent.putExtra(EXTRA_FOREIGN_TRANSACTION_ID, payment.getForeignTransactionId());
        intent.putExtra(EXTRA_TIPPING_MODE, payment.isTippingModeEnabled());
        intent.putExtra(EXTRA_TIP_AMOUNT, payment.getTipAmount());
        intent.putExtra(EXTRA_REFERENCE_NUMBER, payment.getReference());
        intent.putExtra(EXTRA_REFERENCE_NUMBER_TYPE, payment.getReferenceType());
        intent.putExtra(EXTRA_MASTERCARD_SONIC, payment.isMastercardSonicBranding());
        intent.putExtra(EXTRA_VISA_SENSORY, payment.isVisaSensoryBranding());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode) {
        Intent intent = newIntent(ACTION_REFUND, requestCode);
        intent.putExtra(EXTRA_AMOUNT, refund.getRefundAmount());
        intent.putExtra(EXTRA_CURRENCY, refund.getCurrency().name());
        intent.putExtra(EXTRA_FOREIGN_TRANSACTION_ID, refund.getForeignTransactionId());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openVoidActivity(Activity activity, MyPOSVoid myPOSVoid, int requestCode, boolean skipConfirmation) {
        Intent intent = newIntent(ACTION_VOID, requestCode);
        intent.putExtra(EXTRA_STAN, myPOSVoid.getSTAN());
        intent.putExtra(EXTRA_AUTH_CODE, myPOSVoid.getAuthCode());
        intent.putExtra(EXTRA_DATE_TIME, myPOSVoid.getDateTime());
        intent.putExtra(EXTRA_SKIP_CONFIRMATION, skipConfirmation);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent newIntent(String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setPackage(MYPOS_PACKAGE);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }
}
