/*
 * Runs blocking identification requests against the connected device and collects the answers.
 * GetIdentificationMPT5 and GetIdentificationFP5 mark their result INVALID and return at once if
 * the socket is not connected. Otherwise they set REQUEST_SENDED, send a command through Commands
 * and poll until the state is COMPLETED. When an answer is passed to OnSpzAnswer or
 * OnFp5IdentificationAnswer, that method fills the result object and sets COMPLETED, which
 * releases the waiting caller. When v_DoOperations is called, it forces COMPLETED once 2000 ms
 * have passed since the request.
 */
package com.pritavel.mpt5lib;

import android.os.SystemClock;

import java.io.UnsupportedEncodingException;

public class Identification {
    MPT5 T_Mpt5;
    State_t T_state = State_t.COMPLETED;
    /**
     * This is reset by each Get call, and v_CheckTimeout measures its 2000 ms from it.
     */
    long dtLastSend = SystemClock.elapsedRealtime();
    /**
     * Each getter returns this same object, so a later request overwrites the fields that an
     * earlier caller is holding.
     */
    IdentificationMPT5 IdentificationMPT5 = new IdentificationMPT5();
    IdentificationFP5 IdentificationFP5 = new IdentificationFP5();

    Identification(MPT5 TmpObject) {
        T_Mpt5 = TmpObject;
    }

    void v_SetState(State_t new_state) {
        synchronized (T_state) {
            T_state = new_state;
        }
    }

    State_t t_GetState() {
        State_t res;
        synchronized (T_state) {
            res = T_state;
        }
        return res;
    }

    enum State_t {
        COMPLETED, START, REQUEST_SENDED
    }

    void v_DoOperations() {
        v_CheckTimeout();
    }

    /**
     * Only a pending request can time out. Once Utils.Timeout reports 2000 ms since dtLastSend,
     * the state becomes COMPLETED, so WaitForCompleted returns with Status still INVALID.
     */
    void v_CheckTimeout() {
        State_t taxi_state = t_GetState();
        switch (taxi_state) {
            case REQUEST_SENDED:
                if (Utils.Timeout(dtLastSend, 2000))
                    v_SetState(State_t.COMPLETED);
                break;
            default:
        }
    }

    /**
     * This polls every 10 ms and counts down only after a sleep that was not interrupted. Starting
     * from 1000, the counter reaches -1 after 1001 sleeps, which is about 10 seconds. The method
     * then returns even though the state is not COMPLETED.
     */
    void WaitForCompleted() {
        int iWaitTimeOut = 1000;

        while (t_GetState() != State_t.COMPLETED) {

            try {
                Thread.sleep(10);
                iWaitTimeOut--;
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            //time out
            if (iWaitTimeOut < 0)
                break;
        }
    }

    /**
     * The whole array is decoded as ASCII and cut at the first zero character. For example, the
     * bytes 'A','B','1',0,0 give "AB1". When len is 0, Status stays INVALID, but the state still
     * becomes COMPLETED.
     */
    void OnSpzAnswer(byte bytes[], int len) {
        if (len > 0) {
            String spz;
            try {
                spz = new String(bytes, "ASCII");
                spz = spz.substring(0, spz.indexOf(0) >= 0 ? spz.indexOf(0) : spz.length());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                spz = "unknown";
            }

            IdentificationMPT5.PlateNum = spz;
            // The serial number comes from the current taximeter state, not from this reply.
            IdentificationMPT5.SerianlNumber = T_Mpt5.aktStav.ActualTaxiState.SerialNumber;
            IdentificationMPT5.Status = IdentStatus.VALID;
        }

        v_SetState(State_t.COMPLETED);
    }

    /**
     * result is a signed byte, so only positive codes mark the answer INVALID, while zero and
     * negative codes are decoded. The version text ends at the first zero character, and the
     * serial number is built by Utils.getMSBLSB from 4 bytes starting at offset 58.
     */
    void OnFp5IdentificationAnswer(byte result, byte bytes[]) {
        if (result > 0){
          IdentificationFP5.Status = IdentStatus.INVALID;
          v_SetState(State_t.COMPLETED);
        } else {
            String versionFwString;
            try {
                versionFwString = new String(bytes, "ASCII");
                versionFwString = versionFwString.substring(0, versionFwString.indexOf(0) >= 0
                        ? versionFwString.indexOf(0) : versionFwString.length());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                versionFwString = "unknown";
            }

            IdentificationFP5.FwVersion = versionFwString;
            IdentificationFP5.SerianlNumber = Utils.getMSBLSB(bytes, 58, 4);
            IdentificationFP5.Status = IdentStatus.VALID;
        }

        v_SetState(State_t.COMPLETED);
    }

    IdentificationMPT5 GetIdentificationMPT5()
    {
        dtLastSend = SystemClock.elapsedRealtime();

        IdentificationMPT5.Status = IdentStatus.INVALID;

        // Without a connection, nothing is sent and the state is left as it is. The caller gets
        // the object with Status INVALID.
        if (!MyBluetoothSocket.IsConnected())
            return IdentificationMPT5;

        // The state becomes REQUEST_SENDED before the request goes out, so a quick reply's
        // COMPLETED is not overwritten.
        v_SetState(State_t.REQUEST_SENDED);

        Commands.GetSPZ(T_Mpt5);

        WaitForCompleted();

        return IdentificationMPT5;
    }

    IdentificationFP5 GetIdentificationFP5()
    {
        dtLastSend = SystemClock.elapsedRealtime();

        IdentificationFP5.Status = IdentStatus.INVALID;

        if (!MyBluetoothSocket.IsConnected())
            return IdentificationFP5;

        v_SetState(State_t.REQUEST_SENDED);

        Commands.GetIdentificationFP5(T_Mpt5);

        WaitForCompleted();

        return  IdentificationFP5;
    }

    public enum IdentStatus {
        INVALID, VALID
    }

    public class IdentificationMPT5 {
        public String PlateNum;
        public int SerianlNumber;
        public IdentStatus Status;
    }

    public class IdentificationFP5 {
        public int SerianlNumber;
        public String FwVersion;
        public IdentStatus Status;
    }
}
