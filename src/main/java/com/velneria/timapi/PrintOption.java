/*
 * Holds one recipient's receipt settings: format, line width and flag set.
 * Terminal.setPrintOptions takes a list of these, which is sent with the login. The fields are
 * final, but the EnumSet is kept and returned as given, so a caller who changes that set later
 * changes what getPrintFlags reports.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.PrintFlag;
import com.velneria.timapi.constants.PrintFormat;
import com.velneria.timapi.constants.Recipient;

import java.util.EnumSet;

/**
 * How the terminal formats the receipts of one recipient: format, line width and flags.
 */
public class PrintOption {

    private final Recipient recipient;
    private final PrintFormat printFormat;
    private final int printWidth;
    private final EnumSet<PrintFlag> printFlags;

    public PrintOption(Recipient recipient, PrintFormat printFormat, int printWidth, EnumSet<PrintFlag> printFlags) {
        this.recipient = recipient;
        this.printFormat = printFormat;
        this.printWidth = printWidth;
        this.printFlags = printFlags;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public PrintFormat getPrintFormat() {
        return printFormat;
    }

    /** Characters per receipt line. */
    public int getPrintWidth() {
        return printWidth;
    }

    public EnumSet<PrintFlag> getPrintFlags() {
        return printFlags;
    }
}
