/*
 * Fixed record of what the terminal reports about one transaction, set in the constructor and read
 * through getters.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.Cvm;
import com.velneria.timapi.constants.PosEntryMode;

/**
 * What the terminal reports about a transaction it made.
 */
public class TransactionInformation {

    /**
     * A primitive long, so unlike the nullable Long in TransactionData it always holds a number.
     */
    private final long transSeq;
    /**
     * TimeDate keeps the month zero-based, so January is 0 here and prints as 01 through its
     * toString.
     */
    private final TimeDate timeStamp;
    private final String authCode;
    private final PosEntryMode posEntryMode;
    private final Cvm cvm;

    /**
     * No argument is checked: a null reference is stored and later returned as given.
     */
    public TransactionInformation(long transSeq, TimeDate timeStamp, String authCode,
            PosEntryMode posEntryMode, Cvm cvm) {
        this.transSeq = transSeq;
        this.timeStamp = timeStamp;
        this.authCode = authCode;
        this.posEntryMode = posEntryMode;
        this.cvm = cvm;
    }

    /** The terminal's sequence number of the transaction; a reversal names it. */
    public long getTransSeq() {
        return transSeq;
    }

    public TimeDate getTimeStamp() {
        return timeStamp;
    }

    public String getAuthCode() {
        return authCode;
    }

    public PosEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public Cvm getCvm() {
        return cvm;
    }
}
