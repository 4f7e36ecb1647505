package io.mpos.transactions.parameters;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

/**
 * This is the base interface for all parameters types used in this Library.
 */
public interface TransactionParameters extends Serializable {

    BigDecimal getAmount();

    BigDecimal getApplicationFee();

    Currency getCurrency();

    String getCustomIdentifier();

    BigDecimal getIncludedTipAmount();

    Map<String, String> getMetadata();

    Type getParametersType();

    String getReferencedTransactionIdentifier();

    PaymentDetailsScheme getScheme();

    String getStatementDescriptor();

    String getSubject();

    TransactionType getType();

    TransactionWorkflowType getWorkflow();

    WorkflowConfiguration getWorkflowConfiguration();

    boolean isAutoCapture();

    boolean isTipAdjustable();

    /**
     * The kind of parameters built, separate from TransactionType. For example, both refund
     * builders map to REFUND.
     */
    enum Type {
        CHARGE, REFUND, CAPTURE, TIP_ADJUST, ACTIVATION, BALANCE_INQUIRY, CASHOUT, VERIFICATION, INCREMENTAL_AUTHORIZATION
    }

    /**
     * The entry point that creates each builder. The constructors are package-private, so outside
     * code must start here.
     */
    class Builder {
        public ActivationBuilder activation(BigDecimal amount, Currency currency) {
            return new ActivationBuilder(amount, currency);
        }

		/**
		 *
		 * @param transactionIdentifier the transaction you wish to adjust
         */
        public TipAdjustBuilder adjustTip(String transactionIdentifier,
                                      BigDecimal amount, Currency currency) {
            return new TipAdjustBuilder(transactionIdentifier, amount, currency);
        }

        public BalanceInquiryBuilder balanceInquiry() {
            return new BalanceInquiryBuilder();
        }

		/**
		 *
		 * @param transactionIdentifier reference to the transaction you wish to capture
         */
        public CaptureBuilder capture(String transactionIdentifier) {
            return new CaptureBuilder(transactionIdentifier);
        }

        public CashoutBuilder cashout() {
            return new CashoutBuilder();
        }

        public ChargeBuilder charge(BigDecimal amount, Currency currency) {
            return new ChargeBuilder(amount, currency);
        }

        /**
         * Only the reference is required here; amount and currency stay null until
         * amountAndCurrency is called.
         */
        public IncrementalAuthorizationBuilder incrementalAuthorization(String transactionIdentifier) {
            return new IncrementalAuthorizationBuilder(transactionIdentifier);
        }

        /**
         *
         * @param transactionIdentifier - reference to the transaction you wish to refund
         *
         * @return the {@link RefundBuilder}
         */
        public RefundBuilder refund(String transactionIdentifier) {
            return new RefundBuilder(transactionIdentifier);
        }

        /**
         *
         * @param amount        - amount of the transaction you wish to initiate
         * @param currency      - currency of the transaction you wish to initiate
         *
         * @return the {@link StandaloneRefundBuilder}
         */
        public StandaloneRefundBuilder refund(BigDecimal amount, Currency currency) {
            return new StandaloneRefundBuilder(amount, currency);
        }

        /**
         * Verification needs only a currency; the amount defaults to zero.
         */
        public VerificationBuilder verification(Currency currency) {
            return new VerificationBuilder(currency);
        }
    }
}
