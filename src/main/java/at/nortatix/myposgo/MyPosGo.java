/*
 * Runs card-terminal operations (payment, reversal, cancel, status inquiry, subscribe) through a
 * stateless4j machine with states IDLE, RUNNING and CANCELING. A public start method fires a
 * request trigger carrying a parameter object. Its dynamic transition sends a SOAP call through
 * Soap and keeps the current state. The asynchronous callback then fires the matching response
 * trigger, whose function picks the next state. While RUNNING, Handler-posted timers poll the
 * transaction status until a final result returns to IDLE, and timeout timers cancel or force
 * IDLE. The fields actionStatusResult, last_ruid, maxDurationTmo and isNfcPayment are shared
 * across these steps.
 */
package at.nortatix.myposgo;

import android.os.Handler;
import android.util.Log;

import at.norvatix.utils.FahrerappUtils;

import com.github.oxo42.stateless4j.StateMachine;
import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.delegates.Func2;
import com.github.oxo42.stateless4j.transitions.Transition;
import com.github.oxo42.stateless4j.triggers.TriggerWithParameters1;

public class MyPosGo {
    private static final String TAG = "MyposGoPlugin";
//================================================================================================
    private Soap soap;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs MyPosGo. Every timer in this class posts through it, so every timer-fired trigger
     * runs on that thread.
     */
    private Handler handler;
    private PersistentData persistentData;
    /**
     * Receives the outcome of the current payment, reversal or inquiry. Each of those start
     * methods replaces it and puts the previous one back if the first trigger is rejected. A start
     * refused while RUNNING or CANCELING therefore leaves the running operation's callback in
     * place.
     */
    private IActionStatusResult actionStatusResult;
    /**
     * Receives subscribe results and errors. Because it is separate from actionStatusResult, a
     * subscribe does not replace the payment callback.
     */
    IActionSubscribeResult subscribeResult;
    /**
     * Set once a status poll reports one of the waiting response codes. While it is true, entering
     * CANCELING also arms the 10 s cancel timeout. startPayment clears it.
     */
    private boolean isNfcPayment = false;
    /**
     * Transaction id that status polls and cancel requests send as ruid_original. The response
     * functions set it just before they move to RUNNING or CANCELING.
     */
    String last_ruid = "";
//================================================================================================
public enum State {IDLE, RUNNING, CANCELING}
//================================================================================================
private enum Trigger {
    /**
     * Request triggers carry a PaymentParameter and start a SOAP call. Response triggers carry the
     * terminal's reply and choose the next state. FORCE_STATUS_IDLE carries a TimeoutParameter.
     */
    PAYMT_START_REQU, PAYMT_START_RESP,
    REVSL_START_REQ,  REVSL_START_RESP,
    STATREQ_START_REQU, STATREQ_START_RESP,
    CANCEL_START_REQU, CANCEL_START_RESP,
    SUBSCR_START_REQU, SUBSCR_START_RESP,
    INQUIRY_START_REQU, INQUIRY_START_RESP,
    FORCE_STATUS_IDLE,
}
//================================================================================================
private static class PaymentParameter
{
    /**
     * ruid is the id of the new request; ruid_original names the earlier transaction that a
     * reversal or inquiry refers to.
     */
    String ruid = "";
    String ruid_original = "";
    long amount = 0;
    String refNumber = "";
    String tid = "";
    long modus = 0;

    /**
     * Every other constructor chains to this one, so fields a constructor does not set stay "" or
     * 0 rather than null.
     */
    public PaymentParameter() {this.ruid ="";this.ruid_original ="";this.refNumber ="";this.amount = 0;}
    public PaymentParameter(String ruid) {this();this.ruid = ruid;}
    public PaymentParameter(String ruid, long amount, String referenceNumber) {this();this.ruid = ruid;this.amount = amount;this.refNumber = referenceNumber;}
    public PaymentParameter(String ruid, String ruid_original, long amount) {this();this.ruid = ruid;this.ruid_original = ruid_original;this.amount = amount;}
    /**
     * Sets only tid and modus; ruid stays "".
     */
    public PaymentParameter(String tid,long modus) {this();this.tid = tid; this.modus = modus;}
    public PaymentParameter(String ruid, String ruid_original) {this();this.ruid = ruid;this.ruid_original = ruid_original;}

}
//================================================================================================
private static class SubscribParameter extends PaymentParameter
{
    /**
     * These hide PaymentParameter's tid and modus, so they are seen only through a
     * SubscribParameter reference, as in sendSubscribeRequest. The inherited fields of the same
     * names stay "" and 0.
     */
    String tid;
    int modus;

    public SubscribParameter(String ruid,String tid, int modus) {
        super(ruid);
        this.tid = tid;
        this.modus = modus;
    }
}
//================================================================================================
private static class TimeoutParameter
{
    /**
     * Passed on in forceStateIdle's error text, e.g. "forceStateIdle = PIN-TIMEOUT".
     */
    public TimeoutParameter(String reason){this.reason = reason;}
    String reason;
}
//================================================================================================================
    private StateMachine<State, Trigger> fsm;
//================================================================================================================
private TriggerWithParameters1 TRG_PAYMT_START_REQU;
private TriggerWithParameters1 TRG_PAYMT_START_RESP;
private TriggerWithParameters1 TRG_REVSL_START_REQU;
private TriggerWithParameters1 TRG_REVSL_START_RESP;
private TriggerWithParameters1 TRG_STATREQ_START_REQU;
private TriggerWithParameters1 TRG_STATREQ_START_RESP;
private TriggerWithParameters1 TRG_CANCEL_START_REQU;
private TriggerWithParameters1 TRG_CANCEL_START_RESP;
private TriggerWithParameters1 TRG_FORCE_STATUS_IDLE;
private TriggerWithParameters1 TRG_SUBSCR_START_REQU;
private TriggerWithParameters1 TRG_SUBSCR_START_RESP;
private TriggerWithParameters1 TRG_INQUIRY_START_REQU;
private TriggerWithParameters1 TRG_INQUIRY_START_RESP;
//================================================================================================================

    public MyPosGo(PersistentData persistentData) {
        this.persistentData = persistentData;
        soap = new Soap(this.persistentData);
        handler = new Handler();

        // The machine starts in IDLE without a transition, so onEntryStateIdle does not run for
        // this initial state.
        fsm = new StateMachine<State, Trigger>(State.IDLE);

        // Binds each trigger to one argument type. fire(trigger, arg) hands arg to the
        // permitDynamic function configured below, and the State it returns becomes the
        // destination.
        TRG_PAYMT_START_REQU = fsm.setTriggerParameters(Trigger.PAYMT_START_REQU, PaymentParameter.class);
        TRG_PAYMT_START_RESP = fsm.setTriggerParameters(Trigger.PAYMT_START_RESP, MPRPurchaseResp.class);
        TRG_REVSL_START_REQU = fsm.setTriggerParameters(Trigger.REVSL_START_REQ, PaymentParameter.class);
        TRG_REVSL_START_RESP = fsm.setTriggerParameters(Trigger.REVSL_START_RESP, MPRReversalResp.class);
        TRG_STATREQ_START_REQU = fsm.setTriggerParameters(Trigger.STATREQ_START_REQU, PaymentParameter.class);
        TRG_STATREQ_START_RESP = fsm.setTriggerParameters(Trigger.STATREQ_START_RESP, MPRStatusResp.class);
        TRG_CANCEL_START_REQU = fsm.setTriggerParameters(Trigger.CANCEL_START_REQU, PaymentParameter.class);
        TRG_CANCEL_START_RESP = fsm.setTriggerParameters(Trigger.CANCEL_START_RESP, MPRCancelResp.class);
        TRG_FORCE_STATUS_IDLE = fsm.setTriggerParameters(Trigger.FORCE_STATUS_IDLE, TimeoutParameter.class);
        TRG_SUBSCR_START_REQU = fsm.setTriggerParameters(Trigger.SUBSCR_START_REQU, PaymentParameter.class);
        TRG_SUBSCR_START_RESP = fsm.setTriggerParameters(Trigger.SUBSCR_START_RESP, MPRSubscripeResp.class);
        TRG_INQUIRY_START_REQU = fsm.setTriggerParameters(Trigger.INQUIRY_START_REQU, PaymentParameter.class);
        TRG_INQUIRY_START_RESP = fsm.setTriggerParameters(Trigger.INQUIRY_START_RESP, MPRStatusResp.class);
    //============================================================================================
        fsm.configure(State.IDLE)
                .onEntry(onEntryStateIdle)

                .permitDynamic(TRG_PAYMT_START_REQU, sendPaymentRequest)
                .permitDynamic(TRG_PAYMT_START_RESP, recvPaymentResponse)
                .permitDynamic(TRG_REVSL_START_REQU, sendReversalRequest)
                .permitDynamic(TRG_REVSL_START_RESP, recvReversalResponse)
                .permitDynamic(TRG_SUBSCR_START_REQU, sendSubscribeRequest)
                .permitDynamic(TRG_SUBSCR_START_RESP, recvSubscribeResponse)
                .permitDynamic(TRG_INQUIRY_START_REQU, sendInquireStatusRequest)
                .permitDynamic(TRG_INQUIRY_START_RESP, recvInquireStatusResponse)
                ;
        // IDLE accepts every request and response trigger of payment, reversal, subscribe and
        // inquiry. A request function sends and returns IDLE again, a reentry, and the later
        // response function picks RUNNING, CANCELING or IDLE. RUNNING accepts only status polling,
        // a cancel request and a forced return to IDLE. stateless4j rejects any other trigger here
        // by throwing.
        fsm.configure(State.RUNNING)
                .onEntry(onEntryStateRunning)
                .permitDynamic(TRG_STATREQ_START_REQU, sendStatusRequest)
                .permitDynamic(TRG_STATREQ_START_RESP, recvStatusResponse)
                .permitDynamic(TRG_CANCEL_START_REQU, setStateCancel)
                .permitDynamic(TRG_FORCE_STATUS_IDLE, forceStateIdle)
                .onExit(onExitStateRunning)
                ;
        // CANCELING sends cancel requests and handles their replies. In RUNNING the cancel trigger
        // only switches to this state; onEntryStateCancel then fires the same trigger again so
        // this configuration performs the send.
        fsm.configure(State.CANCELING)
                .onEntry(onEntryStateCancel)
                .permitDynamic(TRG_CANCEL_START_REQU, sendCancelRequest)
                .permitDynamic(TRG_CANCEL_START_RESP, recvCancelResponse)
                .permitDynamic(TRG_FORCE_STATUS_IDLE, forceStateIdle)
                ;
    }
//=======================================================================================
public State getState(){return fsm.getState();}
//=======================================================================================
    public String GetNewRuid()
    {
        // Decimal string of the current epoch milliseconds, so two calls within the same
        // millisecond yield the same id.
        return Long.toString(System.currentTimeMillis());
    }
//=======================================================================================
public interface IActionStatusResult {
    /**
     * Gets the status response that ends a payment, reversal or inquiry. onError gets a message
     * for transport failures, rejected statuses and timeouts.
     */
    void onResult(MPRStatusResp response);
    void onError(String error);
}
//=======================================================================================

    public String startPayment(long amount, String refNumber, long maxDurationTmo, IActionStatusResult responseResult) {
        String ruid = "";
        // Kept so the callback can be put back if the machine rejects the request trigger.
        IActionStatusResult previousResult = actionStatusResult;
        try {
            actionStatusResult = responseResult;
            // The id is assigned before firing, so if the trigger is rejected this generated ruid
            // is still returned, alongside the onError call.
            ruid = GetNewRuid();
            // Read by onEntryStateRunning to arm the max-duration cancel timer; 0 or less means no
            // limit.
            this.maxDurationTmo = maxDurationTmo;
            this.isNfcPayment = false;

            PaymentParameter p = new PaymentParameter(ruid,amount,refNumber);
            // Permitted only in IDLE; in RUNNING or CANCELING stateless4j throws and the catch
            // below reports it.
            fsm.fire(TRG_PAYMT_START_REQU,p);
        }
        catch (Exception ef)
        {
            Log.e(TAG,"startPayment() " + ef);
            actionStatusResult = previousResult;
            if(responseResult != null)
                responseResult.onError(ef.getMessage());
        }
        return ruid;
    }
    //=======================================================================================
    private void sendPaymentRequest(final String ruid, final long amount, final String referenceNumber)
    {
        // The reply arrives later through this callback. onResponse feeds it back as
        // PAYMT_START_RESP, which IDLE permits, and IDLE is the state the request left the machine
        // in.
        soap.startPayment(ruid,amount,referenceNumber,new MPRPurchaseResp.IPaymentCallback() {
            @Override
            public void onFailure(String error) {
                Log.e(TAG,"sendPaymentRequest() onFailure: " + error);
                // No trigger fires on a transport failure, so the machine stays IDLE and no timer
                // is started.
                if(actionStatusResult != null) actionStatusResult.onError(error);
            }

            @Override
            public void onResponse(MPRPurchaseResp response) {
                Log.d(TAG,response.toString());
                fsm.fire(TRG_PAYMT_START_RESP,response);
            }
        });
    }
    //=======================================================================================
    public String startReversal(long amount, String ruid_original, long maxDurationTmo,IActionStatusResult responseResult) {
        IActionStatusResult previousResult = actionStatusResult;
        try {
            Log.e(TAG,"startReversal() " + amount + " ruid_original: "+ ruid_original);
            actionStatusResult = responseResult;
            // Unlike startPayment, a rejected trigger makes this method return "" because the id
            // is only returned from inside the try.
            String ruid = GetNewRuid();
            this.maxDurationTmo = maxDurationTmo;
            // Uses the (ruid, ruid_original, amount) constructor; refNumber stays "".
            PaymentParameter p = new PaymentParameter(ruid,ruid_original,amount);
            fsm.fire(TRG_REVSL_START_REQU,p);
            return ruid;
        }
        catch (Exception ef)
        {
            Log.e(TAG,"startReversal() " + ef.getMessage());
            actionStatusResult = previousResult;
            if(responseResult != null) responseResult.onError(ef.getMessage());
        }
        return "";
    }
    //=======================================================================================
 private void sendReversalRequest(final String ruid, String ruid_original, final long amount) {
     // onResponse re-enters the machine as REVSL_START_RESP. A failure only reports onError and
     // leaves the machine in IDLE.
     soap.reversal(ruid,ruid_original,amount,new MPRReversalResp.IReversalCallback() {
         @Override
         public void onFailure(String error) {
             Log.e(TAG,"sendReversalRequest() onFailure: " + error);
             if(actionStatusResult != null) actionStatusResult.onError(error);
         }

         @Override
         public void onResponse(MPRReversalResp response) {
             Log.d(TAG,response.toString());
             fsm.fire(TRG_REVSL_START_RESP,response);
         }
     });
    }
    //=======================================================================================
private final Action1 onEntryStateIdle = new Action1<Transition<State, Trigger>>() {
    @Override public void doIt(Transition<State, Trigger> transition) {
        // Skipped on reentry, i.e. when an IDLE request or reply keeps the machine in IDLE. On a
        // real return from RUNNING or CANCELING, all four timers are stopped so none of them fires
        // a trigger later.
        if(!transition.isReentry()) {
            Log.d(TAG, "onEntryStateIdle() NEW STATE IDLE");
            stopStatusReqeustTimer();
            stopPinTimeoutTimer();
            stopCancelimeoutTimer();
            stopMaxDurationTimer();
        }
    }
};
//=======================================================================================
    private  Func2<PaymentParameter, State> sendPaymentRequest;
    {
        // Returns the current state, so firing the request leaves IDLE unchanged and only the
        // reply moves the machine. The three-argument call inside resolves to the private method
        // of the same name, not to this field.
        sendPaymentRequest = new Func2<PaymentParameter, State>(){
            @Override
            public State call(PaymentParameter o1) {
                State dst = fsm.getState();
                Log.d(TAG,"sendPaymentRequest: " + dst.name());
                sendPaymentRequest(o1.ruid,o1.amount,o1.refNumber);
                return dst;
        }
    };}
//=======================================================================================
private  Func2<MPRPurchaseResp, State> recvPaymentResponse;
{
    recvPaymentResponse = new Func2<MPRPurchaseResp, State>() {
        @Override
        public State call(MPRPurchaseResp o1) {
            State dst;
            // Status 0 means the terminal accepted the purchase: its ruid becomes the id to poll,
            // and RUNNING's entry starts polling. Status 11 goes to CANCELING, which cancels
            // last_ruid, here taken from status_msg. Any other status reports onError and stays
            // IDLE.
            if(o1.body.purchaseRespResponse.purchaseeResult.status == 0) {
                last_ruid = o1.body.purchaseRespResponse.purchaseeResult.ruid;
                dst = State.RUNNING;
            }
            else if(o1.body.purchaseRespResponse.purchaseeResult.status == 11)
            {
                last_ruid = o1.body.purchaseRespResponse.purchaseeResult.status_msg;
                dst = State.CANCELING;
            }
                else {
                if(actionStatusResult != null)
                    actionStatusResult.onError("recvPaymentResponse() status = " + o1.body.purchaseRespResponse.purchaseeResult.status);
                dst = State.IDLE;
            }
            Log.d(TAG,"recvPaymentResponse: " + "State: " + " Response: " + o1);
            return dst;
        }
    };}
//=======================================================================================
    private  Func2<PaymentParameter, State> sendReversalRequest;
    {
        // Like sendPaymentRequest, returns the current state so only the reply moves the machine.
        sendReversalRequest = new Func2<PaymentParameter, State>(){
            @Override
            public State call(PaymentParameter o1) {
                State dst = fsm.getState();
                Log.d(TAG,"sendReversalRequest: " + dst.name());
                sendReversalRequest(o1.ruid,o1.ruid_original,o1.amount);
                return dst;
            }
        };}
//=======================================================================================
private  Func2<MPRReversalResp, State> recvReversalResponse;
{recvReversalResponse = new Func2<MPRReversalResp, State>() {
    @Override
    public State call(MPRReversalResp o1) {
        State dst;
        Log.d(TAG,"recvReversalResponse: " + o1);
        // Same status handling as recvPaymentResponse. 0 polls the returned ruid in RUNNING, 11
        // cancels the status_msg id in CANCELING, and anything else reports onError and stays in
        // IDLE.
        if(o1.body.lastTxnVoidResponse.lastTxnVoidResult.status == 0) {
            last_ruid = o1.body.lastTxnVoidResponse.lastTxnVoidResult.ruid;
            dst = State.RUNNING;
        }
        else if(o1.body.lastTxnVoidResponse.lastTxnVoidResult.status == 11)
        {
            last_ruid = o1.body.lastTxnVoidResponse.lastTxnVoidResult.status_msg;
            dst = State.CANCELING;
        }
        else {
            if(actionStatusResult != null)
                actionStatusResult.onError("recvReversalResponse() status = " + o1.body.lastTxnVoidResponse.lastTxnVoidResult.status);
            dst = State.IDLE;
        }
        return dst;
    }
};}
//=======================================================================================
private final Action1 onEntryStateRunning = new Action1<Transition<State, Trigger>>() {
    @Override public void doIt(Transition<State, Trigger> transition) {
        // Runs only on a real entry. A status reply that keeps RUNNING is a reentry and must not
        // reset the poll delay or the timers that recvStatusResponse manages itself.
        if(!transition.isReentry()) {
            Log.d(TAG, "onEntryStateRunning() NEW STATE RUNNING");
            // First poll 2.5 s after the terminal accepted the request; each later poll is
            // scheduled by the reply handling.
            startStatusReqeustTimer(2500);
            stopPinTimeoutTimer();
            // Stopped before restarting because RunnableTmo.start ignores calls while armed.
            // Without this, a deadline still pending from before a CANCELING round trip back to
            // RUNNING would be kept.
            stopMaxDurationTimer();
            if(maxDurationTmo > 0)startMaxDurationTimer(maxDurationTmo);
        }
    }
};
//=======================================================================================
private final Action1 onExitStateRunning = new Action1<Transition<State, Trigger>>() {
    @Override public void doIt(Transition<State, Trigger> transition) {
        // Reentry skips this, so the poll that recvStatusResponse has just scheduled survives. A
        // real exit to CANCELING or IDLE drops the pending poll.
        if(!transition.isReentry()) {
            Log.d(TAG, "onExitStateRunning()");
            stopStatusReqeustTimer();
        }
    }
};
//=======================================================================================
private final Runnable runnableStartTmr = new Runnable() {
    @Override
    public void run() {
        try {
            State state = fsm.getState();
            // STATREQ_START_REQU is permitted only in RUNNING. The check keeps a poll posted
            // earlier from throwing if it runs after the machine left RUNNING.
            if (state == State.RUNNING) {
                fsm.fire(TRG_STATREQ_START_REQU, new PaymentParameter());
            }
        } catch (Exception e) {
            Log.e(TAG,"startStatusReqeustTimer() " + e);
        }
    }
};
//=======================================================================================
private  Func2<TimeoutParameter, State> forceStateIdle;
{forceStateIdle = new Func2<TimeoutParameter, State>() {
    @Override
    public State call(TimeoutParameter timeoutParameter) {
        // Reached from the PIN and cancel timeouts and from a cancel reply with status 13. The
        // reason is only reported; IDLE's entry action then stops all timers.
        if(actionStatusResult != null) actionStatusResult.onError("forceStateIdle = " + timeoutParameter.reason);
        return State.IDLE;
    }
};}
//=======================================================================================
    private final RunnableTmo maxDurationRunnableTmo = new RunnableTmo(new Runnable() {
        @Override
        public void run() {
            try {
                // In RUNNING this moves to CANCELING, whose entry sends the cancel. In CANCELING
                // it resends the cancel. In IDLE the trigger is rejected and only logged.
                fsm.fire(TRG_CANCEL_START_REQU, new PaymentParameter());
            } catch (Exception e) {
                Log.e(TAG,"maxDurationRunnableTmo: startCancel() " + e.getMessage());
            }
        }
    });
    //=======================================================================================
private void startMaxDurationTimer(long maxDurationTmo)
{
    // Has no effect while this timer is already armed.
    maxDurationRunnableTmo.start(handler,maxDurationTmo);
}
    //=======================================================================================
    private void stopMaxDurationTimer()
    {
        maxDurationRunnableTmo.stop(handler);
    }
    //=======================================================================================
    long maxDurationTmo;
//=======================================================================================
private void startStatusReqeustTimer(long millis)
{
    // This is a single delayed post. Polling continues only because each status response or failed
    // poll schedules the next one.
    handler.postDelayed(runnableStartTmr,millis);
}
//=======================================================================================
private void  stopStatusReqeustTimer()
{
    try {
        // removeCallbacks drops all pending posts of runnableStartTmr at once.
        handler.removeCallbacks(runnableStartTmr);
    }
    catch (Exception ef)
    {
        Log.e(TAG,"startStatusReqeustTimer() " + ef);
    }
}
//=======================================================================================
private  Func2<PaymentParameter, State> sendStatusRequest;
{
    sendStatusRequest = new Func2<PaymentParameter, State>(){
        @Override
        public State call(PaymentParameter o1) {
            // Each poll gets a fresh ruid and asks for the status of last_ruid; the parameter
            // object is empty and not read.
            sendStatusRequest(GetNewRuid(),last_ruid);
            return fsm.getState();
        }
    };}
//=======================================================================================
    private void sendStatusRequest(String ruid, String ruid_original)
    {
        soap.getStatus(ruid, ruid_original, new MPRStatusResp.IStatusCallback() {
            @Override
            public void onFailure(String error) {
                // A failed poll is retried after 2.5 s while the machine is still RUNNING.
                Log.e(TAG, "sendStatusRequest() onFailure: " + error);
                if (fsm.getState() == State.RUNNING) startStatusReqeustTimer(2500);
            }

            @Override
            public void onResponse(MPRStatusResp response) {
                Log.d(TAG, response.toString());
                // A reply that arrives after a cancel or timeout has left RUNNING is dropped.
                // STATREQ_START_RESP is permitted only in RUNNING, so firing it there would throw
                // inside the callback.
                if (fsm.getState() == State.RUNNING)
                    fsm.fire(TRG_STATREQ_START_RESP, response);
            }
        });
    }
//=======================================================================================
private  Func2<MPRStatusResp, State> recvStatusResponse;
{
    recvStatusResponse = new Func2<MPRStatusResp, State>() {
        @Override
        public State call(MPRStatusResp o1) {
            State dst;
            Log.d(TAG,"recvStatusResponse() " + o1);
            // Status 0 means the query itself succeeded and ruid_original_status describes the
            // transaction. Any other status retries the poll in 2.5 s and stays RUNNING.
            if(o1.body.getTxnStatusResponse.getTxnStatusResult.status == 0){
                // 13 ends the wait unless response_code is one of the four codes checked below. 15
                // keeps polling every 2.5 s. Every other value reports the response as final and
                // returns to IDLE.
                switch (o1.body.getTxnStatusResponse.getTxnStatusResult.ruid_original_status)
                {
                    case 13:
                        // certain response codes mean the payment still waits at the terminal
                        if(o1.body.getTxnStatusResponse.getTxnStatusResult.response_code != null && o1.body.getTxnStatusResponse.getTxnStatusResult.response_code.length() >0) {
                            int iRespCode = 0;
                            try {
                                // Parsed as hexadecimal, e.g. "1A" gives 26 = 0x1a. An unparsable
                                // code leaves 0, which matches none of the four codes and so ends
                                // as a final result.
                                iRespCode = Integer.parseInt(o1.body.getTxnStatusResponse.getTxnStatusResult.response_code, 16);
                            }
                            catch (Exception ef)
                            {
                                Log.e(TAG,"recvStatusResponse() " + ef);
                            }
                            if (iRespCode == 0x1a
                             || iRespCode == 0x70
                             || iRespCode == 0x65
                             || iRespCode == 0x55             )
                            {
                                // These codes switch to a slower 7.5 s poll and replace the
                                // max-duration limit with a single 60 s PIN timeout, armed only
                                // once. Returning RUNNING is a reentry, so onEntryStateRunning
                                // does not undo this. isNfcPayment also makes a later cancel arm
                                // its timeout.
                                isNfcPayment = true;
                                FahrerappUtils.sendDebugMsgToServer("MyPoS Go Payment running: response_code: " + iRespCode);
                                startStatusReqeustTimer(7500);
                                stopMaxDurationTimer();
                                if(pinTimeoutRunnableTmo.isRunning() == false)
                                    startPinTimeoutTimer(60000);

                                dst = State.RUNNING;
                            } else {
                                // Any other code means the transaction finished, so the caller
                                // gets the response and IDLE's entry stops all timers.
                                if (actionStatusResult != null) actionStatusResult.onResult(o1);
                                dst = State.IDLE;
                            }
                        }
                        else
                        {
                            if(actionStatusResult != null) actionStatusResult.onResult(o1);
                            dst = State.IDLE;
                        }
                            break;
                    case 15:
                        //in progress
                        startStatusReqeustTimer(2500);
                        dst = State.RUNNING;
                        break;
                    default:
                        if(actionStatusResult != null) actionStatusResult.onResult(o1);
                        dst = State.IDLE;
                        break;
                }
            }
            else {
                startStatusReqeustTimer(2500);
                dst = State.RUNNING;
            }
            return dst;
        }
    };
}
    //=======================================================================================
private final RunnableTmo pinTimeoutRunnableTmo = new RunnableTmo(new Runnable() {
    @Override
    public void run() {
        try {
            // Fires 60 s after the first waiting response code and ends the wait through
            // forceStateIdle with onError. Only RUNNING and CANCELING permit this trigger;
            // elsewhere the exception is logged.
            fsm.fire(TRG_FORCE_STATUS_IDLE, new TimeoutParameter("PIN-TIMEOUT"));
        } catch (Exception e) {
            Log.e(TAG,"tmoPinTimeoutExpired(): " + e.getMessage());
        }
    }
});
   //=======================================================================================
   private  Func2<PaymentParameter, State> setStateCancel;
   {
       setStateCancel = new Func2<PaymentParameter, State>(){
           @Override
           public State call(PaymentParameter o1) {
               // Only switches state; the cancel itself is sent when onEntryStateCancel re-fires
               // the trigger in CANCELING.
               return  State.CANCELING;
           }
       };}
   //=======================================================================================
   private void startPinTimeoutTimer(int timeout)
   {
       pinTimeoutRunnableTmo.start(handler,timeout);
   }
    //=======================================================================================
    private void stopPinTimeoutTimer()
    {
        pinTimeoutRunnableTmo.stop(handler);
    }
   //=======================================================================================
private final Action1 onEntryStateCancel = new Action1<Transition<State, Trigger>>() {
    @Override public void doIt(Transition<State, Trigger> transition) {
        // The re-fired cancel returns CANCELING, which is a reentry. This guard skips that entry,
        // so the action does not fire the cancel trigger again in an endless loop.
        if(!transition.isReentry()) {
            Log.d(TAG, "onEntryStateCancel() STATE: CANCEL" + ": isNfcPayment" + isNfcPayment);
            // By the time entry actions run, the machine is already in CANCELING, so this trigger
            // reaches sendCancelRequest rather than setStateCancel.
            fsm.fire(TRG_CANCEL_START_REQU, new PaymentParameter());
            if (cancelTmeoutRunnableTmo.isRunning() == false) {
                // Only NFC payments get the 10 s cancel deadline; for other payments CANCELING is
                // left through a cancel reply.
                if(isNfcPayment) startCancelimeoutTimer(10000);
            }
        }
    }
};
    //=======================================================================================
private final RunnableTmo cancelTmeoutRunnableTmo = new RunnableTmo(new Runnable() {
    @Override
    public void run() {
        try {
            // Ends a cancel the terminal has not answered within 10 s by forcing IDLE with
            // onError.
            fsm.fire(TRG_FORCE_STATUS_IDLE, new TimeoutParameter("CANCEL-TIMEOUT"));
        } catch (Exception e) {
            Log.e(TAG,"cancelTmeoutRunnableTmo(): " + e.getMessage());
        }
    }
});
//=======================================================================================
private void startCancelimeoutTimer(int timeout)
{
    cancelTmeoutRunnableTmo.start(handler,timeout);
}
    //=======================================================================================
    private void stopCancelimeoutTimer()
    {
        cancelTmeoutRunnableTmo.stop(handler);
    }
//=======================================================================================
 private  Func2<PaymentParameter, State> sendCancelRequest;
{
    sendCancelRequest = new Func2<PaymentParameter, State>() {
        @Override
        public State call(PaymentParameter o1) {
            // Cancels last_ruid under a fresh ruid and stays in CANCELING until the reply arrives.
            FahrerappUtils.sendDebugMsgToServer("MyPoS Go Payment: sendCancelRequest()" + " NFC: " + isNfcPayment);
            Log.d(TAG,"sendCancelRequest() " + "ruid_original: " + last_ruid);
            sendCancelRequest(GetNewRuid(),last_ruid);
            return  fsm.getState();
        }
    };
}
    //=======================================================================================
    private void sendCancelRequest(String ruid, String ruid_original)
    {
        soap.cancel(ruid, ruid_original, new MPRCancelResp.ICancelCallback() {
            @Override
            public void onFailure(String error) {
                // A failed cancel call is only logged; the machine stays in CANCELING until
                // another trigger arrives.
                Log.e(TAG, "onFailure(): " + error);
            }

            @Override
            public void onResponse(MPRCancelResp response) {
                Log.d(TAG, response.toString());
                // The reply is handed to recvCancelResponse through CANCEL_START_RESP.
                fsm.fire(TRG_CANCEL_START_RESP, response);
            }
        });
    }
//=======================================================================================
private  Func2<MPRCancelResp, State> recvCancelResponse;
{recvCancelResponse = new Func2<MPRCancelResp, State>() {
    @Override
    public State call(MPRCancelResp o1) {
        State dst;
        Log.d(TAG,"recvCancelResponse() " + o1);

        // 0 and any unlisted status return to RUNNING, whose entry restarts polling, so the final
        // outcome comes from a status reply. 13 ends the operation.
        switch (o1.body.mprCancelResponse.mprCancelResult.status)
        {
            case 0:  //OK
                dst = State.RUNNING;
                break;
            case 13:
                try {
                    // The nested FORCE_STATUS_IDLE fires while the machine is still in CANCELING.
                    // It runs forceStateIdle and so passes status_msg to onError. Any exception
                    // from it is logged, and IDLE is returned either way.
                    fsm.fire(TRG_FORCE_STATUS_IDLE, new TimeoutParameter("Cancel-Response: " + o1.body.mprCancelResponse.mprCancelResult.status_msg));
                } catch (Exception e) {
                    Log.e(TAG,"recvCancelResponse(): " + e.getMessage());
                }
                dst = State.IDLE;
                break;
            default:
                dst = State.RUNNING;
                break;
        }

        return dst;
    }
};}
//=======================================================================================
    public void startCancel() {
    try {
        // From RUNNING this moves to CANCELING; from CANCELING it resends the cancel. In IDLE the
        // rejection is only logged and nothing reaches the caller.
        fsm.fire(TRG_CANCEL_START_REQU, new PaymentParameter());
    } catch (Exception e) {
        Log.e(TAG,"startCancel() " + e.getMessage());
    }
}
//=======================================================================================
    public void startInquiry(String ruid_original, IActionStatusResult responseResult) {
        IActionStatusResult previousResult = actionStatusResult;
        try {
            actionStatusResult = responseResult;
            String ruid = GetNewRuid();
            // ruid_original names the transaction to query; amount stays 0, and maxDurationTmo is
            // not changed.
            PaymentParameter p = new PaymentParameter(ruid,ruid_original);
            // Permitted only in IDLE. Otherwise the previous callback is put back and
            // responseResult gets onError.
            fsm.fire(TRG_INQUIRY_START_REQU,p);
        }
        catch (Exception ef)
        {
            Log.e(TAG,"startInquiry() " + ef.getMessage());
            actionStatusResult = previousResult;
            if(responseResult != null) responseResult.onError(ef.getMessage());
        }
    }
    //=======================================================================================
private  Func2<PaymentParameter, State> sendInquireStatusRequest;
{
    sendInquireStatusRequest = new Func2<PaymentParameter, State>(){
        @Override
        public State call(PaymentParameter o1) {
            Log.d(TAG,"sendInquireStatusRequest() ");
            sendInquireStatusRequest(o1.ruid,o1.ruid_original);
            return  fsm.getState();
        }
    };}
    //=======================================================================================
    private void sendInquireStatusRequest(String ruid, String ruid_original) {
        // Same Soap.getStatus call as the RUNNING poll, but the reply goes to INQUIRY_START_RESP,
        // which only IDLE permits.
        soap.getStatus(ruid, ruid_original, new MPRStatusResp.IStatusCallback() {
            @Override
            public void onFailure(String error) {
                Log.e(TAG,"sendInquireStatusRequest() onFailure: " + error);
                if(actionStatusResult != null) actionStatusResult.onError(error);
            }

            @Override
            public void onResponse(MPRStatusResp response) {
                Log.d(TAG, response.toString());
                fsm.fire(TRG_INQUIRY_START_RESP, response);
            }
        });
    }
//=======================================================================================
private  Func2<MPRStatusResp, State> recvInquireStatusResponse;
{
    recvInquireStatusResponse = new Func2<MPRStatusResp, State>() {
        @Override
        public State call(MPRStatusResp o1) {
            State dst = State.IDLE;
            // A nonzero request status returns to IDLE and is reported through onError.
            if(o1.body.getTxnStatusResponse.getTxnStatusResult.status == 0){
                // 15 means the queried transaction is still in progress: it becomes last_ruid and
                // CANCELING sends a cancel for it. 0 and every other value report the response and
                // stay IDLE.
                switch (o1.body.getTxnStatusResponse.getTxnStatusResult.ruid_original_status)
                {
                    case 0:
                        if(actionStatusResult != null) actionStatusResult.onResult(o1);
                        dst = State.IDLE;
                        break;
                    case 15:
                        last_ruid = o1.body.getTxnStatusResponse.getTxnStatusResult.ruid_original;
                        dst = State.CANCELING;
                        break;
                    default:
                        dst = State.IDLE;
                        if (actionStatusResult != null) actionStatusResult.onResult(o1);
                        break;
                }
            }
            else if(actionStatusResult != null) {
                actionStatusResult.onError("recvInquireStatusResponse() status = " + o1.body.getTxnStatusResponse.getTxnStatusResult.status);
            }
            Log.d(TAG,"recvInquireStatusResponse: " + o1 + "New State: " + dst.name());
            return dst;
        }
    };
}
    //=======================================================================================
public interface IActionSubscribeResult {
    /**
     * Gets the subscribe reply when its status is 0. onError gets transport errors or the reply's
     * status_msg.
     */
    void onResult(MPRSubscripeResp response);
    void onError(String error);
}
//=======================================================================================
    public String startSubsribe(String tid,int modus, IActionSubscribeResult responseResult) {
        String ruid = "";
        try {
            subscribeResult = responseResult;
            ruid = GetNewRuid();

            // tid and modus go into the subclass fields that sendSubscribeRequest reads.
            SubscribParameter p = new SubscribParameter(ruid,tid,modus);
            // Permitted only in IDLE. The machine stays IDLE throughout a subscribe, because
            // recvSubscribeResponse always returns IDLE.
            fsm.fire(TRG_SUBSCR_START_REQU,p);
        }
        catch (Exception ef)
        {
            Log.e(TAG,"startPayment() " + ef);
            if(responseResult != null)
                responseResult.onError(ef.getMessage());
        }
        return ruid;
    }
    //=======================================================================================
    private  Func2<SubscribParameter, State> sendSubscribeRequest;
    {sendSubscribeRequest = new Func2<SubscribParameter, State>() {
        @Override
        public State call(SubscribParameter o1) {
            Log.d(TAG,"sendSubscribeRequest: ");
            // o1 is the SubscribParameter built by startSubsribe, the only place that fires this
            // trigger, so o1.tid and o1.modus are the subclass fields.
            sendSubscribeRequest(o1.ruid,o1.tid, o1.modus);
            return  fsm.getState();
        }
    };
    }
    //=======================================================================================
 private void sendSubscribeRequest(final String ruid, String tid, int modus)
    {
        // A failure goes to subscribeResult.onError and fires no trigger, so the machine stays
        // IDLE.
        soap.subscribe(ruid,tid, modus, new MPRSubscripeResp.ISubscribeCallback() {
            @Override
            public void onFailure(String error) {
                Log.e(TAG,"onFailure(): " + error);
                if(subscribeResult != null) subscribeResult.onError(error);
            }

            @Override
            public void onResponse(MPRSubscripeResp response) {
                Log.d(TAG,response.toString());
                fsm.fire(TRG_SUBSCR_START_RESP,response);
            }
        });
 }
//=======================================================================================
private  Func2<MPRSubscripeResp, State> recvSubscribeResponse;
{recvSubscribeResponse = new Func2<MPRSubscripeResp, State>() {
    @Override
    public State call(MPRSubscripeResp o1) {
        Log.d(TAG,"dstStateSelIdleSubscribeRes: " + o1 +  " STATE: " + fsm.getState().toString());
        // Whatever the status, the machine returns to IDLE. Status 0 reports the response; any
        // other status reports status_msg through onError.
        if(o1.body.subscribeResponse.subscribeResult.status == 0) {
            if(subscribeResult != null)subscribeResult.onResult(o1);
        }
        else {
            if (subscribeResult != null)
                subscribeResult.onError(o1.body.subscribeResponse.subscribeResult.status_msg);
        }
        return State.IDLE;
    }
};}
//=======================================================================================
    private static class RunnableTmo implements Runnable {
        final private Runnable onTimeout;
        private long duration;
        private boolean running = false;
        private long startedAt = 0;

        public RunnableTmo(final Runnable onTimeout) {
            this.onTimeout = onTimeout;
        }

        public void start(Handler handler,long duration){
            // A second start while armed is ignored, keeping the first deadline instead of
            // extending it.
            if (running) return;
            this.duration = duration;
            running = true;
            this.startedAt = System.currentTimeMillis();
            handler.postDelayed(this, duration);
        }

        public void stop(Handler handler){
            // removeCallbacks(this) drops the pending post, so onTimeout does not run after a
            // stop.
            if (!running) return;
            running = false;
            handler.removeCallbacks(this);
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Milliseconds since the last start, e.g. 1500 when started one and a half seconds ago.
         * Before any start, startedAt is 0, so this returns the full current epoch time.
         */
        public long elapsed() {
            return System.currentTimeMillis() - startedAt;
        }

        @Override
        public void run() {
            // Does nothing if stop ran first. running is cleared before onTimeout, so isRunning is
            // false inside the callback and a start there arms the timer again.
            if (!running) return;
            running = false;
            onTimeout.run();
        }
    }
}
