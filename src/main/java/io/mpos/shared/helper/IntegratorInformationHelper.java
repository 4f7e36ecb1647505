/*
 * Produces a short, localized text that explains a transaction's status details code. A null code
 * gives null. DECLINED_VERIFICATION_FAILED is explained from the verification results; every other
 * code is looked up in the localization server by its enum name.
 */
package io.mpos.shared.helper;

import com.couchbase.lite.util.TextUtils;

import io.mpos.core.common.obfuscated.VerificationMessageProvider;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IntegratorInformationHelper {

    private String getInformationFromStatusDetailsCodes(TransactionStatusDetailsCodes statusDetailsCode, Locale locale) {
        String[] lines = LocalizationServer.getInstance().getCenteredLocalizationArray(
                LocalizationPromptParameters.create(statusDetailsCode.name())
                        .locale(locale)
                        .build());

        // Only the first centered line is used, trimmed. A missing or empty array gives null.
        return lines != null && lines.length > 0 ? lines[0].trim() : null;
    }

    private String getInformationFromVerificationResults(TransactionStatusDetailsCodes statusDetailsCodes, Locale locale, TransactionType type, TransactionWorkflowType workflowType, TransactionVerificationResults transactionVerificationResults) {
        VerificationMessageProvider provider = new VerificationMessageProvider(null, -1, locale, type, workflowType, statusDetailsCodes);
        List<String> messages = Arrays.asList(provider.getFallbackVerificationMessages(transactionVerificationResults));

        // The fallback messages after the first are joined with commas and no spaces. For example,
        // messages A, B and C give "B,C".
        return TextUtils.join(",", messages.subList(1, messages.size()));
    }

    public String getInformation(TransactionStatusDetailsCodes statusDetailsCodes, Locale locale, TransactionType type, TransactionWorkflowType workflowType, TransactionVerificationResults transactionVerificationResults) {
        if (statusDetailsCodes == null) {
            return null;
        }

        String result;
        if (TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED == statusDetailsCodes) {
            result = getInformationFromVerificationResults(statusDetailsCodes, locale, type, workflowType, transactionVerificationResults);
        } else {
            result = getInformationFromStatusDetailsCodes(statusDetailsCodes, locale);
        }
        return result;
    }
}
