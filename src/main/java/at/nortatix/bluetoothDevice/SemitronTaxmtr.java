/*
 * A taxameter variant built on HaleCanTaxameter that overrides only the break check, a shift-end
 * delay of 10000 and the reported name SemitronP6; both constructors pass false as the base
 * class's last argument.
 */
package at.nortatix.bluetoothDevice;

import android.os.Handler;

public class SemitronTaxmtr extends HaleCanTaxameter {

    public SemitronTaxmtr(Handler mWorkerHandler, ISHXSendFunc sendFunc) {
        super(mWorkerHandler, sendFunc, false);
    }

    public SemitronTaxmtr(Handler mWorkerHandler, ISHXSendFunc sendFunc, eTaxState state) {
        super(mWorkerHandler, sendFunc, state, false);
    }

    @Override
    protected boolean checkAndStopBreakStaus() {
        // True for any break state other than PAUSE_OFF.
        if (breakState != eBreakStatus.PAUSE_OFF) {
            return true;
        } else
            return false;
    }

    @Override
    protected int getShiftEndDelayTimeout() {
        return 10000;
    }

    @Override
    protected String getTaxameterName() {
        return("SemitronP6");
    }

}
