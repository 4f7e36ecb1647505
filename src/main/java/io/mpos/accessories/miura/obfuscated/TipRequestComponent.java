/*
 * Declares an accessory component that asks the cardholder for a tip, using the given tipping and
 * transaction parameters and reporting the outcome through the supplied AskForTipListener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.parameters.TransactionParameters;

public interface TipRequestComponent extends AccessoryComponent {

    void requestTip(TippingParameters.BasicTippingParameters tippingParameters, TransactionParameters transactionParameters, AskForTipListener listener);

}
