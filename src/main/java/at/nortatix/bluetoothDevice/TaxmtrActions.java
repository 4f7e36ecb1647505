/*
 * Command objects for queued taxameter actions. Each one pairs an IExecute callback with the
 * Cordova context and the arguments captured at construction, so the action can be run again later
 * through execFunc without its caller. Each object also carries a retry budget and two timeouts
 * read through getters, and decrRetries shrinks the budget by an amount that depends on the
 * failure reason. Subclasses differ only in the arguments they store and pass to the callback, and
 * sometimes in their answer timeout or retry budget.
 */
package at.nortatix.bluetoothDevice;

import java.lang.reflect.Type;
import java.util.Calendar;

import org.apache.cordova.CallbackContext;

public class TaxmtrActions {

    /**
     * The meaning and order of args depend on the action that invokes it; the context always comes
     * first.
     */
    public interface IExecute {
        public void execute(CallbackContext cbCtx, Object... args);
    }

    /**
     * Base action that passes only the context to its callback, so actions without arguments can
     * use it unchanged.
     */
    public static class TaxmtrAct implements IExecute
    {
        protected CallbackContext cbCtx;
        protected IExecute func;
        /**
         * Remaining retry budget, spent in steps by decrRetries rather than one per attempt.
         */
        protected int retries;
        /**
         * Delay wanted before the next action; 500 unless a constructor sets it.
         */
        protected int nextActTmo;
        /**
         * How long to wait for the device's answer; 10000 with the two-argument constructor,
         * though some subclasses lower it.
         */
        protected int answTmo;

        TaxmtrAct()
        {
            func = null;
            cbCtx = null;
            retries = 30;
        }

        TaxmtrAct(IExecute f, CallbackContext ctx)
        {
            func = f;
            cbCtx = ctx;
            retries = 30;
            nextActTmo = 500;
            answTmo = 10000;
        }

        /**
         * Lets the caller choose the next-action delay instead of the default 500.
         */
        TaxmtrAct(IExecute f, CallbackContext ctx, int actTmo)
        {
            func = f;
            cbCtx = ctx;
            retries = 30;
            nextActTmo = actTmo;
        }

        public CallbackContext getContext()
        {
            return cbCtx;
        }

        public int getNextActTmo()
        {
            return nextActTmo;
        }

        public int getAnswTmo()
        {
            return answTmo;
        }
        public int getRetries()
        {
            return retries;
        }

        /**
         * reason must not be null. BUSY costs 1, MSG_TAX_ACTION_TMO costs 15, MISSING costs 30 and
         * anything else costs 5. Example: from 30, two action timeouts leave 0. The budget can go
         * below zero, as with 15 minus 30, and after that further calls leave it unchanged.
         */
        public void decrRetries(String reason)
        {
            int repCnt = 5;
            if (reason.equals("BUSY")) repCnt = 1;
            else if (reason.equals("MSG_TAX_ACTION_TMO")) repCnt = 15;
            else if (reason.equals("MISSING")) repCnt = 30;

            if (retries > 0) retries -= repCnt;
        }

        /**
         * Any args given here are ignored; the callback gets only the context.
         */
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx);
        }
        /**
         * Runs with the context stored at construction, not one supplied by the caller.
         */
        public void execFunc()
        {
            execute(cbCtx);
        }
    }

    public static class TaxActGetSpec extends TaxmtrAct
    {
        TaxActGetSpec(IExecute f, CallbackContext ctx) {
			super(f, ctx);
		}
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx);
        }
        public void execFunc()
        {
            execute(cbCtx);
        }
    }

    public static class TaxActGetPrinterSpec extends TaxmtrAct
    {
        TaxActGetPrinterSpec(IExecute f, CallbackContext ctx) {
            super(f, ctx);
            // With a budget of 15, a single MSG_TAX_ACTION_TMO (15) or MISSING (30) uses it up,
            // where the default of 30 allows two timeouts.
            answTmo = 2500;
            retries = 15;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx);
        }
        public void execFunc()
        {
            execute(cbCtx);
        }
    }

    /**
     * Has no override, so the callback receives only the context.
     */
    public static class TaxActStateRequest extends TaxmtrAct
    {
        TaxActStateRequest(IExecute f, CallbackContext ctx) {
            super(f, ctx);
        }
    }

    public static class TaxActShiftRequest extends TaxmtrAct
    {
        TaxActShiftRequest(IExecute f, CallbackContext ctx) {
            super(f, ctx);
        }
    }

    public static class TaxActCheckShiftEnd extends TaxmtrAct
    {
        TaxActCheckShiftEnd(IExecute f, CallbackContext ctx) {
            super(f, ctx);
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx);
        }
        public void execFunc()
        {
            execute(cbCtx);
        }
    }

    public static class TaxActShiftEnd extends TaxmtrAct
    {
        TaxActShiftEnd(IExecute f, CallbackContext ctx) {
            super(f, ctx);
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx);
        }
        public void execFunc()
        {
            execute(cbCtx);
        }
    }

    /**
     * Passes the shift number (boxed Integer) and the driver name as args[0] and args[1], in that
     * order.
     */
    public static class TaxmtrActShiftStart extends TaxmtrAct
    {
        private int id;
        private String name;

        TaxmtrActShiftStart(IExecute f, CallbackContext ctx, int number, String driverName) {
            super(f, ctx);
            id = number;
            name = driverName;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, id, name);
        }
        public void execFunc()
        {
            execute(cbCtx, id, name);
        }
    }

    /**
     * Passes the same argument layout as TaxmtrActShiftStart: number, then name.
     */
    public static class TaxmtrActCheckShiftStart extends TaxmtrAct
    {
        private int id;
        private String name;

        TaxmtrActCheckShiftStart(IExecute f, CallbackContext ctx, int number, String driverName) {
            super(f, ctx);
            id = number;
            name = driverName;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, id, name);
        }
        public void execFunc()
        {
            execute(cbCtx, id, name);
        }
    }

    public static class TaxActSetDateTime extends TaxmtrAct
    {
        /**
         * Holds the caller's Calendar reference, so changes made to it before execution are what
         * gets sent.
         */
        private Calendar cal;

        TaxActSetDateTime(IExecute f, CallbackContext ctx, Calendar calendar) {
            super(f, ctx);
            cal = calendar;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, cal);
        }
        public void execFunc()
        {
            execute(cbCtx, cal);
        }
    }

    public static class TaxActStartPause extends TaxmtrAct
    {
        TaxActStartPause(IExecute f, CallbackContext ctx) {
            super(f, ctx);
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx);
        }
        public void execFunc()
        {
            execute(cbCtx);
        }
    }

    public static class TaxActStopPause extends TaxmtrAct
    {
        TaxActStopPause(IExecute f, CallbackContext ctx) {
            super(f, ctx);
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx);
        }
        public void execFunc()
        {
            execute(cbCtx);
        }
    }

    public static class TaxActSetLicense extends TaxmtrAct
    {
        private String license;

        TaxActSetLicense(IExecute f, CallbackContext ctx, String licData) {
            super(f, ctx);
            // Waits 5000 for an answer instead of the default 10000.
            answTmo = 5000;
            license = licData;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, license);
        }
        public void execFunc()
        {
            execute(cbCtx, license);
        }
    }

    public static class TaxActSetSignature extends TaxmtrAct
    {
        private String signature;

        TaxActSetSignature(IExecute f, CallbackContext ctx, String driverSignature) {
            super(f, ctx);
            answTmo = 10000;
            signature = driverSignature;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, signature);
        }
        public void execFunc()
        {
            execute(cbCtx, signature);
        }
    }

    public static class TaxActSetEntryAddress extends TaxmtrAct
    {
        private String town;
        private String street;

        /**
         * Passes town as args[0] and street as args[1].
         */
        TaxActSetEntryAddress(IExecute f, CallbackContext ctx, String locality, String streetName) {
            super(f, ctx);
            town = locality;
            street = streetName;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, town, street);
        }
        public void execFunc()
        {
            execute(cbCtx, town, street);
        }
    }

    public static class TaxActSetExitAddress extends TaxmtrAct
    {
        private String town;
        private String street;

        /**
         * Passes the same town and street order as the entry address action.
         */
        TaxActSetExitAddress(IExecute f, CallbackContext ctx, String locality, String streetName) {
            super(f, ctx);
            town = locality;
            street = streetName;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, town, street);
        }
        public void execFunc()
        {
            execute(cbCtx, town, street);
        }
    }

    public static class TaxActSetHaleTms30JsonObj extends TaxmtrAct
    {
        private String haleJsonOb;

        TaxActSetHaleTms30JsonObj(IExecute f, CallbackContext ctx, String data) {
            super(f, ctx);
            // Waits 5000 for an answer, like the license action.
            answTmo = 5000;
            haleJsonOb = data;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, haleJsonOb);
        }
        public void execFunc()
        {
            execute(cbCtx, haleJsonOb);
        }
    }

    public static class TaxActSetOrderTripFlag extends TaxmtrAct
    {
        private int ordered;

        /**
         * Passes the flag as a boxed Integer in args[0].
         */
        TaxActSetOrderTripFlag(IExecute f, CallbackContext ctx, int flag) {
            super(f, ctx);
            ordered = flag;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, ordered);
        }
        public void execFunc()
        {
            execute(cbCtx, ordered);
        }
    }

    public static class TaxActSetSwitchOnRateLevel extends TaxmtrAct
    {
        private int ets;

        /**
         * Passes the rate level as a boxed Integer in args[0].
         */
        TaxActSetSwitchOnRateLevel(IExecute f, CallbackContext ctx, int rateLvl) {
            super(f, ctx);
            ets = rateLvl;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, ets);
        }
        public void execFunc()
        {
            execute(cbCtx, ets);
        }
    }

    public static class TaxActSetAllInclusivePrice extends TaxmtrAct
    {
        private int price;

        /**
         * Passes the price as a boxed Integer in args[0].
         */
        TaxActSetAllInclusivePrice(IExecute f, CallbackContext ctx, int newPrice) {
            super(f, ctx);
            price = newPrice;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, price);
        }
        public void execFunc()
        {
            execute(cbCtx, price);
        }
    }

    public static class TaxActSetRebate extends TaxmtrAct
    {
        private int rebate;

        /**
         * Passes the rebate as a boxed Integer in args[0].
         */
        TaxActSetRebate(IExecute f, CallbackContext ctx, int rebateVal) {
            super(f, ctx);
            rebate = rebateVal;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, rebate);
        }
        public void execFunc()
        {
            execute(cbCtx, rebate);
        }
    }

    public static class TaxActSetAddFee extends TaxmtrAct
    {
        private int addFee;

        /**
         * Passes the fee as a boxed Integer in args[0].
         */
        TaxActSetAddFee(IExecute f, CallbackContext ctx, int additionalFee) {
            super(f, ctx);
            addFee = additionalFee;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, addFee);
        }
        public void execFunc()
        {
            execute(cbCtx, addFee);
        }
    }

    public static class TaxActSetTip extends TaxmtrAct
    {
        private int tip;

        /**
         * Passes the tip as a boxed Integer in args[0].
         */
        TaxActSetTip(IExecute f, CallbackContext ctx, int tipValue) {
            super(f, ctx);
            tip = tipValue;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, tip);
        }
        public void execFunc()
        {
            execute(cbCtx, tip);
        }
    }

    public static class TaxActSetCurrConvFact extends TaxmtrAct
    {
        private int fact;

        /**
         * The int stored here is forwarded as the conversion factor in args[0].
         */
        TaxActSetCurrConvFact(IExecute f, CallbackContext ctx, int actTmo) {
            super(f, ctx);
            fact = actTmo;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, fact);
        }
        public void execFunc()
        {
            execute(cbCtx, fact);
        }
    }

    public static class TaxActResetTaxmtr extends TaxmtrAct
    {
        private int ets;

        TaxActResetTaxmtr(IExecute f, CallbackContext ctx) {
            super(f, ctx);
            ets = ets;
        }
        /**
         * Passes the int field ets as args[0] after the context.
         */
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, ets);
        }
        public void execFunc()
        {
            execute(cbCtx, ets);
        }
    }

    /**
     * Uses the base behaviour, so the callback receives only the context.
     */
    public static class TaxActLicenseRequest extends TaxmtrAct
    {

        TaxActLicenseRequest(IExecute f, CallbackContext ctx) {
            super(f, ctx);
        }
    }

    /**
     * Uses the base behaviour, so the callback receives only the context.
     */
    public static class TaxActAkzRequest extends TaxmtrAct
    {

        TaxActAkzRequest(IExecute f, CallbackContext ctx) {
            super(f, ctx);
        }
    }

    /**
     * Reports the outcome of an action. The callback gets a reflection Type identifying the
     * action, the success flag and a description as args[0..2].
     */
    public static class TaxActResult extends TaxmtrAct
    {
        private Type act;
        private boolean succ;
        private String msg;

        TaxActResult(IExecute f, CallbackContext ctx, Type action, boolean success, String desc) {
            super(f, ctx);
            act = action;
            succ = success;
            msg = desc;
        }
        public void execute(CallbackContext cbCtx, Object... args)
        {
            if (func != null) func.execute(cbCtx, act, succ, msg);
        }
        public void execFunc()
        {
            execute(cbCtx, act, succ, msg);
        }
    }


}
