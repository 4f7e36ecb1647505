/*
 * Builds the centered status text for MOTO results, using a LocalizationContext shared with the
 * other message builders.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.transactions.AskForMotoResultConfirmation;
import io.mpos.shared.transactions.DefaultTransactionVerificationResults;
import io.mpos.transactions.TransactionVerificationResults;

class MotoResultMessages {
    private final LocalizationContext context;

    MotoResultMessages(LocalizationContext context) {
        this.context = context;
    }

    /**
     * Maps the combined MOTO result to a prompt, localizes it, and fills its first line into the
     * centered status text.
     */
    String[] getMotoResultMessages(TransactionVerificationResults transactionVerificationResults) {
        MotoConfirmationPromptMapper mapper = new MotoConfirmationPromptMapper();
        // Requires the DefaultTransactionVerificationResults implementation, because only it
        // provides getCombinedMotoResult; any other type throws ClassCastException.
        DefaultTransactionVerificationResults results = (DefaultTransactionVerificationResults) transactionVerificationResults;
        AskForMotoResultConfirmation combinedMotoResult = results.getCombinedMotoResult();
        LocalizationPrompt localizationPrompt = mapper.getConfirmationPrompt(combinedMotoResult);

        String[] motoMessage = context.getLocalizedLines(localizationPrompt);

        // Only the first localized line is used, so a multi-line prompt is cut short, and an empty
        // array throws ArrayIndexOutOfBoundsException.
        return context.getCenteredStatusLines(context.statusDetailsCodes, motoMessage[0]);
    }
}
