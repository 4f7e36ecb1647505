/*
 * Shows Toasty toast messages one after another, each for its own time span. Callers go through
 * static methods to a lazily created singleton that keeps a FIFO of pending requests and the
 * request now shown. Two CountDownTimers take turns: while one runs, it re-shows the current toast
 * about once a second, and when it finishes, it takes the next request and starts the other timer.
 * hideToast can cut short the request now shown, but only one with a positive id.
 */
package at.norvatix.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import at.torvivan.fahrerapp.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class ToastManager {
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static ToastManager instance         = null;

    public enum ToastyType { NORMAL, SUCESS, ERROR, INFO };

    /**
     * At most one timer is non-null at a time, because each one nulls itself before starting the
     * other; showToast treats both being null as idle.
     */
    private CountDownTimer countDownTimer1;
    private CountDownTimer countDownTimer2;
    private Toast toasty;

    /**
     * Pending requests, oldest first; getParam takes from the front.
     */
    ArrayList<Param> list = new ArrayList<Param>();
    /**
     * The request now on screen; it stays set after the queue runs dry and is what hideToast
     * compares ids against.
     */
    Param param;

    private static String TAG           = "FahrerappUtils";

    private Integer dummyCnt        = new Integer(0);
    private static int ERROR_COLOR = Color.parseColor("#D50000");

    private ToastManager() {

    }

    private static ToastManager getInstance() {
        if (instance == null)
            instance = new ToastManager();

        return instance;
    }

    private class Param {
        Context     context;
        String      msg;
        ToastyType  type;
        int         tmo;
        long        id;

        public Param(Context context, String msg, ToastyType type, int tmo, long id) {
            this.context    = context;
            this.msg        = msg;
            this.type       = type;
            this.tmo        = tmo;
            this.id         = id;
        }
    }

    private boolean addParam(Param param) {
        list.add(param);

        return true;
    }

    private Param getParam() {
        Param param = null;

        if(list.size() > 0) {
            param = list.get(0);
            list.remove(0);
        }

        return param;
    }

    /**
     * Each tick replaces the toast, so the message stays visible for the whole tmo; e.g. tmo 5000
     * re-shows it about five times.
     */
    private CountDownTimer getCntDwnTmr1(int tmo) {

        countDownTimer1 = new CountDownTimer(tmo, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "CountDownTimer1: onTick ");

                toasty.cancel();

                toasty = getToasty(param);

                if(toasty != null)
                    toasty.show();
            }

            public void onFinish() {

                toasty.cancel();

                if(countDownTimer1 != null)
                    countDownTimer1.cancel();

                countDownTimer1 = null;

                param = getParam();

                if(param != null) {
                    toasty = getToasty(param);

                    if(toasty != null)
                        toasty.show();

                    getCntDwnTmr2(param.tmo).start();
                }

            }
        };

        return countDownTimer1;
    }

    private CountDownTimer getCntDwnTmr2(int tmo) {

        countDownTimer2 = new CountDownTimer(tmo, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "CountDownTimer2: onTick");

                if(toasty != null)
                    toasty.cancel();

                toasty = getToasty(param);

                if(toasty != null)
                    toasty.show();
            }

            public void onFinish() {

                toasty.cancel();

                if(countDownTimer2 != null)
                    countDownTimer2.cancel();

                countDownTimer2 = null;

                param = getParam();

                if(param != null) {
                    toasty = getToasty(param);

                    if(toasty != null)
                        toasty.show();

                    getCntDwnTmr1(param.tmo).start();
                }

            }
        };

        return countDownTimer2;
    }

    /**
     * On API 21 and later this uses Context.getDrawable; older versions use Resources.getDrawable.
     */
    static Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return context.getDrawable(id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    private Toast getToasty(Param param) {
        Toast toastyLoc = null;

        if(param != null) {

            switch (param.type) {
                case SUCESS:
                    toastyLoc = Toasty.success(param.context, param.msg, Toast.LENGTH_LONG, true);
                    break;

                case ERROR:
                    // ERROR uses a custom icon and red background with LENGTH_SHORT, while the
                    // other types use LENGTH_LONG; either way the ticks keep re-showing it.
                    toastyLoc = Toasty.custom(param.context, param.msg, getDrawable(param.context, R.drawable.ic_info_outline_white_48dp), ERROR_COLOR, Toast.LENGTH_SHORT, true, true);
                    break;

                case INFO:
                    toastyLoc = Toasty.info(param.context, param.msg, Toast.LENGTH_LONG, true);
                    break;

                case NORMAL:
                default:
                    toastyLoc = Toasty.normal(param.context, param.msg, Toast.LENGTH_LONG);
                    break;
            }

        } else {
            toastyLoc = null;
        }

        return toastyLoc;
    }

    /**
     * The request is always queued first; it is shown at once only when no timer is running,
     * otherwise the finishing timer picks it up in turn.
     */
    private void showToast(Context context, String message, ToastyType type, int tmo, int id) {

        addParam(new Param(context, message, type, tmo, id));

        if(countDownTimer1 == null && countDownTimer2 == null) {

            param = getParam();

            if(param != null) {
                toasty = getToasty(param);

                if(toasty != null)
                    toasty.show();

                getCntDwnTmr1(param.tmo).start();
            }

        }
    }

    private void showToast(Context context, String message, ToastyType type, int tmo) {
        showToast(context, message, type, tmo, 0);
    }

    private void hideToast(int id) {

        // Id 0, the default, never matches, and queued requests cannot be hidden; only the one
        // shown can be cut short, after which the next one starts on timer 1.
        if(id > 0 && param != null && param.id == id) {

            if(countDownTimer1 != null)
                countDownTimer1.cancel();

            countDownTimer1 = null;

            if(countDownTimer2 != null)
                countDownTimer2.cancel();

            countDownTimer2 = null;

            toasty.cancel();

            param = getParam();

            if(param != null) {
                toasty = getToasty(param);

                if(toasty != null)
                    toasty.show();

                getCntDwnTmr1(param.tmo).start();
            }
        }
    }

    public static void showToasty(Context context, String message, ToastyType type, int tmo, int id) {
        getInstance().showToast(context, message, type, tmo, id);
    }

    public static void showToasty(Context context, String message, ToastyType type, int tmo) {
        getInstance().showToast(context, message, type, tmo, 0);
    }

    public static void showToasty(Context context, String message, int tmo) {
        getInstance().showToast(context, message, ToastyType.NORMAL, tmo, 0);
    }

    public static void hideToasty(int id) {
        getInstance().hideToast(id);
    }
}
