/*
 * Turns a LocalOfflineTransactionDTO back into a DefaultTransaction in OFFLINE mode.
 * createTransaction builds the basic transaction from the stored parameters, derives a status
 * details code with readStatusDetailsCode and maps that code to a status with statusForCode. Only
 * when details are asked for does it rebuild the payment details through the DTOConversionHelper,
 * apply the receipt data and build the refund details. Dates go through one shared DateFormat,
 * which is locked for each parse because DateFormat is not thread-safe.
 */
package io.mpos.shared.offline;

import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineRefundTransactionDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendTransactionParametersDTO;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendPaymentDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Rebuilds a stored offline transaction from its DTO, the reverse of
 * {@link TransactionToOfflineTransactionDtoConverter#createLocalOfflineTransactionDTO}. Without
 * details only the parameters, identifiers, status and date come back; with details also the card,
 * the receipt data and the refunds.
 */
public class OfflineTransactionDtoToTransactionConverter {

    private final DTOConversionHelper dtoConversionHelper;
    /**
     * Shared by every call on this converter, so parseTimestamp synchronizes on it.
     */
    private final DateFormat iso8601DateFormat;

    public OfflineTransactionDtoToTransactionConverter(DTOConversionHelper dtoConversionHelper, DateFormat iso8601DateFormat) {
        this.dtoConversionHelper = dtoConversionHelper;
        this.iso8601DateFormat = iso8601DateFormat;
    }

    /**
     * A null dto throws NullPointerException on the first line. With withDetails false the refund
     * list still shapes the status, but no payment, receipt or refund details are set.
     */
    public Transaction createTransaction(LocalOfflineTransactionDTO dto, boolean withDetails) {
        BackendTransactionParametersDTO parameters = dto.getParameters();
        // A missing parameters block or currency code leaves the currency null; the same value is
        // later the fallback for refunds that carry no currency of their own.
        Currency currency = parameters != null && parameters.getCurrency() != null ? Currency.valueOf(parameters.getCurrency()) : null;
        // Without parameters the type is UNKNOWN; with them the serializer decides, even for a
        // null type string.
        TransactionType type = parameters != null ? TransactionTypeSerializer.getInstance().deserialize(parameters.getType()) : TransactionType.UNKNOWN;
        DefaultTransaction transaction = new DefaultTransaction(parameters != null ? parameters.getAmount() : null, currency, type);
        transaction.setMode(TransactionMode.OFFLINE);
        transaction.setIdentifier(dto.getIdentifier());
        transaction.setConfigurationToken(dto.getConfiguration());
        // A missing or unparseable creation date becomes 0 instead of failing the whole
        // conversion.
        transaction.setCreatedTimestamp(parseTimestamp(dto.getCreated()));
        if (parameters != null) {
            transaction.setSubject(parameters.getSubject());
            transaction.setCustomIdentifier(parameters.getCustomIdentifier());
            transaction.setStatementDescriptor(parameters.getStatementDescriptor());
            // Transaction details are created only when the parameters hold a details block;
            // otherwise the transaction keeps whatever details a new DefaultTransaction has.
            if (parameters.getDetails() != null) {
                DefaultTransactionDetails details = new DefaultTransactionDetails();
                details.setApplicationFee(parameters.getDetails().getApplicationFee());
                details.setIncludedTipAmount(parameters.getDetails().getIncludedTipAmount());
                details.setMetadata(parameters.getDetails().getMetadata());
                transaction.setDetails(details);
            }
        }
        // An empty refund list counts the same as none: refunded is false and no refund details
        // are built.
        boolean refunded = dto.getRefundTransactions() != null && !dto.getRefundTransactions().isEmpty();
        TransactionStatusDetailsCodes code = readStatusDetailsCode(dto.getStatusDetails(), refunded);
        // Both message fields are just the enum name of the code.
        transaction.setStatusDetails(new DefaultTransactionStatusDetails(code, code.name(), code.name()));
        // Example: stored code APPROVED with one refund reads back as
        // ACCEPTED_WAITING_FOR_SUBMISSION and status ACCEPTED; a code whose name starts with
        // DECLINED gives DECLINED; any other code, UNKNOWN included, gives ERROR.
        transaction.setStatus(statusForCode(code));

        if (withDetails) {
            BackendExecuteTransactionCardPresentDTO cardPresent = dto.getCardPresent();
            // The card-present fields are copied one by one into a backend payment details DTO so
            // that the shared helper can build the payment details; no workflow type is read from
            // the stored DTO, so UNKNOWN is passed.
            if (cardPresent != null) {
                BackendPaymentDetailsDTO paymentDetails = new BackendPaymentDetailsDTO();
                paymentDetails.setScheme(cardPresent.getPaymentScheme());
                paymentDetails.setSource(cardPresent.getMode());
                paymentDetails.setMaskedAccount(cardPresent.getMaskedAccountNumber());
                paymentDetails.setMaskedTrack2(cardPresent.getMaskedTrack2());
                paymentDetails.setExpiryMonth(cardPresent.getExpiryMonth());
                paymentDetails.setExpiryYear(cardPresent.getExpiryYear());
                transaction.setPaymentDetails(dtoConversionHelper.createPaymentDetailsFromDTO(paymentDetails, TransactionWorkflowType.UNKNOWN));
            }
            // Receipt details are handed over as stored, null included.
            dtoConversionHelper.applyReceiptDetailsFromDTO(dto.getReceiptDetails(), transaction);
            // Refund details are set only when at least one refund is stored, with the parent's
            // currency passed in as the fallback.
            if (refunded) {
                transaction.setRefundDetails(createRefundDetails(dto.getRefundTransactions(), currency));
            }
        }
        return transaction;
    }

    /**
     * The stored form writes ACCEPTED_WAITING_FOR_SUBMISSION as PENDING_WAITING_FOR_EXECUTION, or as
     * APPROVED for a refunded transaction; both are read back as the code they stand for.
     */
    private TransactionStatusDetailsCodes readStatusDetailsCode(BackendStatusDetailsDTO statusDetails, boolean refunded) {
        // No status block or no code yields UNKNOWN, which statusForCode turns into ERROR.
        if (statusDetails == null || statusDetails.getCode() == null) {
            return TransactionStatusDetailsCodes.UNKNOWN;
        }
        // Both stored spellings map back to ACCEPTED_WAITING_FOR_SUBMISSION before the serializer
        // sees them; APPROVED counts only with refunded true, and createRefundDetails always
        // passes true, so a refund stored as APPROVED reads back this way too.
        if ("PENDING_WAITING_FOR_EXECUTION".equals(statusDetails.getCode()) || (refunded && "APPROVED".equals(statusDetails.getCode()))) {
            return TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION;
        }
        // Every other string goes to the serializer, which decides the code for values it does not
        // recognise.
        return TransactionStatusDetailsCodesSerializer.getInstance().deserialize(statusDetails.getCode());
    }

    private TransactionStatus statusForCode(TransactionStatusDetailsCodes code) {
        if (code == TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION) {
            return TransactionStatus.ACCEPTED;
        }
        // A prefix test on the enum name, so each code whose name begins with DECLINED maps to
        // DECLINED without being listed.
        if (code.name().startsWith("DECLINED")) {
            return TransactionStatus.DECLINED;
        }
        return TransactionStatus.ERROR;
    }

    /**
     * Each stored refund becomes a DefaultRefundTransaction of type REFUND with status ACCEPTED,
     * whatever its stored code. The list keeps the stored order, and the parent is marked REFUNDED
     * with an empty set of refund processes.
     */
    private DefaultRefundDetails createRefundDetails(List<BackendOfflineRefundTransactionDTO> refundDTOs, Currency currency) {
        List<RefundTransaction> refundTransactions = new ArrayList<>();
        for (BackendOfflineRefundTransactionDTO refundDTO : refundDTOs) {
            DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
            refundTransaction.setType(TransactionType.REFUND);
            refundTransaction.setIdentifier(refundDTO.getIdentifier());
            refundTransaction.setAmount(refundDTO.getAmount());
            // A refund without its own currency takes the parent's, which may itself be null.
            refundTransaction.setCurrency(refundDTO.getCurrency() != null ? Currency.valueOf(refundDTO.getCurrency()) : currency);
            refundTransaction.setStatus(TransactionStatus.ACCEPTED);
            TransactionStatusDetailsCodes code = readStatusDetailsCode(refundDTO.getStatusDetails(), true);
            refundTransaction.setStatusDetails(new DefaultTransactionStatusDetails(code, code.name(), code.name()));
            refundTransaction.setCreatedTimestamp(parseTimestamp(refundDTO.getCreated()));
            refundTransactions.add(refundTransaction);
        }
        DefaultRefundDetails refundDetails = new DefaultRefundDetails();
        refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDED);
        refundDetails.setRefundDetailsProcesses(EnumSet.noneOf(RefundDetailsProcess.class));
        refundDetails.setRefundTransactions(refundTransactions);
        return refundDetails;
    }

    /**
     * An unreadable date counts as unknown, 0.
     */
    private long parseTimestamp(String created) {
        if (created == null) {
            return 0;
        }
        try {
            // DateFormat keeps parse state in the instance, so the shared formatter is locked for
            // each parse; without the lock, concurrent conversions could return wrong dates or
            // throw.
            synchronized (iso8601DateFormat) {
                return iso8601DateFormat.parse(created).getTime();
            }
        } catch (ParseException e) {
            return 0;
        }
    }
}
