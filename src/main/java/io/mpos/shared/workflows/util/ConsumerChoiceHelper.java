package io.mpos.shared.workflows.util;

import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Set;

/**
 * Static helpers only; the private constructor prevents instantiation.
 */
public class ConsumerChoiceHelper {

    private ConsumerChoiceHelper(){
    }

    /**
     * Returns the consumer choice text
     * @param transaction The transaction
     * @return The footer string
     */
    public static String getConsumerChoiceFooterText(
            DefaultTransaction transaction
    ){
        // The prompt parameters come from the transaction's accessory, so both the transaction and
        // its accessory must be non-null.
        LocalizationPromptParameters params =
                new LocalizationPromptParameters.Builder(LocalizationPrompt.PAYMENT_OPTIONS)
                        .initFromPaymentAccessory((transaction.getAccessory())).build();
        // Only the first localized entry is used; an empty array throws
        // ArrayIndexOutOfBoundsException.
        return LocalizationServer.getInstance().getLocalizationArray(params)[0];
    }

    /**
     * Checks if a consumer choice is possible
     * @param transaction The transaction
     * @return true if a consumer choice is possible
     */
    public static boolean isConsumerChoiceEnabled(
            Set<ProcessingOptions.Behavior> behaviour,
            DefaultTransaction transaction
    ){
        // Both conditions are required: PREFERRED_AID_SELECTION in the behaviour set and
        // YELLOW_KEY_ON_NFC among the accessory features.
        return behaviour.contains(ProcessingOptions.Behavior.PREFERRED_AID_SELECTION)
                && transaction.getAccessory().getPaymentAccessoryFeatures().contains(
                PaymentAccessoryFeatures.YELLOW_KEY_ON_NFC
                );
    }
}
