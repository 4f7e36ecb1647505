/*
 * Builds transactions filled with fixed sample values. createTransaction copies the parameters
 * into a DefaultTransaction, with defaults for a missing session identifier, identifier, amount or
 * currency. It attaches unknown payment details, refund details and transaction details, then
 * passes any typed transaction through applyGiftCardDetails, which adds gift card balances and may
 * clear the amount. createTippedTransaction builds on createTransaction.
 * createSubmittedTransaction makes an unrelated submitted result for a status code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.TimeHelper;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.transactions.DefaultGiftCardDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedTransaction;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.TipAdjustStatus;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.offline.SubmittedTransaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.UUID;

public class MockTransactionFactory {

	/**
	 * Used only in createTransaction, to build the attached payment details.
	 */
	private final PaymentDetailsFactory paymentDetailsFactory;

	public MockTransactionFactory(PaymentDetailsFactory paymentDetailsFactory) {
		this.paymentDetailsFactory = paymentDetailsFactory;
	}

	/**
	 * Attaches gift card details to every typed transaction, using a fixed previous balance of 100
	 * and a fixed expiry date. ACTIVATION mirrors the amount into the current balance.
	 * BALANCE_INQUIRY and CASHOUT get a current balance of 100 or 0, then lose their amount and
	 * currency. Every other type returns early, and only a gift card CHARGE gets any values.
	 */
	private DefaultTransaction applyGiftCardDetails(DefaultTransaction transaction) {
		DefaultGiftCardDetails defaultGiftCardDetails = new DefaultGiftCardDetails();

		Date expiryDate = null;
		try {
			expiryDate = new UtcDateFormat().parse("2030-05-01");
		} catch (ParseException e) {
			throw new MposRuntimeException(
					new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Error when parsing expiration date"));
		}

		BigDecimal previousBalance = new BigDecimal("100");

		// Activation keeps the transaction's amount and currency and sets no previous balance.
		if (TransactionType.ACTIVATION.equals(transaction.getType())) {
			defaultGiftCardDetails.setCurrentBalance(transaction.getAmount());
			defaultGiftCardDetails.setCurrency(Currency.EUR);
			defaultGiftCardDetails.setExpiryDate(expiryDate);
		} else {
			if (TransactionType.BALANCE_INQUIRY.equals(transaction.getType())) {
				defaultGiftCardDetails.setCurrentBalance(previousBalance);
			} else if (TransactionType.CASHOUT.equals(transaction.getType())) {
				defaultGiftCardDetails.setCurrentBalance(new BigDecimal(0));
			} else {
				/*
				 * Gift card charge: the current balance is the previous balance minus the
				 * amount, never below zero.
				 */
				if (TransactionType.CHARGE.equals(transaction.getType())
						&& TransactionWorkflowType.GIFT_CARD.equals(transaction.getWorkflow())) {
					// Example: an amount of 30 gives 70; an amount of 150 gives -50, which is
					// clamped to 0.
					BigDecimal newBalance = previousBalance.subtract(transaction.getAmount());
					if (newBalance.compareTo(BigDecimal.ZERO) < 0) {
						newBalance = BigDecimal.ZERO;
					}
					defaultGiftCardDetails.setCurrentBalance(newBalance);
					defaultGiftCardDetails.setPreviousBalance(previousBalance);
					defaultGiftCardDetails.setCurrency(Currency.EUR);
					defaultGiftCardDetails.setExpiryDate(expiryDate);
				}
				// Any type other than activation, balance inquiry or cashout still gets a details
				// object, which stays empty unless the transaction is a gift card charge. It
				// returns here with its amount untouched.
				transaction.setGiftCardDetails(defaultGiftCardDetails);
				return transaction;
			}

			// Reached only for BALANCE_INQUIRY and CASHOUT: both report the previous balance of
			// 100 before their own amount is cleared.
			defaultGiftCardDetails.setPreviousBalance(previousBalance);
			defaultGiftCardDetails.setCurrency(Currency.EUR);
			defaultGiftCardDetails.setExpiryDate(expiryDate);
			transaction = resetAmount(transaction);

		}

		transaction.setGiftCardDetails(defaultGiftCardDetails);

		return transaction;
	}

	/*
	 * Clears amount and currency for balance inquiry and cashout gift card operations
	 */
	private DefaultTransaction resetAmount(DefaultTransaction transaction) {
		transaction.setAmount(null);
		transaction.setCurrency(Currency.UNKNOWN);
		return transaction;
	}

	/**
	 * Produces an already tip-adjusted ONLINE charge. It starts from a base charge of 10 in the
	 * requested currency and raises the amount by the requested amount, which is recorded as the
	 * included tip. For example, a parameter amount of 2.50 gives a total of 12.50 with a tip of
	 * 2.50. The parameters' referenced transaction identifier becomes the new transaction's own
	 * identifier.
	 */
	public DefaultTransaction createTippedTransaction(TransactionParameters transactionParameters) {
		DefaultTransaction transaction =
				createTransaction(
						new TransactionParameters.Builder()
							.charge(BigDecimal.TEN, transactionParameters.getCurrency())
							.subject("mockSubject")
							.customIdentifier("mockCustomIdentifier")
							.tipAdjustable(true)
						.build(),
					null, transactionParameters.getReferencedTransactionIdentifier(), TransactionMode.ONLINE);

		// The cast holds because createTransaction sets a DefaultTransactionDetails, and
		// applyGiftCardDetails does not replace it.
		DefaultTransactionDetails transactionDetails = (DefaultTransactionDetails)transaction.getDetails();

		transaction.setAmount(transaction.getAmount().add(transactionParameters.getAmount()));
		transactionDetails.setTipAdjustStatus(TipAdjustStatus.ADJUSTED);
		transactionDetails.setIncludedTipAmount(transactionParameters.getAmount());

		return transaction;
	}

	/**
	 * Creates a transaction in INITIALIZED status and IDLE state and copies most fields straight
	 * from the parameters. A missing identifier becomes a random UUID string with its dashes
	 * removed, and a missing amount becomes 1.23. The created timestamp and time zone come from
	 * the clock at call time.
	 */
	public DefaultTransaction createTransaction(TransactionParameters transactionParameters, String sessionIdentifier,
			String identifier, TransactionMode transactionMode) {
		String localSessionIdentifier = null;
		String localIdentifier = null;

		// A missing session identifier is replaced by one fixed value, so all such transactions
		// share a session.
		if (sessionIdentifier == null) {
			localSessionIdentifier = "d8ccd88b-bd40-4fce-bc1e-981496dfb018";
		} else {
			localSessionIdentifier = sessionIdentifier;
		}

		if (identifier == null) {
			localIdentifier = Helper.createRandomUUID().replace("-", "");
		} else {
			localIdentifier = identifier;
		}
		
		BigDecimal localAmount = null;
		if (transactionParameters.getAmount() != null) {
			localAmount = transactionParameters.getAmount();
		} else {
			localAmount = new BigDecimal("1.23");
		}

		Currency localCurrency = null;
		// Both null and UNKNOWN fall back to EUR; for example, parameters with UNKNOWN currency
		// and amount 5 produce 5 EUR.
		if (transactionParameters.getCurrency() != null && !transactionParameters.getCurrency().equals(Currency.UNKNOWN)) {
			localCurrency = transactionParameters.getCurrency();
		} else {
			localCurrency = Currency.EUR;
		}

		DefaultTransaction transaction = new DefaultTransaction(localAmount, localCurrency,
				transactionParameters.getType());

		transaction.setAutoCapture(transactionParameters.isAutoCapture());
		transaction.setSessionIdentifier(localSessionIdentifier);
		transaction.setIdentifier(localIdentifier);
		transaction.setCustomIdentifier(transactionParameters.getCustomIdentifier());
		transaction.setSubject(transactionParameters.getSubject());
		transaction.setCreatedTimestamp(System.currentTimeMillis());
		transaction.setCreatedTimeZone(TimeHelper.getCurrentTimeZone());
		transaction.setStatus(TransactionStatus.INITIALIZED);
		transaction.setState(TransactionState.IDLE);
		transaction.setStatementDescriptor(transactionParameters.getStatementDescriptor());
		transaction.setReferencedTransactionIdentifier(transactionParameters.getReferencedTransactionIdentifier());
		transaction.setMode(transactionMode);
		transaction.setWorkflow(transactionParameters.getWorkflow());
		transaction.setWorkflowConfiguration(transactionParameters.getWorkflowConfiguration());

		// Payment details start with unknown scheme, source and verification; only the workflow
		// comes from the parameters.
		transaction.setPaymentDetails(paymentDetailsFactory.createPaymentDetails(PaymentDetailsScheme.UNKNOWN,
				PaymentDetailsSource.UNKNOWN, PaymentDetailsCustomerVerificationDetailed.UNKNOWN, transactionParameters.getWorkflow(), null));
		DefaultRefundDetails defaultRefundDetails = new DefaultRefundDetails();
		// Each created transaction can be refunded partly or fully without a card, and starts with
		// an empty refund list.
		defaultRefundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.WITHOUT_CARD));
		defaultRefundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL);
		defaultRefundDetails.setRefundTransactions(new ArrayList<>());
		transaction.setRefundDetails(defaultRefundDetails);

		DefaultTransactionDetails defaultTransactionDetails = new DefaultTransactionDetails();

		defaultTransactionDetails.setTipAdjustStatus(
				transactionParameters.isTipAdjustable() ? TipAdjustStatus.ADJUSTABLE : TipAdjustStatus.NOT_ADJUSTABLE);
		defaultTransactionDetails.setIncludedTipAmount(transactionParameters.getIncludedTipAmount());
		defaultTransactionDetails.setApplicationFee(transactionParameters.getApplicationFee());

		defaultTransactionDetails.setMetadata(transactionParameters.getMetadata());

		transaction.setDetails(defaultTransactionDetails);

		// Transactions without a type skip gift card handling and keep their amount and currency.
		return transaction.getType() != null ? applyGiftCardDetails(transaction) : transaction;
	}

	/**
	 * The status code's enum name fills both status detail texts, the identifier is a fresh random
	 * UUID, and the refund details allow only a full refund.
	 */
	public SubmittedTransaction createSubmittedTransaction(TransactionStatusDetailsCodes statusDetailCode) {
		DefaultTransactionStatusDetails details =
			new DefaultTransactionStatusDetails(statusDetailCode, statusDetailCode.name(), statusDetailCode.name());
		DefaultSubmittedRefundDetails refundDetails =
			new DefaultSubmittedRefundDetails(RefundDetailsStatus.REFUNDABLE_FULL_ONLY, null);

		return new DefaultSubmittedTransaction(UUID.randomUUID().toString(), details, refundDetails);
	}
}
