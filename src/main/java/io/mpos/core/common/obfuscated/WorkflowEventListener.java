/*
 * Callback contract for a workflow's end: success, failure with an error, abort with a status
 * code, or cancel.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public interface WorkflowEventListener {
    void onSuccess();

    void onFailure(MposError mposError);

    void onAbort(TransactionStatusDetailsCodes transactionStatusDetailCodes);

    void onCancel();
}
