package com.velneria.timapi.constants;

/**
 * Groups of terminal functions the ECR announces at login. RETAIL: transactions, balance and
 * receipts; DIALOG: the dialog mode (openDialogMode, showDialog, closeDialogMode).
 */
public enum Guides {
    /**
     * The settings announce RETAIL alone unless they are configured otherwise.
     */
    RETAIL,
    DIALOG
}
