/*
 * Declares the callbacks SoftPosPlugin implements and hands to SoftPosClient at construction:
 * provision, payment, reversal, reconciliation, provision status and debug text. The payment and
 * reversal methods return the SoftPosTransRes the plugin built, or null when none was built.
 */
package at.nortatix.softpos;

import at.nortatix.mypos.SoftPosTransRes;
import pl.jaldevan.app2app.ProvisionStatusBroadcastReceiver;
import pl.jaldevan.app2app.nonretailerapi.ProvisionResponse;
import pl.jaldevan.nexo.retailerapi.RTRPaymentResponse;
import pl.jaldevan.nexo.retailerapi.RTRReconciliationResponse;
import pl.jaldevan.nexo.retailerapi.RTRReversalResponse;

public interface SoftPosResCb {

    abstract public void onProvisionResponse(ProvisionResponse provisionResponse, int rtn);

    abstract public SoftPosTransRes onPaymentResponse(RTRPaymentResponse paymentResponse, String ref);

    abstract public SoftPosTransRes onReversalResponse(RTRReversalResponse reversalResponse, SoftPosTransRes transactionReference);

    abstract public void onReconciliationResponse(RTRReconciliationResponse reconciliationResponse);

    abstract public void onProvisonStatusRequResp(ProvisionStatusBroadcastReceiver.PROVISION_STATUS provision_status);

    abstract public void onDebugMessage(String debugMessage);

}
