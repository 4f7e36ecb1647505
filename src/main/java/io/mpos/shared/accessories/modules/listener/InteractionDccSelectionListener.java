/*
 * Reports how a DCC selection on an accessory ended: success with the chosen Selected value,
 * aborted, or failure with an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.actionresponse.TransactionActionDccSelectionResponse;

public interface InteractionDccSelectionListener {

    void success(final Accessory accessory, TransactionActionDccSelectionResponse.Selected selection);
    void aborted(final Accessory accessory);
    void failure(final Accessory accessory, final MposError error);

}
