/*
 * Holds the display settings for one transaction message, namely accessory type, line width,
 * locale, transaction and workflow type, and status code, and turns localization prompts into line
 * arrays through LocalizationServer. MotoResultMessages and VerificationResultMessages share one
 * instance created by VerificationMessageProvider. The main path is buildCombinedMessage: it
 * localizes lists of failed and unchecked verification prompts, selects the relevant phrases, and
 * fills them into the centered status text for the stored status code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.List;
import java.util.Locale;

/**
 * Immutable after construction; every method reads these fields to build
 * LocalizationPromptParameters in the same way.
 */
class LocalizationContext {
    /**
     * Separators: ", " joins prompt names inside a list, "" joins the trimmed lines of one prompt,
     * and " " joins the selected message lines.
     */
    final String listSeparator = ", ";
    final String emptyString = "";
    final String spaceSeparator = " ";

    final AccessoryType accessoryType;
    final int lineWidth;
    final Locale locale;
    final TransactionType transactionType;
    final TransactionWorkflowType workflowType;
    final TransactionStatusDetailsCodes statusDetailsCodes;

    public LocalizationContext(
            AccessoryType accessoryType,
            int lineWidth,
            Locale locale,
            TransactionType transactionType,
            TransactionWorkflowType workflowType,
            TransactionStatusDetailsCodes statusDetailsCodes) {

        this.accessoryType = accessoryType;
        this.lineWidth = lineWidth;
        this.locale = locale;
        this.transactionType = transactionType;
        this.workflowType = workflowType;
        this.statusDetailsCodes = statusDetailsCodes;
    }

    /**
     * Localizes a prompt wrapped to lineWidth in the stored locale, using a sub-prompt chosen from
     * the transaction and workflow type and filling in the given arguments.
     */
    String[] getLocalizedLines(LocalizationPrompt prompt, String... arguments) {
        final LocalizationPromptParameters params = new LocalizationPromptParameters.Builder(prompt)
                .lineWidth(lineWidth)
                .locale(locale)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                .arguments(arguments)
                .build();
        return LocalizationServer.getInstance().getLocalizationArray(params);
    }

    /**
     * Serializes the status code into a prompt string and requests centered lines for it. The
     * parameter shadows the field of the same name, so callers must pass the code explicitly.
     */
    String[] getCenteredStatusLines(TransactionStatusDetailsCodes statusDetailsCodes, String... arguments) {
        final String prompt = TransactionStatusDetailsCodesSerializer.getInstance().serialize(statusDetailsCodes);
        final LocalizationPromptParameters params = new LocalizationPromptParameters.Builder(prompt)
                .lineWidth(lineWidth)
                .locale(locale)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType)
                .arguments(arguments)
                .build();
        return LocalizationServer.getInstance().getCenteredLocalizationArray(params);
    }

    /**
     * Converts each prompt into a single-line string: it localizes the prompt, trims every line
     * and joins them with the empty separator. An empty list gives an empty array.
     */
    String[] getPromptTexts(List<LocalizationPrompt> localizationPrompts) {
        String[] promptTexts = new String[localizationPrompts.size()];
        for (int i = 0; i < localizationPrompts.size(); i++) {
            LocalizationPrompt prompt = localizationPrompts.get(i);
            String[] promptLines = getLocalizedLines(prompt);
            // A missing or empty localization counts as a configuration error and stops the whole
            // message with IllegalArgumentException.
            if (promptLines != null && promptLines.length > 0) {
                for (int j = 0; j < promptLines.length; j++) {
                    promptLines[j] = promptLines[j].trim();
                }
                promptTexts[i] = DetailsTextHelper.join(emptyString, promptLines);
            } else {
                throw new IllegalArgumentException(String.format("No '%s' prompt found. ", prompt));
            }
        }
        return promptTexts;
    }

    /**
     * Both phrase texts are localized on every call, even when their prompt lists are empty;
     * selectMessages then decides which of them are used. The result is passed as a single
     * argument to the centered status lines of the stored status code.
     */
    String[] buildCombinedMessage(
            List<LocalizationPrompt> notPassedPrompts,
            List<LocalizationPrompt> notCheckedPrompts,
            LocalizationPrompt notPassedPrompt,
            LocalizationPrompt notCheckedPrompt) {

        String notPassedPromptsText = DetailsTextHelper.join(listSeparator, getPromptTexts(notPassedPrompts));
        String notCheckedPromptsText = DetailsTextHelper.join(listSeparator, getPromptTexts(notCheckedPrompts));

        String messageLine = DetailsTextHelper.join(
                spaceSeparator,
                selectMessages(
                        notPassedPrompts,
                        notCheckedPrompts,
                        getLocalizedLines(notPassedPrompt, notPassedPromptsText),
                        getLocalizedLines(notCheckedPrompt, notCheckedPromptsText)
                ));
        return getCenteredStatusLines(statusDetailsCodes, messageLine);
    }

    /**
     * Picks the phrases by which lists are non-empty. When both have entries, the two texts are
     * merged with ", ". When only one has entries, its text is returned alone. When both are
     * empty, the result is a single empty string, so the later join still has one element.
     */
    String[] selectMessages(
            List<LocalizationPrompt> notPassedPrompts,
            List<LocalizationPrompt> notCheckedPrompts,
            String[] notPassedText,
            String[] notCheckedText) {

        if (notPassedPrompts.size() > 0 && notCheckedPrompts.size() > 0) {
            return DetailsTextHelper.mergeLines(notPassedText, notCheckedText, listSeparator);
        } else if (notPassedPrompts.size() > 0) {
            return notPassedText;
        } else if (notCheckedPrompts.size() > 0) {
            return notCheckedText;
        } else {
            return new String[] { emptyString };
        }
    }

}
