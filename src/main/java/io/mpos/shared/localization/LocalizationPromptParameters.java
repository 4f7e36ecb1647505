/*
 * Bundles what one localization lookup needs: a prompt key, an optional transaction type and
 * workflow type, a display line width, substitution arguments and a locale. Callers get a Builder
 * from create, createFromTransaction or a Builder constructor, set the optional parts, and call
 * build. LocalizationServer reads the getters to choose a dictionary from the locale and width. It
 * calls getPrioritizedFullPrompts to produce candidate keys from most to least specific, and fills
 * placeholders from the arguments. equals and hashCode cover all six fields, and arguments are
 * compared by content.
 */
package io.mpos.shared.localization;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionWorkflowTypeSerializer;
import io.mpos.shared.provider.AbstractProvider;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class LocalizationPromptParameters {

    /**
     * Stays null when created from a null prompt; LocalizationServer then returns null instead of
     * looking anything up.
     */
    private final String mainPrompt;
    private final TransactionType transactionType;
    private final TransactionWorkflowType workflowType;
    private final int lineWidth;
    /**
     * Stays null if the Builder's arguments method was never called, and LocalizationServer then
     * performs no substitution.
     */
    private final String[] arguments;
    private final Locale locale;

    private LocalizationPromptParameters(String mainPrompt, TransactionType transactionType, TransactionWorkflowType workflowType, int lineWidth, String[] arguments, Locale locale) {
        this.mainPrompt = mainPrompt;
        this.transactionType = transactionType;
        this.workflowType = workflowType;
        this.lineWidth = lineWidth;
        this.arguments = arguments;
        this.locale = locale;
    }


    /**
     * A null prompt gives a Builder with a null main prompt instead of throwing.
     */
    public static Builder create(LocalizationPrompt prompt) {
        String promptKey = null;
        if (prompt != null) {
            promptKey = prompt.getKey();
        }
        return new Builder(promptKey);
    }

    public static Builder create(String promptKey) {
        return new Builder(promptKey);
    }

    /**
     * The transaction, its accessory and the accessory's display module must be non-null. Their
     * line width and locale replace the Builder defaults, but the transaction type and workflow
     * are not copied, so subPromptFromTransactionTypeAndWorkflowType must still be called for
     * type-specific keys.
     */
    public static Builder createFromTransaction (DefaultTransaction transaction, LocalizationPrompt prompt) {
        String promptKey = null;
        if (prompt != null) {
            promptKey = prompt.getKey();
        }
        Builder builder = new Builder(promptKey);
        builder.lineWidth(transaction.getAccessory().getDisplayModule().getLineWidth());
        builder.locale(transaction.getAccessory().getLocale());
        return builder;
    }

    //default order
    //1. mainprompt + transactionType + workflowtype
    //2. mainprompt + transactionType
    //3. mainprompt + workflowType
    //4. mainprompt
    public static List<String> getPrioritizedFullPrompts(String mainPrompt, TransactionType transactionType, TransactionWorkflowType workflowType) {
        // For example, if the type serializes to A and the workflow to B, the prompt "Idle" yields
        // ["Idle.A#B", "Idle.A", "Idle#B", "Idle"]. A null or empty main prompt yields an empty
        // list, so every lookup then misses.
        List<String> list = new LinkedList<>();
        if (mainPrompt != null && !mainPrompt.isEmpty()) {
            if (transactionType != null) {
                if (workflowType != null) {
                    // "." joins the transaction type and "#" joins the workflow, and asset keys
                    // must use the same separators to be found.
                    list.add(String.format("%s.%s#%s", mainPrompt,
                            TransactionTypeSerializer.getInstance().serialize(transactionType),
                            TransactionWorkflowTypeSerializer.getInstance().serialize(workflowType)));
                }
                list.add(String.format("%s.%s", mainPrompt,
                        TransactionTypeSerializer.getInstance().serialize(transactionType)));
            }
            // This entry is added even when transactionType is null, so a workflow-only variant is
            // still tried before the bare prompt.
            if (workflowType != null) {
                list.add(String.format("%s#%s", mainPrompt,
                        TransactionWorkflowTypeSerializer.getInstance().serialize(workflowType)));
            }
            // The bare prompt comes last, so any more specific asset entry overrides it.
            list.add(mainPrompt);
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalizationPromptParameters that = (LocalizationPromptParameters) o;

        if (lineWidth != that.lineWidth) return false;
        if (mainPrompt != null ? !mainPrompt.equals(that.mainPrompt) : that.mainPrompt != null)
            return false;
        if (transactionType != null ? !transactionType.equals(that.transactionType) : that.transactionType != null)
            return false;
        if (workflowType != null ? !workflowType.equals(that.workflowType) : that.workflowType != null)
            return false;
        // Arrays.equals compares the argument arrays by element, and two null arrays count as
        // equal.
        if (!Arrays.equals(arguments, that.arguments)) return false;
        return locale != null ? locale.equals(that.locale) : that.locale == null;
    }

    public String[] getArguments() {
        return arguments;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getMainPrompt() {
        return mainPrompt;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public TransactionWorkflowType getWorkflowType() {
        return workflowType;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, with Arrays.hashCode for the arguments, so equal
        // instances hash equally.
        int result = mainPrompt != null ? mainPrompt.hashCode() : 0;
        result = 31 * result + (transactionType != null ? transactionType.hashCode() : 0);
        result = 31 * result + (workflowType != null ? workflowType.hashCode() : 0);
        result = 31 * result + lineWidth;
        result = 31 * result + Arrays.hashCode(arguments);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        return "LocalizationPromptParameters{" +
                "mainPrompt='" + mainPrompt + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", workflowType='" + workflowType + '\'' +
                ", lineWidth=" + lineWidth +
                ", arguments=" + Arrays.toString(arguments) +
                ", locale=" + locale +
                '}';
    }

    /**
     * Mutable and reusable; each build call snapshots the current fields into a new instance.
     */
    public static class Builder {

        private String mainPrompt;
        private TransactionType transactionType;
        private TransactionWorkflowType workflowType;
        /**
         * Defaults to 40, which displaySizeForAccessory maps to the "40x2" dictionary.
         */
        private int lineWidth = LocalizationServer.DEFAULT_SYSTEM_DISPLAY_SIZE;
        private String[] arguments;
        /**
         * Reads the shared provider locale when the Builder is created, so changing it later does
         * not affect this Builder.
         */
        private Locale locale = AbstractProvider.sLocale;

        /**
         * Only the public constructors call this through this(), so every Builder starts with a
         * main prompt set, possibly to null.
         */
        private Builder() {
            //Should be constructed with constructors only
        }

        public Builder(String mainPrompt) {
            this();
            this.mainPrompt = mainPrompt;
        }

        public Builder(LocalizationPrompt mainPrompt) {
            this();
            this.mainPrompt = mainPrompt == null ? null : mainPrompt.getKey();
        }

        /**
         * Keeps the array as given. Calling with no arguments stores an empty array, which differs
         * from the null default in equals.
         */
        public Builder arguments(String... arguments) {
            this.arguments = arguments;
            return this;
        }

        public LocalizationPromptParameters build() {
            return new LocalizationPromptParameters(mainPrompt, transactionType, workflowType, lineWidth, arguments, locale);
        }

        /**
         * The accessory and its display module must be non-null; this sets the same two fields as
         * createFromTransaction.
         */
        public Builder initFromPaymentAccessory(PaymentAccessory paymentAccessory) {
            this.locale = paymentAccessory.getLocale();
            this.lineWidth = paymentAccessory.getDisplayModule().getLineWidth();
            return this;
        }

        public Builder lineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        /**
         * Either value may be null; a null part only drops the candidate keys that would include
         * it.
         */
        public Builder subPromptFromTransactionTypeAndWorkflowType(TransactionType transactionType, TransactionWorkflowType workflowType) {
            this.transactionType = transactionType;
            this.workflowType = workflowType;
            return this;
        }
    }
}
