/*
 * Static helpers that report the on-device part of transaction processing to a Profiler, always
 * under the TRANSACTION_PROCESSING_ON_DEVICE category. A caller opens a measurement with
 * reportBegin and closes it with one of the reportEnd or reportEndWithError variants. The
 * overloads that take a Transaction first check it, then build a message naming the workflow and
 * the lower-cased status.
 */
package io.mpos.shared.accessories;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

public class ProcessingOnDeviceMeasurement {

    /**
     * BEGIN_MEASUREMENT_INFORMATION is the prefix reportBegin puts before the workflow name.
     */
    public static final String BEGIN_MEASUREMENT_INFORMATION = "starting tx on device";
    public static final String EVALUATE_CARD = "evaluate card";
    public static final String CARD_NOT_SUPPORTED = "card not supported";
    public static final String ALTERNATIVE_CARD = "alternative card";
    public static final String ONLINE_AUTHORIZATION = "online auth";
    public static final String FAILED = "failed";
    public static final String CANCELED = "cancel";
    public static final String APPROVED = "approved";
    public static final String DECLINED = "declined";

    /**
     * Not instantiable; every member is static.
     */
    private ProcessingOnDeviceMeasurement() {
    }

    /**
     * Throws IllegalArgumentException for a null transaction or a null status, before any message
     * is built or the profiler is called.
     */
    private static void checkTransactionStatus(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction cannot be null");
        }
        if (transaction.getStatus() == null) {
            throw new IllegalArgumentException("Transaction status cannot be null");
        }
    }

    public static String constructInformation(String workflow, Transaction transaction) {
        checkTransactionStatus(transaction);
        return constructInformation(workflow, transaction.getStatus());
    }

    /**
     * Example: workflow "approved" and a status whose toString is "DECLINED" gives "returning
     * approved, with status 'declined'". A null status throws NullPointerException here, since
     * only the Transaction overload checks it.
     */
    public static String constructInformation(String workflow, TransactionStatus status) {
        return String.format("returning %s, with status '%s'",
                workflow,
                status.toString().toLowerCase());
    }

    /**
     * Unlike constructInformation, this prints the status as toString gives it, not lower-cased.
     */
    public static String informationFromEmvError(DefaultTransaction transaction, AbstractCardProcessingModule.EmvErrorType emvErrorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
        checkTransactionStatus(transaction);
        return String.format("returning emv error with status '%s', '%s', '%s'",
                transaction.getStatus(), emvErrorType, fallbackStatus);
    }

    /**
     * The message is the prefix plus the workflow, for example "starting tx on device, starting
     * workflow: online auth".
     */
    public static void reportBegin(Profiler profiler, String workflow) {
        profiler.beginMeasurement(
                Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE,
                BEGIN_MEASUREMENT_INFORMATION + ", starting workflow: " + workflow);
    }

    public static void reportEnd(Profiler profiler, String workflow) {
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, workflow);
    }

    public static void reportEnd(Profiler profiler, String workflow, Transaction transaction) {
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, constructInformation(workflow, transaction));
    }

    public static void reportEndWithError(Profiler profiler, String workflow) {
        profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, workflow);
    }

    public static void reportEndWithError(Profiler profiler, String workflow, Transaction transaction) {
        profiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ON_DEVICE, constructInformation(workflow, transaction));
    }
}
