/*
 * Translates between the backend's JSON DTOs and the SDK's domain objects in both directions.
 * Incoming data (errors, transactions with their status, refunds and receipts, payment details,
 * whitelisted readers, processing options and keys) is decoded mostly through per-enum serializer
 * singletons. Outgoing request payloads are assembled from TransactionParameters,
 * DefaultTransaction, the Profiler and accessory state. Instances have no fields; the only shared
 * state is the static EMBEDDED_MAPPER, which turns loosely typed values from a response's embedded
 * map into typed DTOs. createTransactionFromBackendTransactionDTO is the hub that the session and
 * list variants delegate to.
 */
package io.mpos.shared.processors.payworks.services.response;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.ComponentState;
import io.mpos.core.common.obfuscated.DefaultClearingDetails;
import io.mpos.core.common.obfuscated.DefaultReceipt;
import io.mpos.core.common.obfuscated.EncryptionState;
import io.mpos.errors.ErrorSource;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.processors.payworks.services.response.dto.AdditionalCustomerVerification;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryFileDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCaptureTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCreateAndExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDccCardDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDccRequestDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendErrorDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGetKeysAccessoryServiceResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendIncrementalAuthorizationTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProvisionAccessoryPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendReaderDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendReceiptDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendReceiptLineItemDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTipAdjustTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionReceiptDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionRegistrationDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionResponseDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderRequiredEntitiesDTO;
import io.mpos.shared.processors.payworks.services.response.dto.mappers.AidConstraintsMapper;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.AccessoryTypeSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.CurrencySerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsCustomerVerificationDetailedSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSchemeSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.ProcessingOptionsSerializers;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.ReceiptLineItemKeySerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.RefundDetailsStatusSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionWorkflowTypeSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.WhitelistAccessorySerializers;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.ReceiptLineItem;
import io.mpos.transactions.receipts.ReceiptLineItemKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Converts between the backend's DTOs and the SDK's objects, in both directions. It keeps no state,
 * so one instance may be shared.
 */
public class DTOConversionHelper {

    /**
     * Key of the embedded part of a response that carries the reader's extra capabilities.
     */
    private static final String EMBEDDED_ACCESSORY_CAPABILITIES = "accessoryCapabilities";
    /**
     * This key is looked up inside the accessoryCapabilities map. Only a Boolean true value stored
     * under it turns on log extraction.
     */
    private static final String EMBEDDED_SDK_LOG_EXTRACTION = "sdkLogExtraction";
    /**
     * Keys of the embedded part that carry the receipts asked for with the receipt fields of a
     * request.
     */
    private static final String EMBEDDED_MERCHANT_RECEIPT = "merchantReceipt";
    private static final String EMBEDDED_CUSTOMER_RECEIPT = "customerReceipt";

    /**
     * This one static mapper serves every instance and is used only by readEmbedded. Because it
     * ignores unknown properties, an embedded receipt carrying extra keys still converts.
     */
    private static final BackendObjectMapper EMBEDDED_MAPPER = new BackendObjectMapper();

    /**
     * The embedded part arrives as plain JSON values; a value of the wrong shape counts as absent.
     */
    private static <T> T readEmbedded(Map<String, Object> embedded, String key, Class<T> type) {
        // A missing map or a missing key returns null before any conversion is tried, so callers
        // only need a null check on the result.
        if (embedded == null || embedded.get(key) == null) {
            return null;
        }
        try {
            // convertValue maps the generic Map and List structure of the embedded value onto the
            // requested DTO type. A value that does not fit that type is reported as
            // IllegalArgumentException and caught below.
            return EMBEDDED_MAPPER.convertValue(embedded.get(key), type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- errors ----------------------------------------------------------------------------

    /**
     * The error code of the server names an {@link ErrorType}; an unknown code becomes
     * SERVER_ERROR. The description and the developer description travel with it.
     */
    public MposError createMposError(BackendErrorDTO errorDTO) {
        // A reply without an error body is classed as SERVER_INVALID_RESPONSE rather than
        // SERVER_ERROR, so a malformed error reply stays distinguishable from one the server
        // reported.
        if (errorDTO == null || errorDTO.getError() == null) {
            return new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Error response without error details");
        }
        BackendErrorDTO.Error error = errorDTO.getError();
        ErrorType type = ErrorType.SERVER_ERROR;
        if (error.getErrorCode() != null) {
            try {
                // valueOf needs the exact constant name, with matching case. A code that matches
                // an ErrorType constant maps to it, while a lower-case or unknown code throws and
                // keeps SERVER_ERROR.
                type = ErrorType.valueOf(error.getErrorCode());
            } catch (IllegalArgumentException e) {
                type = ErrorType.SERVER_ERROR;
            }
        }
        // Only one text travels with the error: the developer description when it is present,
        // otherwise the plain description. If both are missing, the info is null.
        String info = error.getErrorDeveloperDescription() != null ? error.getErrorDeveloperDescription() : error.getErrorDescription();
        return new DefaultMposError(type, info);
    }

    // ---- transactions from the backend -----------------------------------------------------

    public Transaction createTransactionFromBackendTransactionDTO(BackendTransactionDTO dto) {
        // Passing no embedded map means no merchant or customer receipt is attached to the result.
        return createTransactionFromBackendTransactionDTO(dto, null);
    }

    /**
     * Builds a transaction with everything the backend sent: amounts, identifiers, status and its
     * details, payment, refund and the receipts as the server laid them out.
     */
    public Transaction createTransactionFromBackendTransactionDTO(BackendTransactionDTO dto, Map<String, Object> embedded) {
        // A null DTO gives null. The session variant relies on this and returns null in turn.
        if (dto == null) {
            return null;
        }
        // Currency and type are decoded first because the DefaultTransaction constructor needs
        // them. The currency is also the fallback for refund entries that carry none of their own.
        Currency currency = CurrencySerializer.getInstance().deserialize(dto.getCurrency());
        TransactionType type = TransactionTypeSerializer.getInstance().deserialize(dto.getType());
        DefaultTransaction transaction = new DefaultTransaction(dto.getAmount(), currency, type);

        transaction.setIdentifier(dto.getIdentifier());
        transaction.setGroupIdentifier(dto.getGroupIdentifier());
        transaction.setCustomIdentifier(dto.getCustomIdentifier());
        transaction.setSubject(dto.getSubject());
        transaction.setStatementDescriptor(dto.getStatementDescriptor());
        transaction.setReferencedTransactionIdentifier(dto.getReferencedTransactionIdentifier());
        transaction.setCaptured(dto.isCaptured());
        // The override is set only when it is sent, so otherwise the transaction keeps its
        // constructor default.
        if (dto.getInternalTypeOverride() != null) {
            transaction.setInternalTypeOverride(TransactionTypeSerializer.getInstance().deserialize(dto.getInternalTypeOverride()));
        }
        if (dto.getStatus() != null) {
            transaction.setStatus(TransactionStatusSerializer.getInstance().deserialize(dto.getStatus()));
        }
        // The comparison ignores case, and only OFFLINE is mapped. Any other value, or null
        // (equalsIgnoreCase returns false for null), leaves the mode as DefaultTransaction set it.
        if ("OFFLINE".equalsIgnoreCase(dto.getMode())) {
            transaction.setMode(TransactionMode.OFFLINE);
        }
        if (dto.getCreated() != null) {
            // getTime gives epoch milliseconds. This instant does not depend on the zone sent in
            // localTimeZone, which is stored separately below.
            transaction.setCreatedTimestamp(dto.getCreated().getTime());
        }
        if (dto.getLocalTimeZone() != null) {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unreadable
            // zone string becomes GMT instead of failing.
            transaction.setCreatedTimeZone(TimeZone.getTimeZone(dto.getLocalTimeZone()));
        }
        if (dto.getStatusDetails() != null) {
            transaction.setStatusDetails(createTransactionStatusDetailsFromDTO(dto.getStatusDetails()));
        }
        if (dto.getDetails() != null) {
            transaction.setDetails(createTransactionDetailsFromDTO(dto.getDetails()));
        }
        if (dto.getPaymentDetails() != null) {
            // The workflow is decoded only here, because it feeds the payment details. A missing
            // workflow becomes UNKNOWN, the same default as the one-argument
            // createPaymentDetailsFromDTO.
            TransactionWorkflowType workflow = dto.getWorkflow() != null ? TransactionWorkflowTypeSerializer.getInstance().deserialize(dto.getWorkflow()) : TransactionWorkflowType.UNKNOWN;
            transaction.setPaymentDetails(createPaymentDetailsFromDTO(dto.getPaymentDetails(), workflow));
        }
        if (dto.getRefundDetails() != null) {
            // The transaction's currency is passed in so that refund entries without their own
            // currency inherit it.
            transaction.setRefundDetails(createRefundDetailsFromDTO(dto.getRefundDetails(), currency));
        }
        if (dto.getClearingDetails() != null) {
            // The clearing details that DefaultTransaction already holds are cast to
            // DefaultClearingDetails and filled in place. Each setter gets the DTO's value even
            // when that value is null.
            DefaultClearingDetails clearingDetails = (DefaultClearingDetails) transaction.getClearingDetails();
            clearingDetails.setMerchantId(dto.getClearingDetails().getMerchantIdentifier());
            clearingDetails.setTerminalId(dto.getClearingDetails().getTerminalIdentifier());
            clearingDetails.setTransactionIdentifier(dto.getClearingDetails().getTransactionIdentifier());
            clearingDetails.setAuthorizationCode(dto.getClearingDetails().getAuthorizationCode());
            clearingDetails.setOriginalTransactionIdentifier(dto.getClearingDetails().getOriginalIdentifier());
        }
        // This is called without a null check, because applyReceiptDetailsFromDTO itself skips the
        // copy when the DTO or the transaction's receipt details are null.
        applyReceiptDetailsFromDTO(dto.getReceiptDetails(), transaction);
        // The receipts come from the embedded map, not from the transaction DTO. A receipt that is
        // absent or has the wrong shape leaves the transaction's receipt unset rather than failing
        // the conversion.
        BackendTransactionReceiptDTO merchantReceipt = readEmbedded(embedded, EMBEDDED_MERCHANT_RECEIPT, BackendTransactionReceiptDTO.class);
        if (merchantReceipt != null) {
            transaction.setMerchantReceipt(createReceiptFromDTO(merchantReceipt));
        }
        BackendTransactionReceiptDTO customerReceipt = readEmbedded(embedded, EMBEDDED_CUSTOMER_RECEIPT, BackendTransactionReceiptDTO.class);
        if (customerReceipt != null) {
            transaction.setCustomerReceipt(createReceiptFromDTO(customerReceipt));
        }
        return transaction;
    }

    /**
     * The transaction of a transaction session; the session's identifier is kept on it.
     */
    public Transaction createTransactionFromBackendTransactionResponseDataDTO(BackendTransactionResponseDataDTO dataDTO) {
        // Like the one-argument transaction converter, this attaches no embedded receipts.
        return createTransactionFromBackendTransactionResponseDataDTO(dataDTO, null);
    }

    public Transaction createTransactionFromBackendTransactionResponseDataDTO(BackendTransactionResponseDataDTO dataDTO, Map<String, Object> embedded) {
        if (dataDTO == null) {
            return null;
        }
        // If the data holds no transaction, the delegate returns null and the instanceof check
        // below is false, so null is returned without a session identifier.
        Transaction transaction = createTransactionFromBackendTransactionDTO(dataDTO.getTransaction(), embedded);
        // The session identifier is the data DTO's own identifier, not the transaction's.
        // createVoidFinalizeTransactionPayloadDTOFromTransaction later reads it back from the
        // DefaultTransaction.
        if (transaction instanceof DefaultTransaction) {
            ((DefaultTransaction) transaction).setSessionIdentifier(dataDTO.getIdentifier());
        }
        return transaction;
    }

    public List<Transaction> createTransactionListFromBackendTransactionListDTO(List<BackendTransactionDTO> dtos, Map<String, Object> embedded) {
        // A fresh mutable list is returned even for null input. Null entries in the input become
        // null elements, because the single-DTO converter returns null for them. The same embedded
        // map is offered to every entry.
        List<Transaction> transactions = new ArrayList<>();
        if (dtos == null) {
            return transactions;
        }
        for (BackendTransactionDTO dto : dtos) {
            transactions.add(createTransactionFromBackendTransactionDTO(dto, embedded));
        }
        return transactions;
    }

    /**
     * An unknown code becomes UNKNOWN; the texts are taken as sent.
     */
    public DefaultTransactionStatusDetails createTransactionStatusDetailsFromDTO(BackendStatusDetailsDTO dto) {
        // A missing DTO gives an empty details object rather than null, so the refund conversion
        // below can pass null status details through without a check.
        if (dto == null) {
            return new DefaultTransactionStatusDetails();
        }
        TransactionStatusDetailsCodes code = TransactionStatusDetailsCodesSerializer.getInstance().deserialize(dto.getCode());
        return new DefaultTransactionStatusDetails(code, dto.getText(), dto.getShortText());
    }

    /**
     * This is only called after the caller has checked the DTO for null. Fee, tip and metadata are
     * copied as they are, nulls included.
     */
    private DefaultTransactionDetails createTransactionDetailsFromDTO(BackendTransactionDetailsDTO dto) {
        DefaultTransactionDetails details = new DefaultTransactionDetails();
        details.setApplicationFee(dto.getApplicationFee());
        details.setIncludedTipAmount(dto.getIncludedTipAmount());
        details.setMetadata(dto.getMetadata());
        return details;
    }

    private DefaultRefundDetails createRefundDetailsFromDTO(BackendRefundDetailsDTO dto, Currency currency) {
        DefaultRefundDetails refundDetails = new DefaultRefundDetails();
        refundDetails.setRefundDetailsStatus(RefundDetailsStatusSerializer.getInstance().deserialize(dto.getStatus()));
        // The process set starts empty, and nothing in this method adds to it.
        refundDetails.setRefundDetailsProcesses(EnumSet.noneOf(RefundDetailsProcess.class));
        List<RefundTransaction> refundTransactions = new ArrayList<>();
        if (dto.getRefundTransactions() != null) {
            // Each server refund entry becomes one DefaultRefundTransaction, in the order the
            // server sent them.
            for (BackendRefundTransactionDTO refundDTO : dto.getRefundTransactions()) {
                DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
                refundTransaction.setIdentifier(refundDTO.getIdentifier());
                // A missing type defaults to REFUND, and a missing currency to the parent's. For
                // example, an untyped refund with no currency on a EUR transaction becomes a
                // REFUND in EUR.
                refundTransaction.setType(refundDTO.getType() != null ? TransactionTypeSerializer.getInstance().deserialize(refundDTO.getType()) : TransactionType.REFUND);
                refundTransaction.setStatus(TransactionStatusSerializer.getInstance().deserialize(refundDTO.getStatus()));
                refundTransaction.setAmount(refundDTO.getAmount());
                refundTransaction.setCurrency(refundDTO.getCurrency() != null ? CurrencySerializer.getInstance().deserialize(refundDTO.getCurrency()) : currency);
                // The status details go through the converter even when they are null, which
                // yields an empty details object rather than null.
                refundTransaction.setStatusDetails(createTransactionStatusDetailsFromDTO(refundDTO.getStatusDetails()));
                // The creation time is set only when it is sent, so the refund otherwise keeps its
                // default timestamp.
                if (refundDTO.getCreated() != null) {
                    refundTransaction.setCreatedTimestamp(refundDTO.getCreated().getTime());
                }
                refundTransactions.add(refundTransaction);
            }
        }
        // A DTO without refund entries still gets an empty list rather than null.
        refundDetails.setRefundTransactions(refundTransactions);
        return refundDetails;
    }

    /**
     * The receipt lines as the server laid them out, each under its key: the single lines go to the
     * transaction details, the lists to their sections.
     */
    private DefaultReceipt createReceiptFromDTO(BackendTransactionReceiptDTO dto) {
        DefaultReceipt receipt = new DefaultReceipt();
        // Each fixed receipt field becomes one transaction-detail line under its own key, in this
        // order. Fields that are absent are skipped, so the present lines keep their relative
        // order.
        addTransactionDetail(receipt, ReceiptLineItemKey.RECEIPT_TYPE, dto.getReceiptType());
        addTransactionDetail(receipt, ReceiptLineItemKey.TRANSACTION_TYPE, dto.getTransactionType());
        addTransactionDetail(receipt, ReceiptLineItemKey.IDENTIFIER, dto.getIdentifier());
        addTransactionDetail(receipt, ReceiptLineItemKey.AMOUNT_AND_CURRENCY, dto.getAmountAndCurrency());
        addTransactionDetail(receipt, ReceiptLineItemKey.DATE, dto.getDate());
        addTransactionDetail(receipt, ReceiptLineItemKey.TIME, dto.getTime());
        addTransactionDetail(receipt, ReceiptLineItemKey.STATUS_TEXT, dto.getStatusText());
        addTransactionDetail(receipt, ReceiptLineItemKey.SUBJECT, dto.getSubject());
        addTransactionDetail(receipt, ReceiptLineItemKey.INCLUDED_TIP_AMOUNT_AND_CURRENCY, dto.getIncludedTipAmountAndCurrency());
        addTransactionDetail(receipt, ReceiptLineItemKey.PURCHASE_AMOUNT_AND_CURRENCY, dto.getPurchaseAmountAndCurrency());
        addTransactionDetail(receipt, ReceiptLineItemKey.TOTAL_AMOUNT_AND_CURRENCY, dto.getTotalAmountAndCurrency());
        addTransactionDetail(receipt, ReceiptLineItemKey.DCC_CONVERTED_AMOUNT_AND_CURRENCY, dto.getDccConvertedAmountAndCurrency());
        addTransactionDetail(receipt, ReceiptLineItemKey.DCC_CONVERSION_RATE, dto.getDccConversionRate());
        addTransactionDetail(receipt, ReceiptLineItemKey.DCC_DISCLAIMER, dto.getDccDisclaimer());
        addTransactionDetail(receipt, ReceiptLineItemKey.DCC_MARKUP, dto.getDccMarkup());
        // The three list sections pass UNKNOWN as the fallback key, so a line there keeps UNKNOWN
        // unless the server names a key that decodes to something else.
        if (dto.getMerchantDetails() != null) {
            for (BackendReceiptLineItemDTO item : dto.getMerchantDetails()) {
                receipt.addMerchantDetail(createReceiptLineItem(ReceiptLineItemKey.UNKNOWN, item));
            }
        }
        if (dto.getPaymentDetails() != null) {
            for (BackendReceiptLineItemDTO item : dto.getPaymentDetails()) {
                receipt.addPaymentDetail(createReceiptLineItem(ReceiptLineItemKey.UNKNOWN, item));
            }
        }
        if (dto.getClearingDetails() != null) {
            for (BackendReceiptLineItemDTO item : dto.getClearingDetails()) {
                receipt.addClearingDetail(createReceiptLineItem(ReceiptLineItemKey.UNKNOWN, item));
            }
        }
        // The signature flag is copied whether true or false.
        receipt.setSignatureOnReceiptRequired(dto.isSignatureLineRequired());
        return receipt;
    }

    private void addTransactionDetail(DefaultReceipt receipt, ReceiptLineItemKey key, BackendReceiptLineItemDTO item) {
        // Null items are dropped here, so a receipt only holds lines the server actually sent.
        if (item != null) {
            receipt.addTransactionDetail(createReceiptLineItem(key, item));
        }
    }

    /**
     * The key the server names wins; without one the line takes the key of its place.
     */
    private ReceiptLineItem createReceiptLineItem(ReceiptLineItemKey fallbackKey, BackendReceiptLineItemDTO item) {
        // A key the server names but that decodes to UNKNOWN is replaced by the fallback. For
        // example, an unrecognised key on the date line yields DATE, while in a list section it
        // stays UNKNOWN.
        ReceiptLineItemKey key = item.getKey() != null ? ReceiptLineItemKeySerializer.INSTANCE.deserialize(item.getKey()) : fallbackKey;
        if (key == ReceiptLineItemKey.UNKNOWN) {
            key = fallbackKey;
        }
        // A missing label becomes an empty string, while the value is passed as sent and may be
        // null.
        return new ReceiptLineItem(key, item.getLabel() != null ? item.getLabel() : "", item.getValue());
    }

    // ---- payment details ---------------------------------------------------------------------

    public PaymentDetails createPaymentDetailsFromDTO(BackendPaymentDetailsDTO dto) {
        // The workflow here is UNKNOWN, the same default the transaction converter uses when no
        // workflow is sent.
        return createPaymentDetailsFromDTO(dto, TransactionWorkflowType.UNKNOWN);
    }

    /**
     * Scheme, source and the masked card data; ICC and contactless sources keep the card data as ICC
     * information (with the issuer's ARPC data, hex TLVs), magnetic stripe sources as magstripe
     * information.
     */
    public PaymentDetails createPaymentDetailsFromDTO(BackendPaymentDetailsDTO dto, TransactionWorkflowType workflowType) {
        DefaultPaymentDetails details = new DefaultPaymentDetails();
        // The workflow is set before the null check, so even a missing DTO returns details that
        // carry it.
        details.setWorkflowType(workflowType);
        if (dto == null) {
            return details;
        }
        details.setScheme(PaymentDetailsSchemeSerializer.getInstance().deserialize(dto.getScheme()));
        details.setSource(PaymentDetailsSourceSerializer.getInstance().deserialize(dto.getSource()));
        // Customer verification is replaced only when it is sent, so otherwise the
        // DefaultPaymentDetails default stays.
        if (dto.getCustomerVerification() != null) {
            details.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailedSerializer.getInstance().deserialize(dto.getCustomerVerification()));
        }
        // The text must match an AdditionalCustomerVerification constant exactly. An empty string
        // is skipped and keeps the default, while an unknown name explicitly sets null.
        if (dto.getAdditionalCustomerVerification() != null && !dto.getAdditionalCustomerVerification().isEmpty()) {
            try {
                details.setAdditionalCustomerVerification(AdditionalCustomerVerification.valueOf(dto.getAdditionalCustomerVerification()));
            } catch (IllegalArgumentException e) {
                details.setAdditionalCustomerVerification(null);
            }
        }
        // The source read back here is the one just decoded. Sources in neither group below, or a
        // null source, get no card information attached.
        PaymentDetailsSource source = details.getSource();
        // NFC_MAGSTRIPE sits with the ICC sources, so contactless magstripe cards store their data
        // as ICC information, not as magstripe information.
        if (source == PaymentDetailsSource.ICC || source == PaymentDetailsSource.NFC_ICC || source == PaymentDetailsSource.NFC_MAGSTRIPE) {
            IccInformation information = new IccInformation();
            information.setMaskedAccountNumber(dto.getMaskedAccount());
            information.setMaskedTrack2(dto.getMaskedTrack2());
            information.setCardholderName(dto.getCardholderName());
            new PaymentDetailsIccWrapper(details).setIccInformation(information);
            if (dto.getIccData() != null && dto.getIccData().getArpc() != null) {
                // This runs only when both iccData and its arpc are present. The hex text is
                // turned into bytes, and those bytes are parsed as a flat list of TLV objects.
                new PaymentDetailsIccWrapper(details).setDataArpc(TLVHelper.deserializeFlatTlvObjects(ByteHelper.fromHexString(dto.getIccData().getArpc())));
            }
        } else if (source == PaymentDetailsSource.MAGNETIC_STRIPE || source == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK) {
            // The magstripe information takes the masked track 2 in its constructor, whereas the
            // ICC branch sets it through a setter.
            MagstripeInformation information = new MagstripeInformation(dto.getMaskedTrack2());
            information.setMaskedAccountNumber(dto.getMaskedAccount());
            information.setCardholderName(dto.getCardholderName());
            new PaymentDetailsMagstripeWrapper(details).setMagstripeInformation(information);
        }
        return details;
    }

    public String createPaymentDetailsSchemeString(PaymentDetailsScheme scheme) {
        return PaymentDetailsSchemeSerializer.getInstance().serialize(scheme);
    }

    // ---- requests to the backend -------------------------------------------------------------

    public BackendTransactionRegistrationDTO createTransactionRegistrationDTOFromTransactionParameters(ProviderMode providerMode,
                                                                                                      TransactionParameters parameters,
                                                                                                      AccessoryDetails accessoryDetails) {
        // The registration copies the caller's parameters, stamps the provider mode and the local
        // time zone, and attaches the reader when accessory details are given.
        BackendTransactionRegistrationDTO dto = new BackendTransactionRegistrationDTO();
        dto.setAmount(parameters.getAmount());
        // The currency goes out as its ISO code through CurrencyWrapper, or as null when no
        // currency was set.
        dto.setCurrency(parameters.getCurrency() != null ? new CurrencyWrapper(parameters.getCurrency()).getIsoCode() : null);
        dto.setType(TransactionTypeSerializer.getInstance().serialize(parameters.getType()));
        dto.setAutoCapture(parameters.isAutoCapture());
        // Only LIVE and LIVE_FIXED are sent as LIVE. Every other provider mode, including null, is
        // sent as TEST.
        dto.setMode(providerMode == ProviderMode.LIVE || providerMode == ProviderMode.LIVE_FIXED ? "LIVE" : "TEST");
        dto.setCustomIdentifier(parameters.getCustomIdentifier());
        dto.setSubject(parameters.getSubject());
        dto.setStatementDescriptor(parameters.getStatementDescriptor());
        dto.setReferencedTransactionIdentifier(parameters.getReferencedTransactionIdentifier());
        // This is null when fee, tip and metadata are all absent, so no empty details object is
        // built.
        dto.setDetails(createTransactionDetailsDTO(parameters));
        // This is null without accessory details, so no reader block is attached.
        dto.setReader(createReaderDataDTO(accessoryDetails));
        dto.setWorkflow(parameters.getWorkflow());
        // The JVM default zone ID is read at call time, so changing the default zone between
        // registration and execution sends different IDs.
        dto.setLocalTimeZone(TimeZone.getDefault().getID());
        return dto;
    }

    private BackendTransactionDetailsDTO createTransactionDetailsDTO(TransactionParameters parameters) {
        if (parameters.getApplicationFee() == null && parameters.getIncludedTipAmount() == null && parameters.getMetadata() == null) {
            return null;
        }
        BackendTransactionDetailsDTO details = new BackendTransactionDetailsDTO();
        details.setApplicationFee(parameters.getApplicationFee());
        details.setIncludedTipAmount(parameters.getIncludedTipAmount());
        details.setMetadata(parameters.getMetadata());
        return details;
    }

    private BackendReaderDataDTO createReaderDataDTO(AccessoryDetails accessoryDetails) {
        if (accessoryDetails == null) {
            return null;
        }
        BackendReaderDataDTO reader = new BackendReaderDataDTO();
        reader.setSerialNumber(accessoryDetails.getSerialNumber());
        reader.setModel(accessoryDetails.getType());
        reader.setSoftwareVersion(accessoryDetails.getSoftwareVersion());
        return reader;
    }

    /**
     * The card-present block is built even without payment details, and is then empty.
     */
    public BackendExecuteTransactionCardPresentDTO createExecuteTransactionCardPresentDTO(DefaultTransaction transaction) {
        BackendExecuteTransactionCardPresentDTO cardPresent = new BackendExecuteTransactionCardPresentDTO();
        PaymentDetails paymentDetails = transaction.getPaymentDetails();
        if (paymentDetails != null) {
            cardPresent.setPaymentScheme(PaymentDetailsSchemeSerializer.getInstance().serialize(paymentDetails.getScheme()));
            cardPresent.setMaskedAccountNumber(paymentDetails.getMaskedAccountNumber());
            cardPresent.setMode(PaymentDetailsSourceSerializer.getInstance().serialize(paymentDetails.getSource()));
            // This cast assumes the payment details are a DefaultPaymentDetails, because that
            // subtype holds the detailed verification method.
            cardPresent.setVerificationMethod(PaymentDetailsCustomerVerificationDetailedSerializer.getInstance().serialize(((DefaultPaymentDetails) paymentDetails).getCustomerVerificationDetailed()));
        }
        return cardPresent;
    }

    public BackendExecuteTransactionPayloadDTO createExecuteTransactionDTO(DefaultTransaction transaction, AccountParameters accountParameters) {
        BackendExecuteTransactionPayloadDTO payload = new BackendExecuteTransactionPayloadDTO();
        // The card data comes from the transaction's payment details, via
        // createExecuteTransactionCardPresentDTO.
        payload.setCardPresent(createExecuteTransactionCardPresentDTO(transaction));
        payload.setWorkflow(transaction.getWorkflow());
        // The local time zone travels with the execution part, read from the JVM default at call
        // time.
        payload.setLocalTimeZone(TimeZone.getDefault().getID());
        return payload;
    }

    public BackendCreateAndExecuteTransactionPayloadDTO createCreateAndExecuteTransactionPayloadDTO(DefaultTransaction transaction, AccountParameters accountParameters) {
        BackendCreateAndExecuteTransactionPayloadDTO payload = new BackendCreateAndExecuteTransactionPayloadDTO();
        // The registration part copies only amount, currency, type, custom identifier, subject,
        // statement descriptor and workflow from the transaction. Unlike
        // createTransactionRegistrationDTOFromTransactionParameters, it sets no mode,
        // auto-capture, details, reader or time zone; the zone goes in the execution part instead.
        BackendTransactionRegistrationDTO registration = new BackendTransactionRegistrationDTO();
        registration.setAmount(transaction.getAmount());
        registration.setCurrency(transaction.getCurrency() != null ? new CurrencyWrapper(transaction.getCurrency()).getIsoCode() : null);
        registration.setType(TransactionTypeSerializer.getInstance().serialize(transaction.getType()));
        registration.setCustomIdentifier(transaction.getCustomIdentifier());
        registration.setSubject(transaction.getSubject());
        registration.setStatementDescriptor(transaction.getStatementDescriptor());
        registration.setWorkflow(transaction.getWorkflow());
        payload.setTransaction(registration);
        payload.setExecution(createExecuteTransactionDTO(transaction, accountParameters));
        return payload;
    }

    public BackendDccRequestDTO createDccLookupDTO(DefaultTransaction transaction) {
        BackendDccRequestDTO dto = new BackendDccRequestDTO();
        // The lookup always carries the local zone ID, read from the JVM default at call time.
        dto.setLocalTimeZone(TimeZone.getDefault().getID());
        // The card block is attached even without payment details, and is then empty.
        BackendDccCardDTO card = new BackendDccCardDTO();
        PaymentDetails paymentDetails = transaction.getPaymentDetails();
        if (paymentDetails != null) {
            card.setMaskedAccountNumber(paymentDetails.getMaskedAccountNumber());
            card.setScheme(PaymentDetailsSchemeSerializer.getInstance().serialize(paymentDetails.getScheme()));
            card.setSource(PaymentDetailsSourceSerializer.getInstance().serialize(paymentDetails.getSource()));
        }
        dto.setCardPresent(card);
        return dto;
    }

    /**
     * The finalize sends whether the transaction is captured; a void marks it with its status code.
     */
    public BackendVoidFinalizeTransactionPayloadDTO createVoidFinalizeTransactionPayloadDTOFromTransaction(Transaction transaction, boolean isVoid) {
        BackendVoidFinalizeTransactionPayloadDTO dto = new BackendVoidFinalizeTransactionPayloadDTO();
        dto.setTransactionIdentifier(transaction.getIdentifier());
        // The session identifier and the status code are only reachable through
        // DefaultTransaction. For other Transaction types, only the identifier, the captured flag
        // and the offset are sent.
        if (transaction instanceof DefaultTransaction) {
            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            dto.setSessionIdentifier(defaultTransaction.getSessionIdentifier());
            // The status code is sent only for a void, and only when status details exist.
            if (isVoid && defaultTransaction.getStatusDetails() != null) {
                dto.setStatusDetailsCode(TransactionStatusDetailsCodesSerializer.getInstance().serialize(defaultTransaction.getStatusDetails().getCode()));
            }
        }
        // The captured flag is sent only for a finalize, so one DTO type serves both calls.
        if (!isVoid) {
            dto.setCaptured(transaction.isCaptured());
        }
        // getOffset includes daylight saving at the current instant, and dividing milliseconds by
        // 60000 gives minutes. For example, UTC+2 gives 7200000 / 60000 = 120, sent as "120", and
        // UTC−3:30 gives "-210".
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        dto.setTimeZoneOffset(String.valueOf(offsetMinutes));
        return dto;
    }

    public BackendVoidFinalizeTransactionPayloadDTO createVoidFinalizeTransactionPayloadDTOForSessionIdentifierTransaction(TransactionStatusDetailsCodes statusDetailsCode) {
        BackendVoidFinalizeTransactionPayloadDTO dto = new BackendVoidFinalizeTransactionPayloadDTO();
        // Only the status code is set here: no transaction or session identifier, no captured flag
        // and no time-zone offset.
        dto.setStatusDetailsCode(TransactionStatusDetailsCodesSerializer.getInstance().serialize(statusDetailsCode));
        return dto;
    }

    public BackendCaptureTransactionPayloadDTO createCaptureTransactionPayloadDTOFromTransactionParameters(TransactionParameters parameters) {
        BackendCaptureTransactionPayloadDTO dto = new BackendCaptureTransactionPayloadDTO();
        // The capture can carry its own amount, currency, custom identifier and subject. The
        // currency goes out as its ISO code, or as null.
        dto.setAmount(parameters.getAmount());
        dto.setCurrency(parameters.getCurrency() != null ? new CurrencyWrapper(parameters.getCurrency()).getIsoCode() : null);
        dto.setCustomIdentifier(parameters.getCustomIdentifier());
        dto.setSubject(parameters.getSubject());
        return dto;
    }

    public BackendTipAdjustTransactionPayloadDTO createTipAdjustTransactionPayloadDTOFromTransactionParameters(TransactionParameters parameters) {
        BackendTipAdjustTransactionPayloadDTO dto = new BackendTipAdjustTransactionPayloadDTO();
        // The included tip is preferred, and the whole amount is the fallback. For example, amount
        // 10.00 with tip 2.00 sends 2.00, while amount 10.00 with no tip sends 10.00.
        dto.setTipAmount(parameters.getIncludedTipAmount() != null ? parameters.getIncludedTipAmount() : parameters.getAmount());
        dto.setCurrency(parameters.getCurrency() != null ? new CurrencyWrapper(parameters.getCurrency()).getIsoCode() : null);
        return dto;
    }

    public BackendIncrementalAuthorizationTransactionPayloadDTO createIncrementalAuthorizationTransactionPayloadDTOFromTransactionParameters(TransactionParameters parameters) {
        BackendIncrementalAuthorizationTransactionPayloadDTO dto = new BackendIncrementalAuthorizationTransactionPayloadDTO();
        // The same four fields are copied as for a capture, with the currency again sent as its
        // ISO code or null.
        dto.setAmount(parameters.getAmount());
        dto.setCurrency(parameters.getCurrency() != null ? new CurrencyWrapper(parameters.getCurrency()).getIsoCode() : null);
        dto.setCustomIdentifier(parameters.getCustomIdentifier());
        dto.setSubject(parameters.getSubject());
        return dto;
    }

    /**
     * A snapshot of the profiler: its state, where it was triggered and each recorded item.
     */
    public BackendMetricsDTO createBackendMetricsDTO(Profiler profiler) {
        BackendMetricsDTO dto = new BackendMetricsDTO();
        // Enums are sent by name(), so renaming a constant changes the wire value. A null enum is
        // sent as null.
        dto.setStatus(profiler.getStatus() != null ? profiler.getStatus().name() : null);
        dto.setStatusDetails(profiler.getStatusDetails());
        dto.setTriggerSource(profiler.getTriggerSource() != null ? profiler.getTriggerSource().name() : null);
        dto.setIntegrationType(profiler.getIntegrationType() != null ? profiler.getIntegrationType().name() : null);
        dto.setReferenceTimestamp(profiler.getReferenceTimestamp());
        dto.setAccessoryIdentifier(profiler.getAccessoryIdentifier());
        // The transaction identifier is null when the profiler holds no transaction.
        dto.setTransactionIdentifier(profiler.getTransaction() != null ? profiler.getTransaction().getIdentifier() : null);
        dto.setPhoneInfo(profiler.getPhoneInfo());
        dto.setFreeMemory(profiler.getFreeMemory());
        dto.setUsedMemory(profiler.getUsedMemory());
        dto.setFeatureToggles(profiler.getFeatureToggles());
        // Each item is sent as its toString text, in the profiler's order. A null item list gives
        // an empty list.
        List<String> items = new ArrayList<>();
        if (profiler.getProfileItems() != null) {
            for (Profiler.ProfilerItem item : profiler.getProfileItems()) {
                items.add(item.toString());
            }
        }
        dto.setItems(items);
        return dto;
    }

    // ---- readers -----------------------------------------------------------------------------

    /**
     * One whitelisted accessory per reader, with its update and encryption state and what the
     * server requires of it.
     */
    public Set<WhitelistAccessory> createWhitelistAccessoriesFromBackendWhitelistReadersDTO(List<BackendWhitelistReaderDTO> readers) {
        // Using a HashSet means the result has no order, and duplicates are decided by
        // WhitelistAccessory's equals and hashCode. A null reader list gives an empty set.
        Set<WhitelistAccessory> accessories = new HashSet<>();
        if (readers == null) {
            return accessories;
        }
        for (BackendWhitelistReaderDTO reader : readers) {
            AccessoryType type = AccessoryTypeSerializer.getInstance().deserialize(reader.getModel());
            String serialNumber = null;
            Integer transactionCounter = null;
            // The required encryptions start empty and collect only values the serializer decodes
            // to non-null; names it cannot decode are dropped.
            EnumSet<WhitelistAccessory.RequiredEncryption> requiredEncryption = EnumSet.noneOf(WhitelistAccessory.RequiredEncryption.class);
            WhitelistAccessory.EncryptionStatus encryptionStatus = null;
            if (reader.getDetails() != null) {
                serialNumber = reader.getDetails().getSerialNo();
                if (reader.getDetails().getTransactionCounter() != null) {
                    try {
                        // The counter arrives as text. Text such as "abc", or a number outside int
                        // range such as "3000000000", leaves it null instead of failing the whole
                        // list.
                        transactionCounter = Integer.valueOf(reader.getDetails().getTransactionCounter());
                    } catch (NumberFormatException e) {
                        transactionCounter = null;
                    }
                }
                if (reader.getDetails().getRequiredEncryption() != null) {
                    for (String encryption : reader.getDetails().getRequiredEncryption()) {
                        WhitelistAccessory.RequiredEncryption value = WhitelistAccessorySerializers.getRequiredEncryptionSerializer().deserialize(encryption);
                        if (value != null) {
                            requiredEncryption.add(value);
                        }
                    }
                }
                // The encryption status is passed as the serializer decodes it, which may be null.
                encryptionStatus = WhitelistAccessorySerializers.getEncryptionStatusSerializer().deserialize(reader.getDetails().getEncryptionStatus());
            }
            // A reader without details gets a null serial number, counter and encryption status,
            // and an empty encryption set.
            WhitelistAccessory accessory = new WhitelistAccessory(reader.getIdentifier(), reader.getStatus(), null, type, serialNumber, transactionCounter);
            accessory.setRequiredEncryption(requiredEncryption);
            accessory.setEncryptionStatus(encryptionStatus);
            // Requirements are looked up only under the literal keys software, firmware and
            // configuration; any other key is ignored. Each found entry sets both a version and a
            // list of required files.
            Map<String, BackendWhitelistReaderRequiredEntitiesDTO> requirements = reader.getRequirements();
            if (requirements != null) {
                if (requirements.get("software") != null) {
                    accessory.setSoftwareVersion(requirements.get("software").getVersion());
                    accessory.setRequiredSoftware(createWhitelistAccessoryRequirementsFromBackendDTO(requirements.get("software").getFiles()));
                }
                if (requirements.get("firmware") != null) {
                    accessory.setFirmwareVersion(requirements.get("firmware").getVersion());
                    accessory.setRequiredFirmware(createWhitelistAccessoryRequirementsFromBackendDTO(requirements.get("firmware").getFiles()));
                }
                if (requirements.get("configuration") != null) {
                    accessory.setConfigurationVersion(requirements.get("configuration").getVersion());
                    accessory.setRequiredConfiguration(createWhitelistAccessoryRequirementsFromBackendDTO(requirements.get("configuration").getFiles()));
                }
            }
            accessories.add(accessory);
        }
        return accessories;
    }

    public List<WhitelistAccessoryRequirement> createWhitelistAccessoryRequirementsFromBackendDTO(Map<String, BackendAccessoryFileDTO> files) {
        List<WhitelistAccessoryRequirement> requirements = new ArrayList<>();
        // A null file map gives an empty list, so accessories without files still get a non-null
        // requirement list.
        if (files == null) {
            return requirements;
        }
        for (Map.Entry<String, BackendAccessoryFileDTO> entry : files.entrySet()) {
            BackendAccessoryFileDTO file = entry.getValue();
            // Each map entry becomes one requirement named by its key, with the list following the
            // map's iteration order. The signature text is Base64-decoded to raw bytes, while the
            // version and digests pass as strings.
            requirements.add(new WhitelistAccessoryRequirement(entry.getKey(), file.getVersion(), file.getMd5(), file.getSha256(),
                    Helper.decodeBase64AsBytes(file.getSignature())));
        }
        return requirements;
    }

    /**
     * Defaults per source, options per scheme and source, features, behaviours and AID priorities;
     * names the SDK does not know are skipped.
     */
    public ProcessingOptionsContainer createProcessingOptionsFromProcessingOptionsDTO(BackendProcessingOptionsDTO dto) {
        // A null DTO gives an empty container, so callers get a container rather than null.
        ProcessingOptionsContainer container = new ProcessingOptionsContainer();
        if (dto == null) {
            return container;
        }
        if (dto.getDefaults() != null) {
            for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> entry : dto.getDefaults().entrySet()) {
                // The decoded source is passed on without a null check, unlike the features and
                // behaviours below, which drop values that decode to null.
                PaymentDetailsSource source = PaymentDetailsSourceSerializer.getInstance().deserialize(entry.getKey());
                container.addDefaultProcessingOptions(source, createProcessingOptions(entry.getValue()));
            }
        }
        if (dto.getSchemes() != null) {
            for (Map.Entry<String, Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> schemeEntry : dto.getSchemes().entrySet()) {
                // Schemes map a scheme name to a map from source name to options, and each scheme
                // and source pair is added separately.
                PaymentDetailsScheme scheme = PaymentDetailsSchemeSerializer.getInstance().deserialize(schemeEntry.getKey());
                for (Map.Entry<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> entry : schemeEntry.getValue().entrySet()) {
                    PaymentDetailsSource source = PaymentDetailsSourceSerializer.getInstance().deserialize(entry.getKey());
                    container.addSchemeProcessingOptions(scheme, source, createProcessingOptions(entry.getValue()));
                }
            }
        }
        if (dto.getFeatures() != null) {
            for (String feature : dto.getFeatures()) {
                // A feature name the serializer cannot decode comes back as null and is skipped.
                ProcessingOptions.Feature value = ProcessingOptionsSerializers.getFeatureSerializer().deserialize(feature);
                if (value != null) {
                    container.addFeature(value);
                }
            }
        }
        if (dto.getBehavior() != null) {
            for (String behavior : dto.getBehavior()) {
                // A behaviour name the serializer cannot decode is likewise skipped.
                ProcessingOptions.Behavior value = ProcessingOptionsSerializers.getBehaviorSerializer().deserialize(behavior);
                if (value != null) {
                    container.addAccessoryBehavior(value);
                }
            }
        }
        if (dto.getAidConstraints() != null) {
            // A fresh AidConstraintsMapper turns the constraints into priorities; without
            // constraints, the container's default is kept.
            container.setAidConstraints(new AidConstraintsMapper().createPriorities(dto.getAidConstraints()));
        }
        return container;
    }

    private ProcessingOptions createProcessingOptions(BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO dto) {
        ProcessingOptions.Status status = ProcessingOptionsSerializers.getStatusSerializer().deserialize(dto.getStatus());
        // The fallback status starts equal to the main status, with 0 required retries. A fallback
        // block overrides the status, and overrides the retries only when they are sent. For
        // example, status X with no fallback block gives fallback X with 0 retries.
        ProcessingOptions.Status fallbackStatus = status;
        int fallbackRequiredRetries = 0;
        if (dto.getFallback() != null) {
            fallbackStatus = ProcessingOptionsSerializers.getStatusSerializer().deserialize(dto.getFallback().getStatus());
            if (dto.getFallback().getRequiredRetries() != null) {
                fallbackRequiredRetries = dto.getFallback().getRequiredRetries();
            }
        }
        ProcessingOptions.CVM cvm = ProcessingOptionsSerializers.getCVMSerializer().deserialize(dto.getCvm());
        // A missing co-branding flag counts as false. The no-CVM limit is passed as sent, possibly
        // null.
        boolean coBranding = dto.getIsCoBrandingSupported() != null && dto.getIsCoBrandingSupported();
        return new ProcessingOptions(status, fallbackStatus, fallbackRequiredRetries, cvm, dto.getNoCvmLimit(), coBranding);
    }

    /**
     * Without an embedded capabilities part the reader has none of the extra capabilities.
     */
    public AdditionalAccessoryCapabilities createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(Map<String, Object> embedded) {
        boolean sdkLogExtraction = false;
        // The instanceof test also rules out null, so the capabilities part must be a JSON object.
        // Only a Boolean true enables log extraction; the string "true" does not.
        if (embedded != null && embedded.get(EMBEDDED_ACCESSORY_CAPABILITIES) instanceof Map) {
            Object value = ((Map<?, ?>) embedded.get(EMBEDDED_ACCESSORY_CAPABILITIES)).get(EMBEDDED_SDK_LOG_EXTRACTION);
            sdkLogExtraction = Boolean.TRUE.equals(value);
        }
        return new AdditionalAccessoryCapabilities(sdkLogExtraction);
    }

    public BackendProvisionAccessoryPayloadDTO createProvisionAccessoryPayloadDTO(PaymentAccessory accessory) {
        BackendProvisionAccessoryPayloadDTO dto = new BackendProvisionAccessoryPayloadDTO();
        // Serial number and model come from the accessory details, and the identifier from the
        // whitelist entry, each only when that source is present. The type is always serialized.
        if (accessory.getAccessoryDetails() != null) {
            dto.setSerialNumber(accessory.getAccessoryDetails().getSerialNumber());
            dto.setModel(accessory.getAccessoryDetails().getType());
        }
        if (accessory.getWhitelistAccessory() != null) {
            dto.setIdentifier(accessory.getWhitelistAccessory().getIdentifier());
        }
        dto.setType(AccessoryTypeSerializer.getInstance().serialize(accessory.getType()));
        return dto;
    }

    public AccessoryKeys createAccessoryKeysFromGetKeysAccessoryServiceResponse(BackendGetKeysAccessoryServiceResponseDTO response) {
        // This and the generate variant share createAccessoryKeys, so both responses yield the
        // same key layout.
        return createAccessoryKeys(response.getData());
    }

    public AccessoryKeys createAccessoryKeysFromGenerateAccessoryServiceResponse(BackendGenerateKeysAccessoryServiceResponseDTO response) {
        return createAccessoryKeys(response.getData());
    }

    private AccessoryKeys createAccessoryKeys(Map<String, String> data) {
        // Fields are read under fixed key names. An absent key leaves its field null, and a null
        // map returns an AccessoryKeys with nothing set.
        AccessoryKeys keys = new AccessoryKeys();
        if (data == null) {
            return keys;
        }
        keys.setHsmPublicKey(data.get("hsmPublicKey"));
        keys.setSredKey(data.get("sredKey"));
        keys.setSredIksn(data.get("sredIksn"));
        keys.setSredTerminalManagementKey(data.get("sredTerminalManagementKey"));
        keys.setSredTerminalManagementSignature(data.get("sredTerminalManagementSignature"));
        keys.setPinKey(data.get("pinKey"));
        keys.setPinIksn(data.get("pinIksn"));
        keys.setPinTerminalManagementKey(data.get("pinTerminalManagementKey"));
        keys.setPinTerminalManagementSignature(data.get("pinTerminalManagementSignature"));
        return keys;
    }

    public BackendGenerateKeysAccessoryServicePayloadDTO createGenerateKeysAccessoryServicePayloadFromWrapper(AccessoryKeysWrapper wrapper) {
        BackendGenerateKeysAccessoryServicePayloadDTO payload = new BackendGenerateKeysAccessoryServicePayloadDTO();
        // The IKSN goes at the top level, while the three certificates are grouped into one nested
        // certificates object.
        payload.setIksn(wrapper.getIksn());
        BackendGenerateKeysAccessoryServicePayloadDTO.Certificate certificate = new BackendGenerateKeysAccessoryServicePayloadDTO.Certificate();
        certificate.setProductSigning(wrapper.getProductSigning());
        certificate.setTemporaryKeyLoading(wrapper.getTemporaryKeyLoading());
        certificate.setTerminal(wrapper.getTerminal());
        payload.setCertificates(certificate);
        return payload;
    }

    public BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO createComponentInformationDTOFromComponentInformation(ComponentState state) {
        // A null state gives null, so no component block is built.
        if (state == null) {
            return null;
        }
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO dto = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO();
        dto.setUpdated(state.isDone());
        dto.setVersion(state.getVersion());
        return dto;
    }

    public BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO createEncryptionInformationDTOFromEncryptionInformation(EncryptionState state) {
        // A null state gives null here as well.
        if (state == null) {
            return null;
        }
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO dto = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO();
        dto.setUpdated(state.isDone());
        // Features are sent by enum name. Without flags, the features list stays unset rather than
        // empty.
        if (state.getFlags() != null) {
            List<String> features = new ArrayList<>();
            for (EncryptionState.EncryptionFeature feature : state.getFlags()) {
                features.add(feature.name());
            }
            dto.setFeatures(features);
        }
        return dto;
    }

    /**
     * The card application data of a receipt, as an offline transaction stores and submits it.
     */
    public BackendReceiptDetailsDTO createBackendReceiptDetailsDTO(io.mpos.shared.transactions.receipts.ReceiptDetails receiptDetails) {
        // A null input gives null, so a transaction without receipt details sends no receipt
        // block.
        if (receiptDetails == null) {
            return null;
        }
        BackendReceiptDetailsDTO dto = new BackendReceiptDetailsDTO();
        dto.setApplicationId(receiptDetails.getApplicationId());
        dto.setApplicationLabel(receiptDetails.getApplicationLabel());
        dto.setAuthorizationCode(receiptDetails.getAuthorizationCode());
        dto.setTerminalVerificationResult(receiptDetails.getTerminalVerificationResult());
        dto.setTransactionStatusInformation(receiptDetails.getTransactionStatusInformation());
        return dto;
    }

    /**
     * The reverse of createBackendReceiptDetailsDTO: copies the card application data into the
     * transaction's receipt details, where both are there.
     */
    public void applyReceiptDetailsFromDTO(BackendReceiptDetailsDTO receiptDetails, DefaultTransaction transaction) {
        // Both sides must be non-null. The transaction's existing receipt details object is
        // updated in place, not replaced, and each of the five fields is overwritten, nulls
        // included.
        if (receiptDetails != null && transaction.getReceiptDetails() != null) {
            transaction.getReceiptDetails().setApplicationId(receiptDetails.getApplicationId());
            transaction.getReceiptDetails().setApplicationLabel(receiptDetails.getApplicationLabel());
            transaction.getReceiptDetails().setAuthorizationCode(receiptDetails.getAuthorizationCode());
            transaction.getReceiptDetails().setTerminalVerificationResult(receiptDetails.getTerminalVerificationResult());
            transaction.getReceiptDetails().setTransactionStatusInformation(receiptDetails.getTransactionStatusInformation());
        }
    }
}
