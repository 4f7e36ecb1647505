/*
 * Drives a taxameter through short text commands and routes its replies back to the app. Entry
 * points such as setRebate wrap their arguments in TaxmtrActions objects and queue them. Only one
 * action, actTaxmtrAct, is in flight, and its Exec* helper sends a command like
 * TAXSET[01A],[REBATE],[0015] through sendToShx. parseTaxameterMessage splits each reply and calls
 * successAction or errorAction, which answer the Cordova callback, schedule retries and free the
 * queue for its next action on the worker handler's timer. State, driver ids, callbacks and object
 * ids are shared between senders and parser, and subclasses tune behaviour through overridable
 * hooks.
 */
package at.nortatix.bluetoothDevice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import at.norvatix.utils.FahrerappUtils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one family of taxameters. Concrete subclasses, several of which startHwTest checks for,
 * supply the model-specific hooks and the name. Timer-driven steps reach this class through
 * handleMessageCallback.
 */
public abstract class HaleCanTaxameter extends Taxameter {
    // the action queue's timer messages (Taxameter.taxMsg)
    private static final int MSG_TAX_ACTION_TMO = taxMsg.MSG_TAX_ACTION_TMO;
    /**
     * Queue timer: started with the finished action's getNextActTmo pause, and when it fires
     * testQueue starts the next queued action. The action timeout above is armed with getAnswTmo
     * whenever an action is sent, and it becomes an errorAction if no reply arrives in time.
     */
    private static final int MSG_TAX_QUEUE_TMO = taxMsg.MSG_TAX_NEXT_ACT_TMO;
    /**
     * Posted by successAction with a non-zero delay. On arrival the success is completed with
     * delay 0, so the queue stays blocked for the whole delay.
     */
    private static final int MSG_ACTION_DELAY = taxMsg.MSG_TAX_SUCCACT_DELAY;
    /**
     * Posted by errorAction while retries remain. handleMessageCallback then decrements the retry
     * count and re-sends the current action, with the error text carried in msg.obj.
     */
    private static final int MSG_RETRY_ACTION = taxMsg.MSG_TAX_ERRACT_DELAY;
    /**
     * Last known taxameter state, updated from STATE replies and errors. The shift decisions,
     * setAddFee and ExecResetSettings branch on it, and a state word that eTaxState does not know
     * becomes UNKNOWN.
     */
    protected eTaxState taxmtrState;
    /**
     * Object id of the most recent command of each kind, written by its Exec* class at send time
     * and -1 before that. getFunctionCallbackContext compares a reply's id against these fields to
     * find which action an ADDRESS or UNKNOWNEXCEPTION reply belongs to, because those words are
     * shared by several commands.
     */
    private int objIdOrderedTrip = -1;
    private int objIdSwitchOnRate = -1;
    private int objIdAllInclusive = -1;
    private int objIdShiftStart = -1;
    private int objIdShiftStop = -1;
    private int objIdVersionReq = -1;
    private int objIdSpecReq = -1;
    private int objIdPrtSpecRec = -1;
    private int objIdSetRebate = -1;
    private int objIdSetAddFee = -1;
    private int objIdSetTip = -1;
    private int objIdSetCurrFact = -1;
    private int objIdSetDateTime = -1;
    private int objIdStartPause = -1;
    private int objIdStopPause = -1;
    private int objIdSetLicense = -1;
    private int objIdSetSignature = -1;
    private int objIdGetLicense = -1;
    private int objIdSetEntryAddress = -1;
    private int objIdSetExitAddress = -1;
    private int objIdSetHaleTms30JsonObj = -1;
    private int objIdStateRequ = -1;
    private int objIdAkzRequ = -1;
    /**
     * Callback of the command of each kind last sent to the device, captured by its Exec* class at
     * send time so the reply parser can answer it. A later command of the same kind overwrites the
     * value. cbCtxSetLicense serves both the license and the signature step.
     */
    private CallbackContext cbCtxOrderedTrip = null;
    private CallbackContext cbCtxSwitchOnRate = null;
    private CallbackContext cbCtxAllInclusive = null;
    private CallbackContext cbCtxSetLicense = null;
    private CallbackContext cbCtxShiftStart = null;
    private CallbackContext cbCtxShiftStop = null;
    private CallbackContext cbCtxSetRebate = null;
    private CallbackContext cbCtxSetAddFee = null;
    private CallbackContext cbCtxSetTip = null;
    private CallbackContext cbCtxSetCurrFact = null;
    private CallbackContext cbCtxSetDateTime = null;
    private CallbackContext cbCtxStartPause = null;
    private CallbackContext cbCtxStopPause = null;
    private CallbackContext cbCtxSetEntryAddress = null;
    private CallbackContext cbCtxSetExitAddress = null;
    private CallbackContext cbCtxSetHaleTmsJsonObj = null;
    private CallbackContext cbCtxGetAkz = null;
    /**
     * Callback registered by initExecPendingActionsCb. It is answered OK when a requested STATE
     * reply reports FREE and ERROR otherwise.
     */
    private CallbackContext cbCtxPendingActions = null;
    /**
     * One held-back add-fee action waiting for the OCCUPIED state. A newer setAddFee replaces it
     * and resetSettings drops it.
     */
    private TaxmtrActions.TaxmtrAct occupiedTaxAct = null;
    /**
     * Pending actions in execution order. testQueue takes the head once actTaxmtrAct is null.
     */
    private LinkedList<TaxmtrActions.TaxmtrAct> queue = null;
    /**
     * The action currently executing, or null when the queue is idle. While it is set, testQueue
     * starts nothing, which serializes the commands. successAction and errorAction clear it only
     * after the reply or after the last retry.
     */
    private TaxmtrActions.TaxmtrAct actTaxmtrAct = null;
    /**
     * True until the first initTaxmeter call, so a settings reset is queued only on the first
     * initialization.
     */
    private boolean resetSetting = true;

    /**
     * Filled by setVersion and returned by getVersion; it stays empty until a version reply has
     * been handled.
     */
    private String strVersion = "";
    private String strSpec = "";
    protected boolean configMode = false;
    /**
     * Base64 license summary last reported by the device, taken from a TAXLICGET reply or from the
     * fourth field of a TAXSIGN OK reply. showLicenseDetailsCallback reads it.
     */
    private String taxmetrLicense = "";
    /**
     * Becomes true once the device has answered with a license value. Until then the details
     * report shows the waiting text instead of the device license.
     */
    private boolean taxmetrLicResponse = false;
    /**
     * Name from the last startShift request, reused by onTaxStateUpdate when it restarts a shift
     * on its own.
     */
    protected String driverName = "";
    /**
     * Driver id from the last startShift request. It is compared with driverIdTaxmtr, the id the
     * device reports in a DRIVERID field or that is set on SHIFTSTART OK, to decide whether a
     * shift must be restarted. Zero means unknown.
     */
    protected int driverIdServer = 0;
    protected int driverIdTaxmtr = 0;

    /**
     * Break state of the device, set from STATE replies and from PAUSESTART/PAUSEEND results.
     * ExecStopPause skips sending when it is already PAUSE_OFF.
     */
    protected Taxameter.eBreakStatus breakState;
    /**
     * Outcome of the shift checks: send nothing, a shift start, a shift end, or an end followed by
     * a new start.
     */
    protected enum eShiftAction {
        DO_NOTHING, START_SHIFT, STOP_SHIFT, RESTART_SHIFT
    }

    /**
     * Sets up an empty queue with UNKNOWN taxameter and break state, and seeds the specification
     * bundle with the device name before any SPECIFICATIONS reply replaces it.
     */
    public HaleCanTaxameter(Handler msgHandler, ISHXSendFunc iShx, boolean configMode) {
        super(msgHandler, iShx);

        this.configMode = configMode;
        queue = new LinkedList<TaxmtrActions.TaxmtrAct>();
        taxmtrState = eTaxState.UNKNOWN;
        breakState = eBreakStatus.UNKNOWN;
        bundleSpec.putString("TAXAMETER", getTaxameterName());
    }

    /**
     * Same as above, but starts from a known taxameter state instead of UNKNOWN.
     */
    public HaleCanTaxameter(Handler msgHandler, ISHXSendFunc iShx, eTaxState taxStat, boolean configMode){
        this(msgHandler, iShx, configMode);
        taxmtrState = taxStat;
    }

    /**
     * Hardware test run: queues a specification request, a license read for the listed models, a
     * state request and a shift start, in that order. Each action runs only after the previous one
     * finishes, and their replies print results through showHwTestMsg in parseTaxameterMessage.
     */
    @Override
    public void startHwTest(IHwKonfigTestInfo iInformation, int trId, int cmd) {
        super.startHwTest(iInformation, trId, cmd);
        showHwTestMsg("Taxameter: " + getTaxameterName());
        specificationRequest();
        if(this instanceof HaleCanTaxmtrMct07 || this instanceof HaleCanTaxmtrMM03 ||
                            this instanceof HaleCanTaxmtrSei3 || this instanceof HaleCanTaxmtrSpt03R)  getLicense(null);
        stateRequest();
        // Starts a test shift with driver number 1 and no callback. When the check action runs, it
        // also overwrites driverIdServer and driverName.
        startShift(null, 1, "John Doe");
    }

    /**
     * Queues a shift-end check, which sends SHIFTEND only if the state is not ZWS.
     */
    @Override
    public void stopHwTest(IHwKonfigTestInfo cmd) {
        super.stopHwTest(cmd);
        stopShift(null);
    }

    /**
     * Decides how startShift proceeds from the current state and the two driver ids. ZWS_OFF
     * always yields DO_NOTHING. With both ids above zero, different ids give RESTART_SHIFT unless
     * the state is ZWS, where a plain START_SHIFT is enough; equal ids start a shift only in ZWS.
     * With either id unknown, ZWS starts a shift and any other state does nothing. Example: server
     * id 12, device id 7 and state FREE give RESTART_SHIFT; the same ids in ZWS give START_SHIFT.
     */
    protected eShiftAction getNextShiftStartAction(){
        eShiftAction action =  eShiftAction.DO_NOTHING;

        Log.d("TAXAMETER", "getNextShiftStartAction(): State: "+ taxmtrState.toString() + " DriverID-Taxmeter =  " + driverIdTaxmtr + " DriverID-Server = " + driverIdServer);

        if(taxmtrState != Taxameter.eTaxState.ZWS_OFF){
            if(driverIdServer > 0 && driverIdTaxmtr > 0){

                if(driverIdServer != driverIdTaxmtr){
                    if(taxmtrState != Taxameter.eTaxState.ZWS){
                        action =  eShiftAction.RESTART_SHIFT;
                    }else{
                        action =  eShiftAction.START_SHIFT;
                    }
                }else{
                    if(taxmtrState == Taxameter.eTaxState.ZWS){
                        action =  eShiftAction.START_SHIFT;
                    }else{
                        action =  eShiftAction.DO_NOTHING;
                    }
                }
            }else{
                if(taxmtrState == Taxameter.eTaxState.ZWS){
                    action =  eShiftAction.START_SHIFT;
                }else{
                    action =  eShiftAction.DO_NOTHING;
                }
            }
        }

        return action;
    }
    /**
     * Ends a shift unless the state is ZWS; every other state, including ZWS_OFF and UNKNOWN,
     * yields STOP_SHIFT.
     */
    protected eShiftAction getNextShiftStopAction(){
        eShiftAction action =  eShiftAction.DO_NOTHING;

        Log.d("TAXAMETER", "getNextShiftStopAction(): State: "+ taxmtrState.toString() + " DriverID-Taxmeter =  " + driverIdTaxmtr + " DriverID-Server = " + driverIdServer);
        if(taxmtrState == Taxameter.eTaxState.ZWS){
            action =  eShiftAction.DO_NOTHING;
        }else{
            action =  eShiftAction.STOP_SHIFT;
        }
        return action;
    }
    /**
     * Marks the device driver id as unknown after a shift end or an unreadable DRIVERID field.
     */
    private void resetTaxmtrDriverId(){
        driverIdTaxmtr = 0;
    }
    private void setTaxmtrDriverId(int driverId){
        driverIdTaxmtr = driverId;
    }
    /**
     * Each q* helper below pairs an Exec* sender with its arguments in the matching TaxmtrActions
     * type and queues it; the Exec* classes read those arguments back from values in the same
     * order. The action class also identifies the reply, because successAction and errorAction act
     * only when the current action has that class.
     */
    private void qGetSpecifications(TaxmtrActions.IExecute iExecute){
        TaxmtrActions.TaxActGetSpec taxAct = new TaxmtrActions.TaxActGetSpec(iExecute, null);
        addActionInQueue(taxAct);
    }
    /**
     * Placed directly behind a queued specification request, or at the head if none is queued.
     * This helper does not start the queue itself.
     */
    private void qGetPrinterSpecifications(TaxmtrActions.IExecute iExecute){
        TaxmtrActions.TaxActGetPrinterSpec taxAct = new TaxmtrActions.TaxActGetPrinterSpec(iExecute, null);
        addActionAfter(taxAct, TaxmtrActions.TaxActGetSpec.class);
    }
    private void qStartShift(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int number, String name){
        TaxmtrActions.TaxmtrActShiftStart taxAct = new TaxmtrActions.TaxmtrActShiftStart(iExecute, cbCtx, number, name);
        addActionInQueue(taxAct);
    }
    /**
     * The FirstAct variants put the action at the head, so it runs before anything already queued.
     * Several such calls made in turn therefore end up in reverse order.
     */
    private void qStartShiftFirstAct(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int number, String name){
        TaxmtrActions.TaxmtrActShiftStart taxAct = new TaxmtrActions.TaxmtrActShiftStart(iExecute, cbCtx, number, name);
        addFirstActionInQueue(taxAct);
    }
    private void qStopShift(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActShiftEnd taxAct = new TaxmtrActions.TaxActShiftEnd(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    private void qStopShiftFirstAct(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActShiftEnd taxAct = new TaxmtrActions.TaxActShiftEnd(iExecute, cbCtx);
        addFirstActionInQueue(taxAct);
    }
    private void qSetRebate(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int rebate){
        TaxmtrActions.TaxActSetRebate taxAct = new TaxmtrActions.TaxActSetRebate(iExecute, cbCtx, rebate);
        addActionInQueue(taxAct);
    }
    private void qSetAddFee(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int addFee){
        TaxmtrActions.TaxActSetAddFee taxAct = new TaxmtrActions.TaxActSetAddFee(iExecute, cbCtx, addFee);
        addActionInQueue(taxAct);
    }
    /**
     * Builds an add-fee action without queuing it, so setAddFee can hold it until OCCUPIED.
     */
    private TaxmtrActions.TaxmtrAct qGetAddFeeTaxAct(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int addFee){
        TaxmtrActions.TaxActSetAddFee taxAct = new TaxmtrActions.TaxActSetAddFee(iExecute, cbCtx, addFee);
        return taxAct;
    }
    private void qSetCurrConvFact(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int currFact){
        TaxmtrActions.TaxActSetCurrConvFact taxAct = new TaxmtrActions.TaxActSetCurrConvFact(iExecute, cbCtx, currFact);
        addActionInQueue(taxAct);
    }
    private void qSetDateTime(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, Calendar calendar){
        TaxmtrActions.TaxActSetDateTime taxAct = new TaxmtrActions.TaxActSetDateTime(iExecute, cbCtx, calendar);
        addActionInQueue(taxAct);
    }
    private void qSetStartPause(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActStartPause taxAct = new TaxmtrActions.TaxActStartPause(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    private void qSetStopPause(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActStopPause taxAct = new TaxmtrActions.TaxActStopPause(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    private void qSetStopPauseFirstAct(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActStopPause taxAct = new TaxmtrActions.TaxActStopPause(iExecute, cbCtx);
        addFirstActionInQueue(taxAct);
    }
    private void qSetTip(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int tip){
        TaxmtrActions.TaxActSetTip taxAct = new TaxmtrActions.TaxActSetTip(iExecute, cbCtx, tip);
        addActionInQueue(taxAct);
    }
    private void qSetLicense(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, String license){
        TaxmtrActions.TaxActSetLicense taxAct = new TaxmtrActions.TaxActSetLicense(iExecute, cbCtx, license);
        addActionInQueue(taxAct);
    }
    private void qSetSignature(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, String signature){
        TaxmtrActions.TaxActSetSignature taxAct = new TaxmtrActions.TaxActSetSignature(iExecute, cbCtx, signature);
        addActionInQueue(taxAct);
    }
    private void qSetEntryAddress(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, String town, String street){
        TaxmtrActions.TaxActSetEntryAddress taxAct = new TaxmtrActions.TaxActSetEntryAddress(iExecute, cbCtx, town, street);
        addActionInQueue(taxAct);
    }
    private void qSetExitAddress(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, String town, String street){
        TaxmtrActions.TaxActSetExitAddress taxAct = new TaxmtrActions.TaxActSetExitAddress(iExecute, cbCtx, town, street);
        addActionInQueue(taxAct);
    }
    private void qSetHaleTms30JsonObj(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, String jsonObj){
        TaxmtrActions.TaxActSetHaleTms30JsonObj taxAct = new TaxmtrActions.TaxActSetHaleTms30JsonObj(iExecute, cbCtx, jsonObj);
        addActionInQueue(taxAct);
    }
    private void qSetOrderedTrip(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int orderFlag){
        TaxmtrActions.TaxActSetOrderTripFlag taxAct = new TaxmtrActions.TaxActSetOrderTripFlag(iExecute, cbCtx, orderFlag);
        addActionInQueue(taxAct);
    }
    private void qSetSwitchOnRateLevel(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int onRate){
        TaxmtrActions.TaxActSetSwitchOnRateLevel taxAct = new TaxmtrActions.TaxActSetSwitchOnRateLevel(iExecute, cbCtx, onRate);
        addActionInQueue(taxAct);
    }
    private void qSetOrderedTripFirstAct(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int orderFlag){
        TaxmtrActions.TaxActSetOrderTripFlag taxAct = new TaxmtrActions.TaxActSetOrderTripFlag(iExecute, cbCtx, orderFlag);
        addFirstActionInQueue(taxAct);
    }
    private void qSetAllInclusivePrice(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int allInclusivePrice){
        TaxmtrActions.TaxActSetAllInclusivePrice taxAct = new TaxmtrActions.TaxActSetAllInclusivePrice(iExecute, cbCtx, allInclusivePrice);
        addActionInQueue(taxAct);
    }
    private void qCheckShiftStartState(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, int number, String name){
        TaxmtrActions.TaxmtrActCheckShiftStart taxAct = new TaxmtrActions.TaxmtrActCheckShiftStart(iExecute, cbCtx, number, name);
        addActionInQueue(taxAct);
    }
    private void qCheckShiftStopState(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActCheckShiftEnd taxAct = new TaxmtrActions.TaxActCheckShiftEnd(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    private void qStateRequest(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActStateRequest taxAct = new TaxmtrActions.TaxActStateRequest(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    protected void qShiftRequest(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActShiftRequest taxAct = new TaxmtrActions.TaxActShiftRequest(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    private void qAkzRequest(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActAkzRequest taxAct = new TaxmtrActions.TaxActAkzRequest(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    private void qLicenseRequest(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActLicenseRequest taxAct = new TaxmtrActions.TaxActLicenseRequest(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    /**
     * Queues a synthetic result for an action type. ExecTaxmActionResult then reports success or
     * error as if the device had answered.
     */
    private void qTaxActionResult(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx, Type type, boolean ok, String result){
        TaxmtrActions.TaxActResult taxAct = new TaxmtrActions.TaxActResult(iExecute, cbCtx, type, ok, result);
        addActionInQueue(taxAct);
    }
    private void qResetSettings(TaxmtrActions.IExecute iExecute, CallbackContext cbCtx){
        TaxmtrActions.TaxActResetTaxmtr taxAct = new TaxmtrActions.TaxActResetTaxmtr(iExecute, cbCtx);
        addActionInQueue(taxAct);
    }
    /**
     * Pushes the action to the head and starts it at once if nothing is running. While an action
     * runs, for example inside an Exec* execute call, the new action just waits at the head.
     */
    protected void addFirstActionInQueue(TaxmtrActions.TaxmtrAct taxAct){
        queue.addFirst(taxAct);
        testQueue();
    }
    /**
     * Inserts after the first queued action whose exact class equals afterActClass; subclasses do
     * not match. Example: queue [State, GetSpec, Rebate] with GetSpec gives [State, GetSpec, act,
     * Rebate]. The queue is not started here.
     */
    protected void addActionAfter(TaxmtrActions.TaxmtrAct act, Class afterActClass){
        int i = 0;
        for( ; i < queue.size(); i++){
            if(queue.get(i).getClass().equals(afterActClass)) {
                queue.add(i + 1, act);
                break;
            }
        }
        // With no match the loop ends with i equal to the size, so the action goes to the head
        // instead.
        if(i >= queue.size()){
            queue.addFirst(act);
        }
    }
    /**
     * Appends to the tail and starts the action if the queue is idle.
     */
    private void addActionInQueue(TaxmtrActions.TaxmtrAct taxAct){
        queue.add(taxAct);
        testQueue();
    }
    /**
     * Starts the head only when no action is running. On an empty queue poll returns null, so
     * actTaxmtrAct stays null and execAction only clears the action timeout.
     */
    private void testQueue(){
        if(actTaxmtrAct==null){
            actTaxmtrAct = queue.poll();
            execAction(actTaxmtrAct);
        }
    }
    /**
     * Arms the answer timeout before sending, so a reply that never comes ends in errorAction via
     * MSG_TAX_ACTION_TMO.
     */
    private void execAction(TaxmtrActions.TaxmtrAct taxAct){
        stopTimer(MSG_TAX_ACTION_TMO);
        if(taxAct != null) {
            startTimer(MSG_TAX_ACTION_TMO, taxAct.getAnswTmo());
            taxAct.execFunc();
        }
    }
    /**
     * Ends or retries the current action after a failure reply, a send failure or a timeout.
     * Nothing happens unless the current action has the given class or is a TaxActResult, so an
     * error reply for another command cannot end the running action. With retries left, the same
     * action is re-sent after its getNextActTmo pause; otherwise the failure is reported and the
     * queue moves on.
     */
    protected void errorAction(Type type, CallbackContext cbCtx, String msg){
        if(actTaxmtrAct != null && actTaxmtrAct.getClass().equals(type) || actTaxmtrAct != null && actTaxmtrAct.getClass().equals(TaxmtrActions.TaxActResult.class)) {
            stopTimer(MSG_TAX_ACTION_TMO);

            // The retry goes through MSG_RETRY_ACTION. actTaxmtrAct stays set meanwhile, so the
            // queue remains blocked.
            if (actTaxmtrAct.getRetries() > 0) {
                int nextTmo = actTaxmtrAct.getNextActTmo();
                Message msgobj = new Message();
                msgobj.what = MSG_RETRY_ACTION;
                msgobj.obj = msg;
                mWorkerHandler.sendMessageDelayed(msgobj, nextTmo);
            } else {
                // After the last failed specification request, the bundle is replaced by one that
                // holds only the taxameter name. This also clears wait bit 1 and may release the
                // init wait.
                if (actTaxmtrAct != null && actTaxmtrAct.getClass().equals(TaxmtrActions.TaxActGetSpec.class)) { //CONNECTION failed
                    String[] errSpecArray = new String[]{"TAXAMETER:" + getTaxameterName()};
                    setSpecifications(errSpecArray);
                }
                if (actTaxmtrAct != null && actTaxmtrAct.getClass().equals(TaxmtrActions.TaxActGetPrinterSpec.class)) { //CONNECTION to printer failed
                    mWorkerHandler.sendEmptyMessage(777);
                }
                // The caller gets an error with ERRNR 5 and the device's error text; an action
                // without a callback fails without any answer.
                if (null != cbCtx) {
                    Bundle result = new Bundle();
                    result.putInt("ERRNR", 5);
                    result.putString("ERRMSG", msg);
                    sendCordovaResult(cbCtx, false, PluginResult.Status.ERROR, result);
                }
                // Reads the pause before clearing the current action; the queue timer then starts
                // the next one.
                int nextTmo = actTaxmtrAct.getNextActTmo();
                actTaxmtrAct = null;
                startTimer(MSG_TAX_QUEUE_TMO, nextTmo);
            }
        }
    }

    /**
     * Completes the current action if it has the given class or is a TaxActResult. With delay 0 it
     * answers the callback with an empty OK bundle, clears actTaxmtrAct and starts the queue
     * timer. With a delay, both the answer and the release are postponed: MSG_ACTION_DELAY comes
     * back after delay ms and calls this again with delay 0. Example: SHIFTEND OK with the default
     * 10000 ms keeps the queue blocked for ten seconds.
     */
    private void successAction(Type type, CallbackContext cbCtx, int delay){
        if(actTaxmtrAct != null && actTaxmtrAct.getClass().equals(type) || actTaxmtrAct != null && actTaxmtrAct.getClass().equals(TaxmtrActions.TaxActResult.class)) {
            stopTimer(MSG_TAX_ACTION_TMO);
            if (delay == 0) {
                if (null != cbCtx) {
                    sendCordovaResult(cbCtx, false, PluginResult.Status.OK, new Bundle());
                }
                int nextTmo = actTaxmtrAct.getNextActTmo();
                actTaxmtrAct = null;
                startTimer(MSG_TAX_QUEUE_TMO, nextTmo);
            } else {   // finish the action after the delay, the queue waits until then
                Message msgobj = new Message();
                msgobj.what = MSG_ACTION_DELAY;
                msgobj.obj = new SuccActionPar(type, cbCtx);
                mWorkerHandler.sendMessageDelayed(msgobj, delay);
            }
        }
    }
    /**
     * Carries the action type and callback through the delayed success message.
     */
    private static class SuccActionPar{
        private Type type;
        private CallbackContext cbCtx;

        public SuccActionPar(Type type, CallbackContext cbCtx){
            this.type = type;
            this.cbCtx = cbCtx;
        }
    }

    /**
     * Immediate success, used for every reply except the delayed shift end.
     */
    protected void successAction(Type type, CallbackContext cbCtx){
        successAction(type, cbCtx, 0);
    }

    /**
     * waitReqAnsw collects outstanding init answers as bits: 1 for specifications and 2 for
     * version. Once both are cleared, the init timeout is stopped and MSG_TAX_INIT_REQ_READY is
     * posted. Example: the value is 3 after both requests, 2 after the spec reply and 0 after the
     * version reply.
     */
    private void checkVersRequReady(){
        if(waitReqAnsw == 0){
            stopTimer(taxMsg.MSG_TAX_INIT_REQ_TMO);
            mWorkerHandler.sendEmptyMessage(taxMsg.MSG_TAX_INIT_REQ_READY);
        }
    }
    /**
     * Sends the version query directly, bypassing the queue, and marks bit 2 as outstanding.
     */
    private void sendGetVersion(){
        waitReqAnsw |= 2;
        objIdVersionReq = getObjId();
        String data = String.format("TAXGET[%03X],[VERSION]", objIdVersionReq);
        sendToShx(data.getBytes());
    }
    /**
     * Stores the version and clears bit 2.
     */
    private void setVersion(String strVersion){
        this.strVersion = strVersion;
        waitReqAnsw &= ~2;
        checkVersRequReady();
    }

    @Override
    public String getVersion() {
        return strVersion;
    }
    /**
     * Single-string variant that clears bit 1 the same way setSpecifications does.
     */
    private void setSpecification(String strSpec){
        this.strSpec = strSpec;
        waitReqAnsw &= ~1;
        checkVersRequReady();
    }
    /**
     * Rebuilds bundleSpec from the reply fields via stringArray2Bundle and clears bit 1, which
     * releases the init wait once the version bit is also clear.
     */
    private void setSpecifications(String[] specs){
        bundleSpec.clear();
        bundleSpec = stringArray2Bundle(specs);
        waitReqAnsw &= ~1;
        checkVersRequReady();
    }

    /**
     * Builds readable text from a license server response. data.licenseSummary is Base64-decoded
     * as UTF-8 and pretty-printed with a two-space indent when it looks like a JSON object,
     * followed by the signature and signatureFormat. Problems never throw; they come back as the
     * returned text, for example Missing 'data' object in JSON. Here its result feeds only a debug
     * log.
     */
    public static String decodeFullLicenseResponse(String fullJsonResponse) {
        try {
            JSONObject root = new JSONObject(fullJsonResponse);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                return "Missing 'data' object in JSON";
            }

            // optString with a null fallback yields null for a missing key, and the check below
            // turns that into an error text.
            String licenseSummaryB64 = data.optString("licenseSummary", null);
            String signatureB64 = data.optString("signature", null);
            int signatureFormat = data.optInt("signatureFormat", -1);

            if (licenseSummaryB64 == null) {
                return "Missing 'licenseSummary' in data";
            }

            // Decode Base64
            byte[] decodedBytes = Base64.decode(licenseSummaryB64, Base64.DEFAULT);
            String decodedString = new String(decodedBytes, "UTF-8").trim();

            // Prettify if JSON
            StringBuilder sb = new StringBuilder();
            sb.append("Decoded licenseSummary (pretty JSON):\n");
            // Only a trimmed text that starts with { and ends with } is parsed as JSON; anything
            // else is appended as plain text.
            if (decodedString.startsWith("{") && decodedString.endsWith("}")) {
                JSONObject summaryJson = new JSONObject(decodedString);
                sb.append(summaryJson.toString(2));
            } else {
                sb.append("(Not JSON): ").append(decodedString);
            }

            // Signature info
            sb.append("\n\nSignature: ").append(signatureB64 != null ? signatureB64 : "<missing>");
            // optInt defaults to -1, so a missing format prints <missing>, while any value from
            // zero up is printed as is.
            sb.append("\nSignatureFormat: ").append(signatureFormat >= 0 ? signatureFormat : "<missing>");

            return sb.toString();

        } catch (JSONException e) {
            return "Invalid JSON: " + e.getMessage();
        } catch (Exception e) {
            return "Error decoding response: " + e.getMessage();
        }
    }

    /**
     * Turns a Base64 license summary into hardware-test text. For each license package whose
     * service is tms, each license with featureIds gets a type, an expiry line and one line per
     * feature. An empty or missing package list prints NO LICENSE. Any exception, such as from a
     * package without service, which getString rejects, appends ERROR and the message to the text
     * built so far.
     */
    private String showLicenseSummary(String licSummaryBase64) {
        StringBuilder sb = new StringBuilder();
        try {
            // --- Base64 decode ---
            byte[] licDecoded = Base64.decode(licSummaryBase64, Base64.DEFAULT);
            String licSummaryJSONStr = new String(licDecoded);
            JSONObject licSummaryJSON = new JSONObject(licSummaryJSONStr);

            JSONObject device = licSummaryJSON.optJSONObject("device");
            JSONArray licPackages = licSummaryJSON.optJSONArray("licensePackages");

            if (licPackages==null || licPackages.length()==0) {
                sb.append("\nLICENSE: NO LICENSE" + "\n");
            }
            for (int i = 0; licPackages != null && i < licPackages.length(); i++) {
                JSONObject licPackage = licPackages.optJSONObject(i);
                if (licPackage != null && licPackage.getString("service").equals("tms")) {
                    JSONArray licenses = licPackage.optJSONArray("licenses");
                    for (int r = 0; licenses != null && r < licenses.length(); r++) {
                        JSONObject licObj = licenses.optJSONObject(r);
                        if(licObj != null) {
                            JSONArray featureIds = licObj.optJSONArray("featureIds");
                            if (featureIds != null) {
                                // The type comes from the text of the whole featureIds array, and
                                // Fiscal wins over Basic. Example: ["Basic","Fiscal"] gives
                                // FISCAL, ["Basic"] gives BASIC, and any other list gives UNKNOWN.
                                eLicenseType licType = eLicenseType.UNKNOWN;
                                if(featureIds.toString().contains("Fiscal")) licType = eLicenseType.FISCAL;
                                else if(featureIds.toString().contains("Basic")) licType = eLicenseType.BASIC;

                                sb.append("\nLICENSE: " + licType + "\n");
                                sb.append("EXPIRY: " + (licObj.optString("expiry")!=null?licObj.optString("expiry"):"---") + "\n");
                                sb.append("\nFEATURES:\n");
                                for (int k = 0; k < featureIds.length(); k++) {
                                   sb.append("* " + featureIds.getString(k) + "\n");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            sb.append("ERROR: " + e.getMessage());
        }
        return sb.toString();
    }

    /**
     * License type shown in the reports, derived from featureIds.
     */
    private enum eLicenseType {UNKNOWN, BASIC, FISCAL};

    /**
     * Like showLicenseSummary, but framed for the details dialog. Each tms package opens a banner
     * with the title plus the device model and serial, and each license follows a separator line.
     * With no packages, one banner with device data and NO LICENSE is produced. On failure, a
     * banner with the error text is appended to whatever was already built.
     */
    private String createLicenseDetailsResult(String licSummaryBase64, String title) {
        StringBuilder sb = new StringBuilder();
        try {
            // --- Base64 decode ---
            byte[] licDecoded = Base64.decode(licSummaryBase64, Base64.DEFAULT);
            String licSummaryJSONStr = new String(licDecoded);
            JSONObject licSummaryJSON = new JSONObject(licSummaryJSONStr);

            JSONObject device = licSummaryJSON.optJSONObject("device");
            JSONArray licPackages = licSummaryJSON.optJSONArray("licensePackages");

            if (licPackages==null || licPackages.length()==0) {
                sb.append("\n###############################\n").append(title).append("\n###############################\n");
                if(device != null) {
                    sb.append("MODEL: " + device.optString("model", ""));
                    sb.append("\n");
                    sb.append("SERIAL: " + device.optString("serialNo", ""));
                    sb.append("\n");
                }
                sb.append("-----------------------------\n");
                sb.append("\nLICENSE: NO LICENSE" + "\n");
            }
            for (int i = 0; licPackages != null && i < licPackages.length(); i++) {
                JSONObject licPackage = licPackages.optJSONObject(i);
                if (licPackage != null && licPackage.getString("service").equals("tms")) {
                    JSONArray licenses = licPackage.optJSONArray("licenses");
                    sb.append("\n###############################\n").append(title).append("\n###############################\n");
                    sb.append("\n");
                    if(device != null) {
                        sb.append("MODEL: " + device.optString("model", ""));
                        sb.append("\n");
                        sb.append("SERIAL: " + device.optString("serialNo", ""));
                        sb.append("\n");
                    }
                    for (int r = 0; licenses != null && r < licenses.length(); r++) {
                        JSONObject licObj = licenses.optJSONObject(r);
                        if(licObj != null) {
                            JSONArray featureIds = licObj.optJSONArray("featureIds");
                            if (featureIds != null) {
                                eLicenseType licType = eLicenseType.UNKNOWN;
                                if(featureIds.toString().contains("Fiscal")) licType = eLicenseType.FISCAL;
                                else if(featureIds.toString().contains("Basic")) licType = eLicenseType.BASIC;
                                sb.append("\n-----------------------------\n");
                                sb.append("\nLICENSE: " + licType + "\n");
                                sb.append("EXPIRY: " + (licObj.optString("expiry") != null ? licObj.optString("expiry") : "---") + "\n");
                                sb.append("\nFEATURES:\n");
                                for (int k = 0; k < featureIds.length(); k++) {
                                    sb.append("* " + featureIds.getString(k) + "\n");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            sb.append("\n###############################\n").append(title).append("\n###############################\n");
            sb.append("\n");
            sb.append("ERROR: " + e.getMessage());
        }
        return sb.toString();
    }
    /**
     * Starts a server license request only when both user and password are non-empty; otherwise
     * nothing is sent and the callback is never called. The answer arrives through one of the two
     * ILicenseCallback instances below.
     */
    protected void getTaxameterLicense(CallbackContext iCbCtx, String model, String user, String passwd, LicenseRequest.ILicenseCallback callback)  {
        if(user.length() > 0 && passwd.length() > 0) {
            LicenseRequest licenseRequest = new LicenseRequest();
            licenseRequest.getLicense(model, user, passwd, iCbCtx, callback);
        }
    }

    /**
     * Writes a license from the server into the taxameter: the response's licenseSummary and
     * signature are queued as two device commands, license first. The caller's callback is
     * answered once, when the signature step succeeds, or with an error from either step.
     */
    LicenseRequest.ILicenseCallback setLicenseInTaxameterCallback = new LicenseRequest.ILicenseCallback() {
        @Override
        public void onFailure(CallbackContext callbackContext, String msg) {
            Log.e("TAXAMETER", "licenseRequest onFailure() " + msg);
            FahrerappUtils.sendDebugMsgToServer("Taxameter License Request onFailure(): " + msg);
            callbackContext.error("LicenseRequest onFailure() " + msg);
        }

        @Override
        public void onResponse(CallbackContext callbackContext, JSONObject response) {

            try {
                String responseStr = response.toString();
                String hrStr = decodeFullLicenseResponse(responseStr);
                Log.d("TAXAMETER", "licenseRequest onResponse(): \n"+hrStr);
                // getString throws when either key is missing, which lands in the catch and sends
                // an error to the callback.
                String licSummary  = response.getString("licenseSummary");
                String signature  = response.getString("signature");
                Log.d("TAXAMETER", licSummary + signature);

                // Stored before queuing, so the TAXLIC and TAXSIGN replies can route their errors
                // and the final success to this caller.
                cbCtxSetLicense = callbackContext;

                setLicense(callbackContext, licSummary);  // the signature is sent after the license result
                setSignature(callbackContext, signature);

            } catch (Exception e) {
                FahrerappUtils.sendDebugMsgToServer("Taxameter License Request onResponse(): " + e.getMessage());
                callbackContext.error("Taxameter License Request onResponse(): " + e.getMessage());
            }
        }
    };

    /**
     * Builds the license-details report that compares the license stored in the taxameter with the
     * one the server offers. Both methods answer with success, so the caller always receives
     * readable text, failure messages included.
     */
    LicenseRequest.ILicenseCallback showLicenseDetailsCallback = new LicenseRequest.ILicenseCallback() {
        @Override
        public void onFailure(CallbackContext callbackContext, String msg) {
            Log.e("TAXAMETER", "getTaxameterLicenseDetails onFailure() " + msg);
            FahrerappUtils.sendDebugMsgToServer("Taxameter License Request onFailure(): " + msg);
            callbackContext.success("Taxameter License Request onFailure() " + msg);
        }

        @Override
        public void onResponse(CallbackContext callbackContext, JSONObject response) {

            try {
                Log.d("TAXAMETER", "getTaxameterLicenseDetails onResponse() " + response.toString());
                String licSummary  = response.getString("licenseSummary");
                String signature  = response.getString("signature");
                Log.d("TAXAMETER", licSummary + signature);
                String licDetails = "";
                // Shows a waiting message when the device has not reported a license yet, has
                // reported an empty one, or the server reply is BUSY.
                if(taxmetrLicense == null || taxmetrLicense.isEmpty() || "BUSY".equalsIgnoreCase(licSummary.trim()) || taxmetrLicResponse == false) {
                    licDetails += "\n###############################\n" + "CURRENT SETTING TAXIMETER" + "\n###############################\n";
                    licDetails += "\nINFO: WAITING FOR RESPONSE FROM HUB...TRY AGAIN IN A FEW SECONDS!";
                }
                else {
                    licDetails += createLicenseDetailsResult(taxmetrLicense, "CURRENT SETTING TAXIMETER");
                }
                // The server's license is always appended, even after the waiting message.
                licDetails +="\n\n" + createLicenseDetailsResult(licSummary, "HALE-LICENSE-SERVER");

                callbackContext.success(licDetails);
            } catch (Exception e) {
                FahrerappUtils.sendDebugMsgToServer("Taxameter License Request onResponse(): " + e.getMessage());
                callbackContext.success("Taxameter License Request failed: " + e.getMessage());
            }
        }
    };

    /**
     * Queues state and specification requests and arms a 15000 ms init timeout, which
     * MSG_TAX_INIT_REQ_READY from checkVersRequReady stops early. The reset is queued after the
     * state request, so ExecResetSettings normally sees the state from that reply.
     */
    @Override
    public void initTaxmeter(){
        stateRequest();
        specificationRequest();
        startTimer(taxMsg.MSG_TAX_INIT_REQ_TMO, 15000);
        if(resetSetting) resetSettings(null);
        resetSetting = false;
    }

    /**
     * If the taxameter is already FREE, the callback is answered OK at once; otherwise the answer
     * comes with the next requested STATE reply.
     */
    @Override
    public void initExecPendingActionsCb(CallbackContext cbCxtPending){
        cbCtxPendingActions = cbCxtPending;
        if(taxmtrState == eTaxState.FREE) sendCordovaResult(cbCtxPendingActions, true, PluginResult.Status.OK, new Bundle());
    }

    /**
     * Removes every queued action that is an instance of cls, subclasses included. The running
     * action is not in the queue, so it stays.
     */
    private void deleteExistingRequests(Class cls){
        if(queue != null) {
            Iterator<TaxmtrActions.TaxmtrAct> iterator = queue.iterator();
            while (iterator.hasNext()) {
                if(cls.isInstance(iterator.next())) iterator.remove();
            }
        }
    }

    /**
     * Sets wait bit 1 before queuing, so the init wait covers the specification answer.
     */
    private void specificationRequest(){
        waitReqAnsw |= 1;
        qGetSpecifications(new ExecSpecificationsRequest());
    }
    /**
     * Queued state query; its reply updates taxmtrState and may trigger onTaxStateUpdate.
     */
    protected void stateRequest(){
        qStateRequest(new ExecStateRequest(), null);
    }

    /**
     * Reads the control counter; the reply's key:value fields are returned to cbCtx as a bundle.
     */
    @Override
    public void getCtrlCounter(CallbackContext cbCtx){
        qAkzRequest(new ExecAkzRequest(), cbCtx);
    }
    /**
     * Queues nothing and never answers cbCtx.
     */
    @Override
    public void setOrderModus(CallbackContext cbCtx, int modus){
    }
    /**
     * When a subclass reports an active break, a PAUSEEND is queued ahead of the order flag, so
     * the flag is set after the break has ended.
     */
    @Override
    public void setOrderedTrip(CallbackContext cbCtx, int orderedTrip){
        if( checkAndStopBreakStaus() ) qSetStopPause(new ExecStopPause(), null);
        qSetOrderedTrip(new ExecSetOrderedTrip(), cbCtx, orderedTrip);
    }
    @Override
    public void setSwitchOnRateLevel(CallbackContext cbCtx, int onRateLevel){
        qSetSwitchOnRateLevel(new ExecSetSwitchOnRateLevel(), cbCtx, onRateLevel);
    }

    @Override
    public void setAllInclusivePrice(CallbackContext cbCtx, int allIncPrice){
        qSetAllInclusivePrice(new ExecSetAllInclusive(), cbCtx, allIncPrice);
    }

    /**
     * Printer specifications are queued right after a pending specification request; see
     * qGetPrinterSpecifications.
     */
    public void printerSpecRequest(){
        qGetPrinterSpecifications(new ExecPrinterSpecificationsRequest());
    }

    /**
     * Only queues a check. ExecCheckShiftStartState decides at execution time, using the state
     * current then, which commands actually go out.
     */
    @Override
    public void startShift(CallbackContext cbCtx, int number, String name){
        qCheckShiftStartState(new ExecCheckShiftStartState(), cbCtx, number, name);
    }
    /**
     * Only queues a check. ExecCheckShiftStopState decides at execution time whether SHIFTEND is
     * sent.
     */
    @Override
    public void stopShift(CallbackContext cbCtx){
        qCheckShiftStopState(new ExecCheckShiftStopState(), cbCtx);
    }
    /**
     * Lets outside code finish an action of the given type through the queue instead of through a
     * device reply.
     */
    public void taxmActionResult(CallbackContext cbCtx, Type type, boolean ok, String result){
        qTaxActionResult(new ExecTaxmActionResult(), cbCtx, type, ok, result);
    }

    @Override
    public void setRebate(CallbackContext cbCtx, int rebate){
        qSetRebate(new ExecSetRebate(), cbCtx, rebate);
    }

    /**
     * Subclasses can require the fee to be sent only in OCCUPIED. In that case the fee is queued
     * at once when the state is OCCUPIED and is otherwise parked in occupiedTaxAct.
     * onTaxStateUpdate queues it when a STATE reply reports OCCUPIED, and until then cbCtx gets no
     * answer.
     */
    @Override
    public void setAddFee(CallbackContext cbCtx, int addFee){
        if(!getSetAddFeeInOccupiedState()) {
            qSetAddFee(new ExecSetAddFee(), cbCtx, addFee);
        }else{
            if(taxmtrState == eTaxState.OCCUPIED) {
                qSetAddFee(new ExecSetAddFee(), cbCtx, addFee);
            }else{ // held back until the taxameter switches to OCCUPIED
                occupiedTaxAct = qGetAddFeeTaxAct(new ExecSetAddFee(), cbCtx, addFee);
            }
        }
    }

    /**
     * Hook; false here, so fees are sent in any state.
     */
    protected boolean getSetAddFeeInOccupiedState(){
        return false;
    }

    @Override
    public void setTip(CallbackContext cbCtx, int tip){
        qSetTip(new ExecSetTip(), cbCtx, tip);
    }

    @Override
    public void setCurrConvFact(CallbackContext cbCtx, int currFact){
        qSetCurrConvFact(new ExecSetCurrConvFact(), cbCtx, currFact);
    }
    /**
     * The time is taken when this is called; the command may leave later if other actions are
     * queued.
     */
    @Override
    public void setDateTime(CallbackContext cbCtx){
        Calendar calendar = Calendar.getInstance();
        qSetDateTime(new ExecSetDateTime(), cbCtx, calendar);
    }
    @Override
    public void startPause(CallbackContext cbCtx){
        qSetStartPause(new ExecStartPause(), cbCtx);
    }
    @Override
    public void stopPause(CallbackContext cbCtx){
        qSetStopPause(new ExecStopPause(), cbCtx);
    }

    /**
     * Queued TAXLICGET read; the reply is stored in taxmetrLicense and shown as hardware-test
     * text.
     */
    @Override
    public void getLicense(CallbackContext cbCtx){
        qLicenseRequest(new ExecLicenseRequest(), cbCtx);
    }
    /**
     * Reached only through setLicenseInTaxameterCallback, which queues setSignature right after.
     */
    private void setLicense(CallbackContext cbCtx, String licSummary){
        qSetLicense(new ExecSetLicense(), cbCtx, licSummary);
    }
    private void setSignature(CallbackContext cbCtx, String signature){
        qSetSignature(new ExecSetSignature(), cbCtx, signature);
    }

    @Override
    public void setEntryAddress(CallbackContext cbCtx, String town, String street){
        qSetEntryAddress(new ExecSetEntryAddress(), cbCtx, town, street);
    }
    @Override
    public void setExitAddress(CallbackContext cbCtx, String town, String street){
        qSetExitAddress(new ExecSetExitAddress(), cbCtx, town, street);
    }

    @Override
    public void setHaleTms30JsonObj(CallbackContext cbCtx, String jsonStr){
        qSetHaleTms30JsonObj(new ExecSetHaleTms30JsonObj(), cbCtx, jsonStr);
    }

    /**
     * Drops a parked add fee before queuing the reset, so the fee cannot be sent after the reset.
     */
    @Override
    public void resetSettings(CallbackContext cbCtx){
        occupiedTaxAct = null;
        qResetSettings(new ExecResetSettings(), cbCtx);
    }
    // subclasses return true if an active break has to be ended first
    protected boolean checkAndStopBreakStaus(){
        // Default: there is no break to end, so the shift and order paths never add a PAUSEEND.
        return false;
    }
    /**
     * Hook run by ExecResetSettings while the state is FREE, between queuing the order-flag reset
     * and the TSE command; empty here.
     */
    protected void addTaxmtrResetFunctions(){
    }

    /**
     * Reacts to state changes from STATE replies. Leaving ZWS_OFF restarts the shift with the
     * remembered driver, and coming back from MISSING also re-reads the specifications first. A
     * transition into OCCUPIED releases a parked add fee.
     */
    protected void onTaxStateUpdate(eTaxState oldState, eTaxState newState){
        if(oldState == eTaxState.ZWS_OFF && newState != eTaxState.ZWS_OFF){
            startShift(null, driverIdServer, driverName);
        }
        if(oldState == eTaxState.MISSING && newState != eTaxState.MISSING){
            specificationRequest();
            startShift(null, driverIdServer, driverName);
        }
        if(newState == eTaxState.OCCUPIED) { //execute pending action, if taxameter switch to state OCCUPIED
            if(occupiedTaxAct != null) {
                addActionInQueue(occupiedTaxAct);
                occupiedTaxAct = null;
            }
        }
    }
    /**
     * Maps a reply's object id to the action type and callback of the command that used it. It
     * returns the callback and writes the type into type[0]; both stay null for an unknown id. The
     * chain checks the ids in a fixed order and stops at the first equal one.
     */
    private CallbackContext getFunctionCallbackContext(int objId, Type [] type){
        CallbackContext cbCtx = null;
        type[0] = null;
        if(objId == objIdOrderedTrip){
            cbCtx = cbCtxOrderedTrip;
            type[0] = TaxmtrActions.TaxActSetOrderTripFlag.class;
        }else if(objId == objIdSwitchOnRate){
            cbCtx = cbCtxSwitchOnRate;
            type[0] = TaxmtrActions.TaxActSetSwitchOnRateLevel.class;
        }else if(objId == objIdAllInclusive){
            cbCtx = cbCtxAllInclusive;
            type[0] = TaxmtrActions.TaxActSetAllInclusivePrice.class;
        }
        else if(objId == objIdShiftStart){
            cbCtx = cbCtxShiftStart;
            type[0] = TaxmtrActions.TaxmtrActShiftStart.class;
        }else if(objId == objIdShiftStop){
            cbCtx = cbCtxShiftStop;
            type[0] = TaxmtrActions.TaxActShiftEnd.class;
        }else if(objId == objIdSetRebate){
            cbCtx = cbCtxSetRebate;
            type[0] = TaxmtrActions.TaxActSetRebate.class;
        }else if(objId == objIdSetAddFee){
            cbCtx = cbCtxSetAddFee;
            type[0] = TaxmtrActions.TaxActSetAddFee.class;
        }else if(objId == objIdSetTip){
            cbCtx = cbCtxSetTip;
            type[0] = TaxmtrActions.TaxActSetTip.class;
        }else if(objId == objIdSetCurrFact){
            cbCtx = cbCtxSetCurrFact;
            type[0] = TaxmtrActions.TaxActSetCurrConvFact.class;
        }else if(objId == objIdSetEntryAddress){
            cbCtx = cbCtxSetEntryAddress;
            type[0] = TaxmtrActions.TaxActSetEntryAddress.class;
        }else if(objId == objIdSetExitAddress){
            cbCtx = cbCtxSetExitAddress;
            type[0] = TaxmtrActions.TaxActSetExitAddress.class;
        }else if(objId == objIdStateRequ){
            type[0] = TaxmtrActions.TaxActStateRequest.class;
        }else if(objId == objIdAkzRequ){
            cbCtx = cbCtxGetAkz;
            type[0] = TaxmtrActions.TaxActAkzRequest.class;
        }else if(objId == objIdPrtSpecRec){
            type[0] = TaxmtrActions.TaxActGetPrinterSpec.class;
        }
        else if(objId == objIdSetLicense){
            cbCtx = cbCtxSetLicense;
            type[0] = TaxmtrActions.TaxActSetLicense.class;
        }
        else if(objId == objIdSetSignature) {
            cbCtx = cbCtxSetLicense;
            type[0] = TaxmtrActions.TaxActSetSignature.class;
        }
        else if(objId == objIdSetHaleTms30JsonObj) {
            cbCtx = cbCtxSetHaleTmsJsonObj;
            type[0] = TaxmtrActions.TaxActSetHaleTms30JsonObj.class;
        }

        return cbCtx;
    }
    /**
     * Turns bracketed reply fields into an ordered map. All brackets are removed, and each field
     * that contains a colon is split at its first colon with both sides trimmed. Example:
     * [MODEL:A1] gives MODEL=A1, and [X:1:2] gives X=1:2. Fields without a colon are skipped, and
     * a repeated key keeps its first position but takes the last value.
     */
    public static Map<String, String> extractKeyValuePairs(String[] inputArray) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String input : inputArray) {
            String cleanInput = input.replaceAll("[\\[\\]]", "");

            if (cleanInput.contains(":")) {
                String[] keyValue = cleanInput.split(":", 2);
                result.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }
        return result;
    }

    /**
     * Entry point for every message from the device. The text is split on commas; the first field
     * carries the kind plus the hex object id in brackets, and later fields are bracketed values.
     * Example: TAXRESULT[01A],[REBATE],[OK] gives readObjId 26 and the fields TAXRESULT, REBATE
     * and OK. Error messages and result messages are then matched keyword by keyword with
     * independent ifs.
     */
    @Override
    public void parseTaxameterMessage(byte fds, String msg) {
        int readObjId = 0;
        String tmpMsg;
        String msgFields[] = msg.split(",");
        int indexSqBntOp = 0;
        int indexSqBrktCl = 0;
        // Without brackets readObjId stays 0, which the STATE and CTRLCNT handling treat as an
        // unrequested message. An unparsable id becomes -1.
        if((indexSqBntOp = msgFields[0].indexOf('[')) >= 0 && (indexSqBrktCl = msgFields[0].lastIndexOf(']')) > 0){
            try {
                readObjId = Integer.parseInt(msgFields[0].substring(indexSqBntOp + 1, indexSqBrktCl), 16);
            }catch (NumberFormatException e){
                Log.e("TAXAMETER", "parseTaxameterMessage() failed", e);
                readObjId = -1;
            }

            // Keeps only the kind word, so the comparisons below ignore the id.
            msgFields[0] = msgFields[0].substring(0, indexSqBntOp);
        }

        // Trims each field and strips one pair of enclosing brackets; for example, " [OK]" becomes
        // OK.
        for(int i = 0; i < msgFields.length; i++ ){
            msgFields[i] = msgFields[i].trim();
            if(msgFields[i].startsWith("[") && msgFields[i].endsWith("]") ) {
                msgFields[i] = msgFields[i].substring(1, msgFields[i].length()-1);
            }
        }
        // error message from taxameter
        if((msgFields[0].equals("TAXERROR") || msgFields[0].equals("CANTAXERROR")) && msgFields.length >= 3) {
            // Error branch: the second field names the failed command and the third holds the
            // error text. The text is passed to errorAction together with the matching type and
            // the stored callback.
            if(msgFields[1].equals("TAXLIC")) errorAction(TaxmtrActions.TaxActSetLicense.class, cbCtxSetLicense, msgFields[2]);
            if(msgFields[1].equals("TAXSIGN")) errorAction(TaxmtrActions.TaxActSetSignature.class, cbCtxSetLicense, msgFields[2]);
            if(msgFields[1].equals("TAXLICGET")) errorAction(TaxmtrActions.TaxActLicenseRequest.class, null, msgFields[2]);
            if(msgFields[1].equals("SPECIFICATIONS")) {
                errorAction(TaxmtrActions.TaxActGetSpec.class, null, msgFields[2]);
                // A MISSING answer to the specification request is shown as a connection error in
                // the hardware test.
                if(msgFields.length >= 3 && msgFields[2].equals("MISSING")) {
                    showHwTestMsg("CONNECTION: ERROR" + "\n");
                }
            }
            if(msgFields[1].equals("PRINTER") && msgFields[2].equals("SPECIFICATIONS")) {
                errorAction(TaxmtrActions.TaxActGetPrinterSpec.class, null, "");
            }
            if(msgFields[1].equals("CTRLCNT")) {
                showHwTestMsg("CONTROL COUNTER: ERROR" + "\n");
                errorAction(TaxmtrActions.TaxActAkzRequest.class, cbCtxGetAkz, msgFields[2]);
            }
            if(msgFields[1].equals("ORDER")) errorAction(TaxmtrActions.TaxActSetOrderTripFlag.class, cbCtxOrderedTrip, msgFields[2]);
            if(msgFields[1].equals("ETS")) errorAction(TaxmtrActions.TaxActSetSwitchOnRateLevel.class, cbCtxSwitchOnRate, msgFields[2]);
            if(msgFields[1].equals("ALLINCLUSIVE")) errorAction(TaxmtrActions.TaxActSetAllInclusivePrice.class, cbCtxAllInclusive, msgFields[2]);
            if(msgFields[1].equals("SHIFTSTART")) {
                showHwTestMsg("SHIFTSTART: ERROR");
                errorAction(TaxmtrActions.TaxmtrActShiftStart.class, cbCtxShiftStart, msgFields[2]);
            }
            if(msgFields[1].equals("SHIFTEND")) errorAction(TaxmtrActions.TaxActShiftEnd.class, cbCtxShiftStop, msgFields[2]);
            if(msgFields[1].equals("REBATE")) errorAction(TaxmtrActions.TaxActSetRebate.class, cbCtxSetRebate, msgFields[2]);
            if(msgFields[1].equals("BONUS")) errorAction(TaxmtrActions.TaxActSetAddFee.class, cbCtxSetAddFee, msgFields[2]);
            if(msgFields[1].equals("TIP")) errorAction(TaxmtrActions.TaxActSetTip.class, cbCtxSetTip, msgFields[2]);
            if(msgFields[1].equals("CURRENCY")) errorAction(TaxmtrActions.TaxActSetCurrConvFact.class, cbCtxSetCurrFact, msgFields[2]);
            if(msgFields[1].equals("DATETIME")) errorAction(TaxmtrActions.TaxActSetDateTime.class, cbCtxSetDateTime, msgFields[2]);
            if(msgFields[1].equals("PAUSESTART")) errorAction(TaxmtrActions.TaxActStartPause.class, cbCtxStartPause, msgFields[2]);
            if(msgFields[1].equals("PAUSEEND")) errorAction(TaxmtrActions.TaxActStopPause.class, cbCtxStopPause, msgFields[2]);
            // Entry and exit addresses share the ADDRESS word, so the object id decides which
            // action failed.
            if(msgFields[1].equals("ADDRESS")){
                Type type[] = new Type[1];
                CallbackContext cbCtx = getFunctionCallbackContext(readObjId, type);
                if(type[0] != null) {
                    errorAction(type[0], cbCtx, msgFields[2]);
                }
            }
            if(msgFields[1].equals("UNKNOWNEXCEPTION")){
                Type type[] = new Type[1];
                CallbackContext cbCtx = getFunctionCallbackContext(readObjId, type);
                if(type[0] != null) {
                    errorAction(type[0], cbCtx, msgFields[2]);
                }
            }
            // A STATE error still carries the state and an optional break state. Both are stored
            // before the state request is failed, but onTaxStateUpdate is not called on this path.
            if(msgFields[1].equals("STATE")){
                try{
                    taxmtrState = eTaxState.valueOf(msgFields[2]);
                }catch(IllegalArgumentException e){
                    Log.e("TAXAMETER", "Unknown Taxameterstate: " + msgFields[2]);
                    taxmtrState = eTaxState.UNKNOWN;
                }
                if(msgFields.length >= 4){
                    try{
                        breakState = eBreakStatus.valueOf(msgFields[3]);
                    }catch(IllegalArgumentException e){
                        Log.e("TAXAMETER", "Unknown Breakstate: " + msgFields[3]);
                        breakState = eBreakStatus.UNKNOWN;
                    }
                }
                errorAction(TaxmtrActions.TaxActStateRequest.class, null, msgFields[2]);
            }
        }
        // result message from taxameter
        if((msgFields[0].equals("TAXRESULT") || msgFields[0].equals("CANTAXRESULT")
                 || msgFields[0].equals("TAXCMD") || msgFields[0].equals("DEVICERESULT")
                  || msgFields[0].equals("JSONRESULT")) && msgFields.length >= 3){
            // Result branch, entered for any of five message kinds with at least three fields. For
            // most commands the third field is OK or an error word that is passed to errorAction.
            if(msgFields[1].equals("TAXLIC")) {
                // License success answers nobody, because the caller's callback waits for the
                // signature step.
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetLicense.class, null);
                else errorAction(TaxmtrActions.TaxActSetLicense.class, cbCtxSetLicense, msgFields[2]);
            }
            if(msgFields[1].equals("TAXSIGN")) {
                // A successful signature finishes the license write. The stored callback gets OK
                // and is cleared, the specifications are re-read, and an optional fourth field is
                // kept as the device's current license.
                if(msgFields[2].equals("OK")) {
                    successAction(TaxmtrActions.TaxActSetSignature.class, cbCtxSetLicense);
                    cbCtxSetLicense = null;
                    specificationRequest();
                    if(msgFields.length >= 4) {
                        taxmetrLicense = msgFields[3];
                        taxmetrLicResponse = true;
                    }
                }
                else errorAction(TaxmtrActions.TaxActSetSignature.class, cbCtxSetLicense, msgFields[2]);
            }
            // The third field is the device license as Base64, or a word such as BUSY. In UNKNOWN
            // or MISSING state the hardware-test text reports no connection; otherwise it asks the
            // user to try again.
            if(msgFields[1].equals("TAXLICGET")) {
                taxmetrLicense = msgFields[2];
                taxmetrLicResponse = true;
                tmpMsg = "";
                if(taxmetrLicense == null || taxmetrLicense.isEmpty() || "BUSY".equalsIgnoreCase(taxmetrLicense.trim()) || taxmetrLicResponse == false){
                    if(taxmtrState.equals(eTaxState.UNKNOWN) || taxmtrState.equals(eTaxState.MISSING)){
                        tmpMsg += "\nLICENSE: NO CONNECTION TO TAXIMETER";
                    }else{
                        tmpMsg += "\nLICENSE: WAITING FOR RESPONSE FROM HUB...TRY AGAIN IN A FEW SECONDS!";
                    }
                }else{
                    tmpMsg += showLicenseSummary(taxmetrLicense);
                }
                showHwTestMsg(tmpMsg);

                successAction(TaxmtrActions.TaxActLicenseRequest.class, null);
            }
            // The bundle is rebuilt from all fields, kind words included, and the key:value pairs
            // are also listed in the hardware-test output.
            if(msgFields[1].equals("SPECIFICATIONS")) {
                setSpecifications(msgFields);
                tmpMsg = "\nCONNECTION: OK" + "\n";
                tmpMsg +=  "\nSPECIFICATIONS:\n";
                Map<String, String> specifications = extractKeyValuePairs(msgFields);
                for(Map.Entry<String, String> entry : specifications.entrySet()){
                    tmpMsg +=  entry.getKey() + " = " + entry.getValue() + "\n";
                }
                showHwTestMsg(tmpMsg);
                successAction(TaxmtrActions.TaxActGetSpec.class, null);
            }
            // JSON commands are answered either as TAXJSON or, for the type 2 form, as JSONRESULT
            // with SET.
            if(msgFields[1].equals("TAXJSON") || (msgFields[0].equals("JSONRESULT") &&  msgFields[1].equals("SET"))){
                if (msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetHaleTms30JsonObj.class, cbCtxSetHaleTmsJsonObj);
                else errorAction(TaxmtrActions.TaxActSetHaleTms30JsonObj.class, cbCtxSetHaleTmsJsonObj, msgFields[2]);
            }
            // The scan starts at the SPECIFICATIONS field. Any field beginning with TYPE counts as
            // success, and reaching the end without one fails the request with ERROR.
            if(msgFields[1].equals("PRINTER") && msgFields[2].equals("SPECIFICATIONS")) {
                int i = 2;
                for(; i < msgFields.length; i++) {
                    if (msgFields[i].startsWith("TYPE")) {
                        successAction(TaxmtrActions.TaxActGetPrinterSpec.class, null);
                        break;
                    }
                }
                if(i >= msgFields.length) errorAction(TaxmtrActions.TaxActGetPrinterSpec.class, null, "ERROR");
            }
            if(msgFields[1].equals("ORDER")) {
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetOrderTripFlag.class, cbCtxOrderedTrip);
                else errorAction(TaxmtrActions.TaxActSetOrderTripFlag.class, cbCtxOrderedTrip, msgFields[2]);
            }
            if(msgFields[1].equals("ETS")) {
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetSwitchOnRateLevel.class, cbCtxSwitchOnRate);
                else errorAction(TaxmtrActions.TaxActSetSwitchOnRateLevel.class, cbCtxSwitchOnRate, msgFields[2]);
            }
            if(msgFields[1].equals("ALLINCLUSIVE")) {
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetAllInclusivePrice.class, cbCtxAllInclusive);
                else errorAction(TaxmtrActions.TaxActSetAllInclusivePrice.class, cbCtxAllInclusive, msgFields[2]);
            }
            // On success the server driver id becomes the device driver id, so the next start
            // check sees equal ids.
            if(msgFields[1].equals("SHIFTSTART")) {
                if(msgFields[2].equals("OK")){
                    showHwTestMsg("SHIFTSTART: OK" + "\n");
                    successAction(TaxmtrActions.TaxmtrActShiftStart.class, cbCtxShiftStart);
                    setTaxmtrDriverId(driverIdServer);
                }
                else errorAction(TaxmtrActions.TaxmtrActShiftStart.class, cbCtxShiftStart, msgFields[2]);
            }
            if(msgFields[1].equals("SHIFTEND")) {
                if(msgFields[2].equals("OK")) {
                    // The shift end completes after getShiftEndDelayTimeout, keeping the queue
                    // blocked meanwhile, while the device driver id is cleared immediately.
                    successAction(TaxmtrActions.TaxActShiftEnd.class, cbCtxShiftStop, getShiftEndDelayTimeout());
                    resetTaxmtrDriverId();
                }
                else errorAction(TaxmtrActions.TaxActShiftEnd.class, cbCtxShiftStop, msgFields[2]);
            }
            if(msgFields[1].equals("REBATE")) {
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetRebate.class, cbCtxSetRebate);
                else errorAction(TaxmtrActions.TaxActSetRebate.class, cbCtxSetRebate, msgFields[2]);
            }
            if(msgFields[1].equals("BONUS")) {
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetAddFee.class, cbCtxSetAddFee);
                else errorAction(TaxmtrActions.TaxActSetAddFee.class, cbCtxSetAddFee, msgFields[2]);
            }
            if(msgFields[1].equals("TIP")) {
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetTip.class, cbCtxSetTip);
                else errorAction(TaxmtrActions.TaxActSetTip.class, cbCtxSetTip, msgFields[2]);
            }
            if(msgFields[1].equals("CURRENCY")) {
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetCurrConvFact.class, cbCtxSetCurrFact);
                else errorAction(TaxmtrActions.TaxActSetCurrConvFact.class, cbCtxSetCurrFact, msgFields[2]);
            }
            if(msgFields[1].equals("DATETIME")) {
                if(msgFields[2].equals("OK")) successAction(TaxmtrActions.TaxActSetDateTime.class, cbCtxSetDateTime);
                else errorAction(TaxmtrActions.TaxActSetDateTime.class, cbCtxSetDateTime, msgFields[2]);
            }
            // Pause results also update breakState: OK sets PAUSE_ON or PAUSE_OFF, and any failure
            // sets UNKNOWN, so ExecStopPause will send PAUSEEND next time.
            if(msgFields[1].equals("PAUSESTART")) {
                if(msgFields[2].equals("OK")) {
                    breakState = eBreakStatus.PAUSE_ON;
                    successAction(TaxmtrActions.TaxActStartPause.class, cbCtxStartPause);
                }
                else {
                    breakState = eBreakStatus.UNKNOWN;
                    errorAction(TaxmtrActions.TaxActStartPause.class, cbCtxStartPause, msgFields[2]);
                }
            }
            if(msgFields[1].equals("PAUSEEND")) {
                if(msgFields[2].equals("OK")) {
                    breakState = eBreakStatus.PAUSE_OFF;
                    successAction(TaxmtrActions.TaxActStopPause.class, cbCtxStopPause);
                }
                else {
                    breakState = eBreakStatus.UNKNOWN;
                    errorAction(TaxmtrActions.TaxActStopPause.class, cbCtxStopPause, msgFields[2]);
                }
            }
            // Address results carry no command name beyond ADDRESS, so the object id picks entry
            // or exit via getFunctionCallbackContext.
            if(msgFields[1].equals("ADDRESS")){
                Type type[] = new Type[1];
                CallbackContext cbCtx = getFunctionCallbackContext(readObjId, type);

                if(type[0] != null) {
                    successAction(type[0], cbCtx);
                }
            }
            // State reports: the new state is stored and compared with the old one in
            // onTaxStateUpdate before the request is completed.
            if(msgFields[1].equals("STATE")){
                eTaxState oldTaxmtrState = taxmtrState;
                try{
                    taxmtrState = eTaxState.valueOf(msgFields[2]);
                }catch(IllegalArgumentException e){
                    Log.e("TAXAMETER", "Unknown Taxameterstate: " + msgFields[2]);
                    taxmtrState = eTaxState.UNKNOWN;
                }
                onTaxStateUpdate(oldTaxmtrState, taxmtrState);

                // Only a reply with an object id answers the queued state request and the
                // pending-actions callback. An unrequested report with id 0 just updates the
                // state.
                if(readObjId != 0) {
                    successAction(TaxmtrActions.TaxActStateRequest.class, null);
                    if(taxmtrState == eTaxState.FREE) sendCordovaResult(cbCtxPendingActions, true, PluginResult.Status.OK, new Bundle());
                    else sendCordovaResult(cbCtxPendingActions, true, PluginResult.Status.ERROR, new Bundle());
                }
                if(msgFields.length >= 4){
                    try{
                        breakState = eBreakStatus.valueOf(msgFields[3]);
                    }catch(IllegalArgumentException e){
                        Log.e("TAXAMETER", "Unknown Breakstate: " + msgFields[3]);
                        breakState = eBreakStatus.UNKNOWN;
                    }
                }
                // Looks for a DRIVERID:n field anywhere in the message. DRIVERID:42 sets
                // driverIdTaxmtr to 42, and a non-number resets it to 0.
                for(String s: msgFields){
                    String [] msgFieldContent = s.split(":");
                    if(msgFieldContent.length == 2 && msgFieldContent[0].equals("DRIVERID")){
                        try{
                            driverIdTaxmtr = Integer.parseInt(msgFieldContent[1]);
                        }catch(NumberFormatException e){
                            Log.e("TAXAMETER", "Parse Driver-ID-Taxameter failed");
                            resetTaxmtrDriverId();
                        }
                    }
                }
            }
            if(msgFields.length > 1) {
                // Control counter: BUSY goes through errorAction, so the request is re-sent while
                // retries remain.
                if (msgFields[1].startsWith("CTRLCNT")) {
                    // if BUSY start timer again...and count retries...if not retry possible forward ERROR to client
                    if(msgFields[2].equals("BUSY")){
                        errorAction(TaxmtrActions.TaxActAkzRequest.class, cbCtxGetAkz, msgFields[2]);
                    }else {
                        deleteExistingRequests(TaxmtrActions.TaxActAkzRequest.class); // Remove all AkzRequests from queue


                        // With an object id the reply answers the request: every key:value field,
                        // such as A:1, goes into the bundle for cbCtxGetAkz. Without an id it only
                        // completes a running counter request, and the caller receives no data.
                        if (readObjId != 0) {
                            Bundle result = new Bundle();
                            for(String s: msgFields){
                                String [] msgFieldContent = s.split(":");
                                if(msgFieldContent.length == 2)  result.putString(msgFieldContent[0], msgFieldContent[1]);
                            }

                            sendCordovaResult(cbCtxGetAkz, false, PluginResult.Status.OK, result);
                            showHwTestMsg("CONTROL COUNTER: OK" + "\n");
                            successAction(TaxmtrActions.TaxActAkzRequest.class, null);
                        } else {
                            if (actTaxmtrAct != null && actTaxmtrAct instanceof TaxmtrActions.TaxActAkzRequest) {
                                showHwTestMsg("CONTROL COUNTER: OK" + "\n");
                                successAction(TaxmtrActions.TaxActAkzRequest.class, null);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Dispatches this class's timer messages, then always passes the message on to Taxameter.
     */
    @Override
    public void handleMessageCallback(Message msg){
        switch(msg.what){
            case MSG_TAX_QUEUE_TMO:
                testQueue();
                break;
            case MSG_TAX_ACTION_TMO:
                // No reply arrived within getAnswTmo, so the current action is failed as if by an
                // error, with its own callback and the message name as the error text.
                errorAction(actTaxmtrAct.getClass(), actTaxmtrAct.getContext(), "MSG_TAX_ACTION_TMO");
                break;
            case MSG_ACTION_DELAY:
                // Second call of a delayed success, this time with delay 0.
                if(msg.obj != null){
                    SuccActionPar sAP = (SuccActionPar)msg.obj;
                    successAction(sAP.type, sAP.cbCtx);
                }
                break;
            // Retry: decrRetries gets the last error text, then the timeout is re-armed and the
            // same action is sent again.
            case MSG_RETRY_ACTION:
                if(actTaxmtrAct != null) {
                    String errMsg = (String)msg.obj;
                    actTaxmtrAct.decrRetries(errMsg);
                    startTimer(MSG_TAX_ACTION_TMO, actTaxmtrAct.getAnswTmo());
                    actTaxmtrAct.execFunc();
                }
                break;
        }
        super.handleMessageCallback(msg);
    }
    /**
     * Pause in ms after SHIFTEND OK before the queue continues; subclasses may override it.
     */
    protected int getShiftEndDelayTimeout(){
        return 10000;
    }

    /**
     * Name placed into the spec bundle and the hardware-test output; subclasses override it.
     */
    @Override
    protected String getTaxameterName(){
        return "Mct05+";
    }


    /**
     * Sends the specification query with an id from getObjId, which %03X pads to three hex digits;
     * for example, id 26 gives TAXGET[01A],[SPECIFICATIONS].
     */
    private class ExecSpecificationsRequest implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            objIdSpecReq = getObjId();
            String data = String.format("TAXGET[%03X],[SPECIFICATIONS]", objIdSpecReq);
            sendToShx(data.getBytes());
        }
    }
    /**
     * State query; its object id lets getFunctionCallbackContext map a state reply back to
     * TaxActStateRequest.
     */
    private class ExecStateRequest implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            objIdStateRequ = getObjId();
            String data = String.format("TAXGET[%03X],[STATE]", objIdStateRequ);
            sendToShx(data.getBytes());
        }
    }
    /**
     * Counter query. The callback is stored here because the reply handler answers it directly
     * with the counter data.
     */
    private class ExecAkzRequest implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxGetAkz = cbCtx;
            objIdAkzRequ = getObjId();
            String data = String.format("TAXGET[%03X],[CTRLCNT]", objIdAkzRequ);
            sendToShx(data.getBytes());
        }
    }
    private class ExecSetOrderedTrip implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxOrderedTrip = cbCtx;
            objIdOrderedTrip = getObjId();
            int orderedTrip = (Integer)values[0];
            // Any positive value sends 1; zero or a negative value sends 0.
            String data = String.format("TAXSET[%03X],[ORDER],[%d]", objIdOrderedTrip, orderedTrip > 0 ? 1 : 0);
            sendToShx(data.getBytes());
        }
    }
    protected class ExecSetAllInclusive implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxAllInclusive = cbCtx;
            objIdAllInclusive = getObjId();
            int allInclusivePrice = (Integer)values[0];
            String data;
            // A non-zero price is zero-padded to eight digits; for example, 1250 becomes 00001250.
            if(allInclusivePrice != 0) {
                data = String.format("TAXSET[%03X],[ALLINCLUSIVE],[%08d]", objIdAllInclusive, allInclusivePrice);
            }else{ // a price of zero cancels the all inclusive price
                data = String.format("TAXSET[%03X],[ALLINCLUSIVE],[STORNO]", objIdAllInclusive);
            }
            sendToShx(data.getBytes());
        }
    }
    protected class ExecSetSwitchOnRateLevel implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxSwitchOnRate = cbCtx;
            objIdSwitchOnRate = getObjId();
            int onRateLevel = (Integer)values[0];
            // The level is padded to three digits; for example, 5 becomes 005.
            String data = String.format("TAXSET[%03X],[ETS],[%03d]", objIdSwitchOnRate, onRateLevel);
            sendToShx(data.getBytes());
        }
    }
    /**
     * Sends the actual shift start. The number is sent as five digits, and the name is cut to 25
     * characters, encoded in CP850 and then Base64 without line breaks, so it contains no commas
     * or brackets. Example: number 42 gives NUMBER:00042.
     */
    private class ExecStartShift implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxShiftStart = cbCtx;
            objIdShiftStart = getObjId();
            int number = (Integer)values[0];
            String name = (String)values[1];
            String data;
            byte [] nameBin;
            int len = name.length();
            if (len > 25) len = 25;
            try{
                nameBin = name.substring(0, len).getBytes("CP850");//Cp850 ASCII, DOS-Windows defines for umlauts and others)
            }catch(Exception e){
                Log.e("TAXAMETER", "ExecStartShift() getBytes " + e);
                nameBin = name.substring(0, len).getBytes(); //for Devices without support of CP850
            }
            name = Base64.encodeToString(nameBin, Base64.NO_WRAP);
            data = String.format("TAXSET[%03X],[SHIFTSTART],[NUMBER:%05d],[NAME:%s]", objIdShiftStart, number, name);
            sendToShx(data.getBytes());
        }
    }
    /**
     * Runs as the current action and decides the shift commands at execution time. It stores the
     * requested driver id and name, then pushes the needed commands to the queue head. Each
     * FirstAct push goes in front of the previous one, so for RESTART_SHIFT the run order is
     * PAUSEEND (if needed), SHIFTEND, SHIFTSTART. Its own success carries no callback whenever a
     * follow-up command carries cbCtx.
     */
    private class ExecCheckShiftStartState implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            int number = (Integer)values[0];
            String name = (String)values[1];
            driverIdServer = number;
            driverName = name;
            eShiftAction shiftAction = getNextShiftStartAction();
            switch(shiftAction){
                case START_SHIFT:
                    qStartShiftFirstAct(new ExecStartShift(), cbCtx, number, name);
                    if( checkAndStopBreakStaus() ) qSetStopPauseFirstAct(new ExecStopPause(), null);
                    successAction(TaxmtrActions.TaxmtrActCheckShiftStart.class, null);
                    break;
                case RESTART_SHIFT:
                    qStartShiftFirstAct(new ExecStartShift(), cbCtx, number, name);
                    qStopShiftFirstAct(new ExecStopShift(), null);
                    if( checkAndStopBreakStaus() ) qSetStopPauseFirstAct(new ExecStopPause(), null);
                    successAction(TaxmtrActions.TaxmtrActCheckShiftStart.class, null);
                    break;
                // Nothing to start: the caller is answered right away, or by the PAUSEEND that
                // ends an active break.
                case DO_NOTHING:
                default:
                    if( checkAndStopBreakStaus() ) {
                        qSetStopPauseFirstAct(new ExecStopPause(), cbCtx);
                        successAction(TaxmtrActions.TaxmtrActCheckShiftStart.class, null);
                    }else{
                        successAction(TaxmtrActions.TaxmtrActCheckShiftStart.class, cbCtx);
                    }
                    break;
            }
        }
    }
    /**
     * Shift end command; its OK reply completes after the shift-end delay.
     */
    private class ExecStopShift implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxShiftStop = cbCtx;
            objIdShiftStop = getObjId();
            String data = String.format("TAXSET[%03X],[SHIFTEND]", objIdShiftStop);
            sendToShx(data.getBytes());
        }
    }
    /**
     * Same pattern as the start check. In STOP_SHIFT the PAUSEEND, if needed, runs before
     * SHIFTEND, which carries the caller's callback; otherwise the caller is answered at once.
     */
    private class ExecCheckShiftStopState implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            eShiftAction shiftAction = getNextShiftStopAction();
            switch(shiftAction){
                case STOP_SHIFT:
                    qStopShiftFirstAct(new ExecStopShift(), cbCtx);
                    if( checkAndStopBreakStaus() ) qSetStopPauseFirstAct(new ExecStopPause(), null);
                    successAction(TaxmtrActions.TaxActCheckShiftEnd.class, null);
                    break;
                case DO_NOTHING:
                default:
                    successAction(TaxmtrActions.TaxActCheckShiftEnd.class, cbCtx);
                    break;
            }
        }
    }
    private class ExecSetRebate implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxSetRebate = cbCtx;
            objIdSetRebate = getObjId();
            int rebate = (Integer)values[0];
            // The rebate is padded to four digits; for example, 15 becomes 0015.
            String data = String.format("TAXSET[%03X],[REBATE],[%04d]", objIdSetRebate, rebate);
            sendToShx(data.getBytes());
        }
    }
    private class ExecSetAddFee implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxSetAddFee = cbCtx;
            objIdSetAddFee = getObjId();
            int addFee = (Integer)values[0];
            String plusSign = "";
            // Positive values get an explicit plus sign, and %04d counts a minus sign in its
            // width: 50 gives +0050, -50 gives -050 and 0 gives 0000.
            if(addFee > 0) plusSign = "+";
            String data = String.format("TAXSET[%03X],[BONUS],[%s%04d]", objIdSetAddFee, plusSign, addFee); // zero, positive or negative
            sendToShx(data.getBytes());
        }
    }
    private class ExecSetTip implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxSetTip = cbCtx;
            objIdSetTip = getObjId();
            int tip = (Integer)values[0];
            // The tip is padded to five digits; for example, 200 becomes 00200.
            String data = String.format("TAXSET[%03X],[TIP],[%05d]", objIdSetTip, tip);
            sendToShx(data.getBytes());
        }
    }
    private class ExecSetCurrConvFact implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxSetCurrFact = cbCtx;
            objIdSetCurrFact = getObjId();
            int currFact = (Integer)values[0];
            // The factor is padded to five digits, like the tip.
            String data = String.format("TAXSET[%03X],[CURRENCY],[%05d]", objIdSetCurrFact, currFact);
            sendToShx(data.getBytes());
        }
    }
    private class ExecSetDateTime implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxSetDateTime = cbCtx;
            objIdSetDateTime = getObjId();
            Calendar cal = (Calendar)values[0];
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int mon = cal.get(Calendar.MONTH) + 1; // Calendar months are zero-based
            int year = cal.get(Calendar.YEAR);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);
            // Sent as HHMM followed by DDMMYYYY, each part zero-padded; for example, 9:07 gives
            // 0907.
            String data = String.format("TAXSET[%03X],[DATETIME],[%02d%02d],[%02d%02d%04d]", objIdSetDateTime, hour, min, day,  mon, year);
            sendToShx(data.getBytes());
        }
    }
    private class ExecSetLicense implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            // License and signature are sent with DEVICESET and keep no callback here; their
            // replies use cbCtxSetLicense, which is set before queuing.
            objIdSetLicense = getObjId();
            String license = (String)values[0];

            String data = String.format("DEVICESET[%03X],[TAXLIC],[%s]", objIdSetLicense, license);
            sendToShx(data.getBytes());
        }
    }
    private class ExecSetSignature implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            objIdSetSignature = getObjId();
            String signature = (String)values[0];
            String data = String.format("DEVICESET[%03X],[TAXSIGN],[%s]", objIdSetSignature, signature);
            sendToShx(data.getBytes());
        }
    }
    /**
     * DEVICEGET for the stored license; no callback is kept.
     */
    private class ExecLicenseRequest implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            objIdGetLicense = getObjId();
            String data = String.format("DEVICEGET[%03X],[TAXLICGET]", objIdGetLicense);
            sendToShx(data.getBytes());
        }
    }
    private class ExecSetEntryAddress implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxSetEntryAddress = cbCtx;
            objIdSetEntryAddress = getObjId();

            String town = (String)values[0];
            String street = (String)values[1];

            // Commas are replaced by semicolons, and the texts are Base64-encoded with the
            // platform default charset before framing.
            byte[] townBinarr = town.replace(',', ';').getBytes();
            byte[] streetBinarr = street.replace(',', ';').getBytes();
            town = Base64.encodeToString(townBinarr, Base64.NO_WRAP);
            street = Base64.encodeToString(streetBinarr, Base64.NO_WRAP);
            String data = String.format("TAXSET[%03X],[ADDRESS],[ENTRANCE],[TOWN:%s],[STREET:%s]", objIdSetEntryAddress, town, street);
            sendToShx(data.getBytes());
        }
    }
    /**
     * Same encoding as the entry address, tagged EXIT.
     */
    private class ExecSetExitAddress implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxSetExitAddress = cbCtx;
            objIdSetExitAddress = getObjId();

            String town = (String)values[0];
            String street = (String)values[1];

            byte[] townBinarr = town.replace(',', ';').getBytes();
            byte[] streetBinarr = street.replace(',', ';').getBytes();
            town = Base64.encodeToString(townBinarr, Base64.NO_WRAP);
            street = Base64.encodeToString(streetBinarr, Base64.NO_WRAP);
            String data = String.format("TAXSET[%03X],[ADDRESS],[EXIT],[TOWN:%s],[STREET:%s]", objIdSetExitAddress, town, street);
            sendToShx(data.getBytes());
        }
    }
    /**
     * Sends a JSON command in a frame chosen by its type field. Type 1 sends DEVICESET TAXJSON
     * with param.bytenr and the payload; type 0 or a missing type uses the same frame with an
     * empty byte value and {}. Type 2 sends JSON SET with the payload. A parse failure or a
     * missing param or payload fails the action.
     */
    private class ExecSetHaleTms30JsonObj implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
             String jsonObj = (String)values[0];
             JSONObject subPayloadObj;
            try {
                JSONObject jsonCmdObj = new JSONObject(jsonObj);

                int type = jsonCmdObj.optInt("type");
                int fdsnr = 0;
                String byteNr = "";
                String data = "";

                if(type == 1) {
                    JSONObject param = jsonCmdObj.getJSONObject("param");
                    JSONObject payload = jsonCmdObj.getJSONObject("payload");

                    byteNr = param.optString("bytenr", "");

                    fdsnr = jsonCmdObj.optInt("fdsnr", 0);
                    subPayloadObj = payload;
                }else{
                    subPayloadObj = new JSONObject();
                }

                if(type == 2) {
                    JSONObject param = jsonCmdObj.getJSONObject("param");
                    fdsnr = jsonCmdObj.optInt("fdsnr", 0);
                    subPayloadObj = jsonCmdObj.getJSONObject("payload");
                }
                cbCtxSetHaleTmsJsonObj = cbCtx;
                objIdSetHaleTms30JsonObj = getObjId();
                if(type <= 1)
                    data = String.format("DEVICESET[%03X],[TAXJSON],[BYTE:%s],[%s]", objIdSetHaleTms30JsonObj, byteNr, subPayloadObj);
                else if(type == 2)
                    data = String.format("JSON[%03X],[SET],[%s]", objIdSetHaleTms30JsonObj, subPayloadObj);

                sendToShx(data.getBytes());
            }catch(Exception e){
                Log.e("TAXAMETER", "ExecSetHaleTms30JsonObj() " + e);
                // Reports the exception text through errorAction for this action type.
                errorAction(TaxmtrActions.TaxActSetHaleTms30JsonObj.class, cbCtx, e.getMessage());
            }
        }
    }
    /**
     * Pause start; an OK reply sets breakState to PAUSE_ON.
     */
    private class ExecStartPause implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxStartPause = cbCtx;
            objIdStartPause = getObjId();

            String data = String.format("TAXSET[%03X],[PAUSESTART]", objIdStartPause);
            sendToShx(data.getBytes());
        }
    }
    private class ExecStopPause implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            cbCtxStopPause = cbCtx;
            objIdStopPause = getObjId();

            // If the break is already off, no command is sent and the action succeeds at once,
            // answering the callback.
            if(breakState != eBreakStatus.PAUSE_OFF) {
                String data = String.format("TAXSET[%03X],[PAUSEEND]", objIdStopPause);
                sendToShx(data.getBytes());
            }else{
                successAction(TaxmtrActions.TaxActStopPause.class, cbCtxStopPause);
            }
        }
    }

    /**
     * The reset only acts in FREE state. It pushes an order-flag reset with value 0 and the
     * caller's callback to the head, then lets subclasses add their own commands. When
     * smartHubX.isTseVersion() is true, it also pushes a type 2 JSON command for module TSE in
     * front of everything. Outside FREE the caller is answered at once.
     */
    private class ExecResetSettings implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            if (taxmtrState == eTaxState.FREE) {
                qSetOrderedTripFirstAct(new ExecSetOrderedTrip(), cbCtx, 0);
                addTaxmtrResetFunctions();
                if(smartHubX.isTseVersion()) {
                    try {
                        // Builds {type:2, param:{fds:0}, payload:{modul:TSE, version:1,
                        // properties:{action:1}}}, the type 2 form that ExecSetHaleTms30JsonObj
                        // sends as JSON SET.
                        JSONObject property = new JSONObject();
                        property.put("action", 1);

                        JSONObject payload = new JSONObject();
                        payload.put("modul", "TSE");
                        payload.put("version", 1);
                        payload.put("properties", property);

                        JSONObject param = new JSONObject();
                        param.put("fds", 0);

                        JSONObject cmd = new JSONObject();
                        cmd.put("type", 2);
                        cmd.put("param", param);
                        cmd.put("payload", payload);

                        addFirstActionInQueue(new TaxmtrActions.TaxActSetHaleTms30JsonObj(new ExecSetHaleTms30JsonObj(), null, cmd.toString()));
                    }catch(Exception e){
                        Log.e("TAXAMETER", e.getMessage());
                    }
                }
                // The callback now belongs to the queued order-flag reset, so this action succeeds
                // without one.
                cbCtx = null;
             }
            successAction(TaxmtrActions.TaxActResetTaxmtr.class, cbCtx);
        }
    }

    /**
     * Completes the given action type from values[1], with values[2] as the error text.
     * successAction and errorAction accept it because the current action is a TaxActResult.
     */
    private class ExecTaxmActionResult implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            Type type = (Type) values[0];
            boolean ok = (boolean) values[1];
            String result = (String) values[2];
            if(ok) {
                successAction(type, cbCtx);
            }else{
                errorAction(type, cbCtx, result);
            }
        }
    }

    /**
     * Printer specification query under PRTGET; its reply is checked for a TYPE field.
     */
    private class ExecPrinterSpecificationsRequest implements TaxmtrActions.IExecute{
        @Override
        public void execute(CallbackContext cbCtx, Object... values) {
            objIdPrtSpecRec = getObjId();
            String data = String.format("PRTGET[%03X],[SPECIFICATIONS]", objIdPrtSpecRec);
            sendToShx(data.getBytes());
        }
    }
    /**
     * Result words of the device; OK is also the word the result branches of parseTaxameterMessage
     * compare against.
     */
    public enum eTaxResult {UNKNOWNEXCEPTION, UNKNOWNERROR, CRCERROR, RTCERROR, DATANOTAVAILABLEYET, TIMEOUT, BUSY, FUNCTIONNOTACTIV, FUNCTIONNOTALLOWED, WRONGREFERENCEDATA, OK};

}
