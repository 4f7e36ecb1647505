/*
 * Produces the display lines for card verification results. It builds one LocalizationContext from
 * the display settings and hands it to either the MOTO-result builder or the CVV/AVS result
 * builder, depending on the accessory type.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Locale;

public class VerificationMessageProvider {
    private final LocalizationContext context;

    public VerificationMessageProvider(
            AccessoryType accessoryType,
            int lineWidth,
            Locale locale,
            TransactionType transactionType,
            TransactionWorkflowType workflowType,
            TransactionStatusDetailsCodes statusDetailsCodes) {
        this.context = new LocalizationContext(
                accessoryType,
                lineWidth,
                locale,
                transactionType,
                workflowType,
                statusDetailsCodes
        );
    }

    /**
     * MIURA_M010 and MOCK accessories get the combined MOTO confirmation text; every other
     * accessory type gets the not-passed/not-checked summary. A null accessory type makes the
     * switch throw a NullPointerException.
     */
    public String[] getVerificationMessages(TransactionVerificationResults transactionVerificationResults) {
        switch (context.accessoryType) {
            case MIURA_M010:
            case MOCK:
                return new MotoResultMessages(context).getMotoResultMessages(transactionVerificationResults);
            default:
                return new VerificationResultMessages(context).getVerificationMessages(transactionVerificationResults);
        }
    }

    /**
     * Always uses the CVV/AVS summary, whatever the accessory type, so callers have a path that
     * does not depend on the MOTO result.
     */
    public String[] getFallbackVerificationMessages(TransactionVerificationResults transactionVerificationResults) {
        return new VerificationResultMessages(context).getVerificationMessages(transactionVerificationResults);
    }

}
