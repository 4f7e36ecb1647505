/*
 * Translates fine-grained process detail enums into coarse states and into user-facing
 * localization prompts for four kinds of process: transaction, printing, accessory and card. Each
 * kind has a state method and a prompt method. All of them are pure static switches with no shared
 * state, so the state and the prompt for one details value are chosen independently. A value with
 * no case falls through to the return after the switch. That fallback is NONE for prompts,
 * PROCESSING for the transaction state and CREATED for the other states. A null argument throws
 * NullPointerException at the switch.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;

public class ProcessStateMapper {
    /**
     * Several details values share one prompt; for example PROCESSING, PROCESSING_ACTION_REQUIRED
     * and PROCESSING_COMPLETED all show PROCESSING_TRANSACTION.
     */
    public static LocalizationPrompt getTransactionPrompt(TransactionProcessDetailsStateDetails stateDetails) {
        switch (stateDetails) {
            // Waiting for a PIN or for card presentation shows NONE here. getTransactionState
            // still reports PROCESSING and WAITING_FOR_CARD_PRESENTATION for these values.
            case INITIALIZED:
            case PROCESSING_WAITING_FOR_PIN:
            case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                return LocalizationPrompt.NONE;
            case PREPARING_TRANSACTION_ASKING_FOR_TIP:
                return LocalizationPrompt.PROVIDER_COMPONENT_TIPPING_ASKING_FOR_TIP;
            case INITIALIZING_TRANSACTION_REGISTERING:
                return LocalizationPrompt.PROVIDER_TRANSACTION_REGISTERING;
            case INITIALIZING_TRANSACTION_QUERYING:
                return LocalizationPrompt.PROVIDER_TRANSACTION_QUERYING;
            // The five connecting sub-steps each keep a distinct prompt, while getTransactionState
            // folds them into one CONNECTING_TO_ACCESSORY state.
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONFIGURING_CONNECTION_LINK;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_READER;
            case PROCESSING:
            case PROCESSING_ACTION_REQUIRED:
            case PROCESSING_COMPLETED:
                return LocalizationPrompt.PROCESSING_TRANSACTION;
            case PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL:
                return LocalizationPrompt.WAITING_FOR_PROCESSOR_APPROVAL;
            case PROCESSING_WAITING_FOR_CARD_REMOVAL:
                return LocalizationPrompt.REMOVE_CARD_WITH_STATUS;
            // PROCESSING_WAITING_FOR_SCAN has a prompt but no case in getTransactionState, so its
            // state falls back to PROCESSING.
            case PROCESSING_WAITING_FOR_SCAN:
                return LocalizationPrompt.SCAN_CODE;
            case NOT_REFUNDABLE:
                return LocalizationPrompt.PROVIDER_NOT_REFUNDABLE;
            case APPROVED:
                return LocalizationPrompt.PROVIDER_APPROVED;
            case APPROVED_PARTIALLY:
                return LocalizationPrompt.PROVIDER_APPROVED_PARTIALLY;
            case ACCEPTED:
                return LocalizationPrompt.PROVIDER_ACCEPTED;
            case DECLINED:
                return LocalizationPrompt.PROVIDER_DECLINED;
            case ABORTED:
                return LocalizationPrompt.PROVIDER_ABORTED;
            case FAILED:
                return LocalizationPrompt.PROVIDER_FAILED;
            // INCONCLUSIVE likewise has a prompt here but no case in getTransactionState, which
            // therefore reports it as PROCESSING.
            case INCONCLUSIVE:
                return LocalizationPrompt.PROVIDER_INCONCLUSIVE;
        }

        // Reached only for a value with no case above.
        return LocalizationPrompt.NONE;
    }

    /**
     * Collapses a details value into its phase. For example, CONNECTING_TO_ACCESSORY_UPDATING
     * gives CONNECTING_TO_ACCESSORY, and APPROVED_PARTIALLY gives APPROVED, so a partial approval
     * shows only in the details value or in its prompt.
     */
    public static TransactionProcessDetailsState getTransactionState(TransactionProcessDetailsStateDetails stateDetails) {
        switch (stateDetails) {
            case INITIALIZED:
                return TransactionProcessDetailsState.CREATED;
            case PREPARING_TRANSACTION_ASKING_FOR_TIP:
                return TransactionProcessDetailsState.PREPARING;
            case INITIALIZING_TRANSACTION_REGISTERING:
            case INITIALIZING_TRANSACTION_QUERYING:
                return TransactionProcessDetailsState.INITIALIZING_TRANSACTION;
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
            case CONNECTING_TO_ACCESSORY_UPDATING:
            case CONNECTING_TO_ACCESSORY_CONFIGURING_COMMUNICATION_LINK:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case PROCESSING:
            case PROCESSING_ACTION_REQUIRED:
            case PROCESSING_COMPLETED:
            case PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL:
            // Waiting for a PIN or for processor approval counts as plain PROCESSING, while card
            // presentation and card removal below keep states of their own.
            case PROCESSING_WAITING_FOR_PIN:
                return TransactionProcessDetailsState.PROCESSING;
            case PROCESSING_WAITING_FOR_CARD_PRESENTATION:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
            case PROCESSING_WAITING_FOR_CARD_REMOVAL:
                return TransactionProcessDetailsState.WAITING_FOR_CARD_REMOVAL;
            case NOT_REFUNDABLE:
                return TransactionProcessDetailsState.NOT_REFUNDABLE;
            case APPROVED:
            case APPROVED_PARTIALLY:
                return TransactionProcessDetailsState.APPROVED;
            case ACCEPTED:
                return TransactionProcessDetailsState.ACCEPTED;
            case DECLINED:
                return TransactionProcessDetailsState.DECLINED;
            case ABORTED:
                return TransactionProcessDetailsState.ABORTED;
            case FAILED:
                return TransactionProcessDetailsState.FAILED;
        }

        // The fallback is PROCESSING, not CREATED: PROCESSING_WAITING_FOR_SCAN and INCONCLUSIVE
        // have no case and end up here.
        return TransactionProcessDetailsState.PROCESSING;
    }

    /**
     * SENDING_CHECKING_PRINTER_STATE already shows the sending prompt, so one message covers both
     * sending steps.
     */
    public static LocalizationPrompt getPrintingPrompt(PrintingProcessDetailsStateDetails stateDetails) {
        switch (stateDetails) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case FETCHING_TRANSACTION:
                return LocalizationPrompt.PROVIDER_TRANSACTION_QUERYING;
            case CONNECTING_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING_PRINTER;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_PRINTER;
            case SENDING_CHECKING_PRINTER_STATE:
            case SENDING_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_SENDING;
            case SENT_TO_PRINTER:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_SENT;
            case ABORTED:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_ABORTED;
            // Cover-open and paper-low failures show the generic printer-failed prompt; the
            // specific cause survives only in the details value.
            case FAILED_PRINTER_ERROR_COVER_OPEN:
            case FAILED_PRINTER_ERROR_PAPER_LOW_OR_OUT:
            case FAILED:
                return LocalizationPrompt.PROVIDER_COMPONENT_PRINTER_FAILED;
        }
        return LocalizationPrompt.NONE;
    }

    /**
     * Uses the same grouping as getPrintingPrompt: both connecting steps give
     * CONNECTING_TO_PRINTER, both sending steps give SENDING_TO_PRINTER, and all three failure
     * values give FAILED.
     */
    public static PrintingProcessDetailsState getPrintingState(PrintingProcessDetailsStateDetails stateDetails) {
        switch (stateDetails) {
            case INITIALIZED:
                return PrintingProcessDetailsState.CREATED;
            case FETCHING_TRANSACTION:
                return PrintingProcessDetailsState.FETCHING_TRANSACTION;
            case CONNECTING_TO_PRINTER:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_PRINTER:
                return PrintingProcessDetailsState.CONNECTING_TO_PRINTER;
            case SENDING_CHECKING_PRINTER_STATE:
            case SENDING_TO_PRINTER:
                return PrintingProcessDetailsState.SENDING_TO_PRINTER;
            case SENT_TO_PRINTER:
                return PrintingProcessDetailsState.SENT_TO_PRINTER;
            case ABORTED:
                return PrintingProcessDetailsState.ABORTED;
            case FAILED_PRINTER_ERROR_COVER_OPEN:
            case FAILED_PRINTER_ERROR_PAPER_LOW_OR_OUT:
            case FAILED:
                return PrintingProcessDetailsState.FAILED;
        }
        // Falls back to CREATED, unlike the prompt method's NONE.
        return PrintingProcessDetailsState.CREATED;
    }

    /**
     * CHECKING_FOR_UPDATE and PROVISIONING_ACCESSORY both count as UPDATING_ACCESSORY, so a check
     * that finds nothing to install still reports the updating state while it runs.
     */
    public static AccessoryProcessDetailsState getAccessoryState(AccessoryProcessDetailsStateDetails stateDetails) {
        switch (stateDetails) {
            case INITIALIZED:
                return AccessoryProcessDetailsState.CREATED;
            case CONNECTING_TO_ACCESSORY:
            // A retry keeps the CONNECTING_TO_ACCESSORY state; only its prompt differs, showing
            // waiting for reader.
            case CONNECTING_TO_ACCESSORY_RETRYING:
                return AccessoryProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case CHECKING_FOR_UPDATE:
            case UPDATING_ACCESSORY:
            case PROVISIONING_ACCESSORY:
                return AccessoryProcessDetailsState.UPDATING_ACCESSORY;
            case DISCONNECTING_FROM_ACCESSORY:
                return AccessoryProcessDetailsState.DISCONNECTING_FROM_ACCESSORY;
            case COMPLETED:
                return AccessoryProcessDetailsState.COMPLETED;
            case ABORTED:
                return AccessoryProcessDetailsState.ABORTED;
            case FAILED:
                return AccessoryProcessDetailsState.FAILED;
        }

        return AccessoryProcessDetailsState.CREATED;
    }

    /**
     * Terminal outcomes use the generic COMPLETED, ABORTED and FAILED prompts, not the PROVIDER_
     * ones used by the transaction mapping.
     */
    public static LocalizationPrompt getAccessoryPrompt(AccessoryProcessDetailsStateDetails stateDetails) {
        switch (stateDetails) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_RETRYING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_READER;
            case CHECKING_FOR_UPDATE:
            // Provisioning is shown as checking for updates. For example, PROVISIONING_ACCESSORY
            // yields the state UPDATING_ACCESSORY with the prompt
            // PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE.
            case PROVISIONING_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case UPDATING_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case DISCONNECTING_FROM_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_DISCONNECTING;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
            case ABORTED:
                return LocalizationPrompt.ABORTED;
            case FAILED:
                return LocalizationPrompt.FAILED;
        }

        return LocalizationPrompt.NONE;
    }
    
    /**
     * All four connecting sub-steps, including waiting for the reader, fold into
     * CONNECTING_TO_ACCESSORY.
     */
    public static CardProcessDetailsState getCardState(CardProcessDetailsStateDetails stateDetails) {
        switch (stateDetails) {
            case INITIALIZED:
                return CardProcessDetailsState.CREATED;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return CardProcessDetailsState.CONNECTING_TO_ACCESSORY;
            case WAITING_FOR_CARD_PRESENTATION:
                return CardProcessDetailsState.WAITING_FOR_CARD_PRESENTATION;
            case COMPLETED:
                return CardProcessDetailsState.COMPLETED;
            case FAILED:
                return CardProcessDetailsState.FAILED;
            case ABORTED:
                return CardProcessDetailsState.ABORTED;
        }
        
        // Falls back to CREATED for any value without a case.
        return CardProcessDetailsState.CREATED;
    }
    
    /**
     * Each connecting sub-step keeps its own prompt, reusing the accessory prompts from the
     * transaction mapping.
     */
    public static LocalizationPrompt getCardPrompt(CardProcessDetailsStateDetails stateDetails) {
        switch (stateDetails) {
            case INITIALIZED:
                return LocalizationPrompt.NONE;
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return LocalizationPrompt.PROVIDER_ACCESSORY_WAITING_FOR_READER;
            case CONNECTING_TO_ACCESSORY:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CONNECTING;
            case CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE:
                return LocalizationPrompt.PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE;
            case CONNECTING_TO_ACCESSORY_UPDATING:
                return LocalizationPrompt.PROVIDER_ACCESSORY_UPDATING;
            case WAITING_FOR_CARD_PRESENTATION:
                // Card presentation here maps to the swipe prompt without an amount, unlike the
                // transaction mapping, which shows NONE for that step.
                return LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT;
            case COMPLETED:
                return LocalizationPrompt.COMPLETED;
            case FAILED:
                return LocalizationPrompt.FAILED;
            case ABORTED:
                return LocalizationPrompt.ABORTED;
        }
        return LocalizationPrompt.NONE;
    }
}
