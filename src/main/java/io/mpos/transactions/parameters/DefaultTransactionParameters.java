/*
 * Holds every value of one transaction request and carries each kind of request the builders
 * describe. Builders pass themselves to the matching package-private constructor. That constructor
 * sets parametersType, copies only the fields that kind of request uses and leaves the rest null
 * or false. A public copy constructor and setters let callers derive or change a request
 * afterwards. equals and hashCode cover the same fields, so two requests holding equal values
 * match and hash alike.
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import static io.mpos.transactions.parameters.WorkflowConfigurationKt.defaultWorkflowConfiguration;

public class DefaultTransactionParameters implements TransactionParameters {
    /**
     * Set by every builder constructor; the referenced refund and the standalone refund
     * constructors both set REFUND.
     */
    protected Type parametersType;
    protected BigDecimal amount;
    protected Currency currency;
    /**
     * Every builder constructor assigns this; getWorkflow, equals and hashCode all read it
     * directly.
     */
    protected WorkflowConfiguration workflowConfiguration;
    protected TransactionType type;
    /**
     * May be null; builder constructors keep the builder's own map reference, while the copy
     * constructor makes a new HashMap.
     */
    protected Map<String, String> metadata;
    protected String subject;
    protected String customIdentifier;
    protected String statementDescriptor;
    /**
     * Stays false unless a constructor sets it; the capture, refund, standalone refund and tip
     * adjust constructors force true, charge takes the builder's value.
     */
    protected boolean autoCapture;
    /**
     * Filled by the copy, capture, incremental authorization, referenced refund and tip adjust
     * constructors; null for the other kinds.
     */
    protected String referencedTransactionIdentifier;
    protected BigDecimal applicationFee;
    protected BigDecimal includedTipAmount;
    protected boolean tipAdjustable;
    protected PaymentDetailsScheme scheme;

    /**
     * Leaves every field null or false, including workflowConfiguration, so a subclass using it
     * must set that field before getWorkflow, equals or hashCode runs.
     */
    protected DefaultTransactionParameters() {
    }

    /**
     * Copies the properties of the given parameters; the metadata map is copied as well.
     *
     * @param parameters payment parameters to be copied
     */
    public DefaultTransactionParameters(TransactionParameters parameters) {
        // All fields but metadata are taken by reference, so the new object holds the same
        // WorkflowConfiguration instance as the source.
        this.type = parameters.getType();
        this.parametersType = parameters.getParametersType();
        this.autoCapture = parameters.isAutoCapture();
        this.amount = parameters.getAmount();
        this.currency = parameters.getCurrency();
        this.subject = parameters.getSubject();
        this.customIdentifier = parameters.getCustomIdentifier();
        this.referencedTransactionIdentifier = parameters.getReferencedTransactionIdentifier();
        this.statementDescriptor = parameters.getStatementDescriptor();
        this.applicationFee = parameters.getApplicationFee();
        this.includedTipAmount = parameters.getIncludedTipAmount();
        this.tipAdjustable = parameters.isTipAdjustable();
        this.workflowConfiguration = parameters.getWorkflowConfiguration();
        this.scheme = parameters.getScheme();
        // A null map stays null rather than becoming empty, so equals with the source still holds.
        if (parameters.getMetadata() != null) {
            this.metadata = new HashMap<>(parameters.getMetadata());
        }
    }

    /**
     * Activation takes amount, currency and the descriptive fields but no fee, tip or referenced
     * transaction; the builder's workflow type is expanded into its default configuration.
     */
    DefaultTransactionParameters(ActivationBuilder builder) {
        parametersType = Type.ACTIVATION;
        amount = builder.amount;
        currency = builder.currency;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
        type = builder.type;

        metadata = builder.metadata;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
    }

    /**
     * Balance inquiry carries no amount or currency, so both stay null.
     */
    DefaultTransactionParameters(BalanceInquiryBuilder builder) {
        parametersType = Type.BALANCE_INQUIRY;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
        type = builder.type;
        metadata = builder.metadata;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
    }

    /**
     * The workflow is fixed to POS here whatever the caller wants, and autoCapture is forced on;
     * only the reference, amount and currency come from the builder.
     */
    DefaultTransactionParameters(CaptureBuilder builder) {
        parametersType = Type.CAPTURE;
        autoCapture = true;
        referencedTransactionIdentifier = builder.transactionIdentifier;
        amount = builder.amount;
        currency = builder.currency;
        workflowConfiguration = defaultWorkflowConfiguration(TransactionWorkflowType.POS);
    }

    /**
     * Like balance inquiry, cashout leaves amount and currency null.
     */
    DefaultTransactionParameters(CashoutBuilder builder) {
        parametersType = Type.CASHOUT;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
        type = builder.type;
        metadata = builder.metadata;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
    }

    /**
     * Charge alone sets tip, scheme and tipAdjustable, and like verification it takes the
     * builder's WorkflowConfiguration object as is instead of building a default from a workflow
     * type.
     */
    DefaultTransactionParameters(ChargeBuilder builder) {
        parametersType = Type.CHARGE;
        type = builder.type;
        autoCapture = builder.autoCapture;
        amount = builder.amount;
        currency = builder.currency;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
        applicationFee = builder.applicationFee;
        includedTipAmount = builder.includedTipAmount;
        metadata = builder.metadata;
        tipAdjustable = builder.tipAdjustable;
        workflowConfiguration = builder.workflowConfiguration;
        scheme = builder.scheme;
        referencedTransactionIdentifier = null;
    }

    /**
     * autoCapture is set false explicitly, unlike capture, refund and tip adjust, which force it
     * true.
     */
    DefaultTransactionParameters(IncrementalAuthorizationBuilder builder) {
        parametersType = Type.INCREMENTAL_AUTHORIZATION;
        autoCapture = false;
        type = builder.type;
        amount = builder.amount;
        currency = builder.currency;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
        referencedTransactionIdentifier = builder.transactionIdentifier;
    }

    /**
     * A referenced refund keeps no metadata, statement descriptor or fee; those stay null.
     */
    DefaultTransactionParameters(RefundBuilder builder) {
        parametersType = Type.REFUND;
        autoCapture = true;
        type = builder.type;
        amount = builder.amount;
        currency = builder.currency;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
        referencedTransactionIdentifier = builder.transactionIdentifier;
    }

    /**
     * Same parametersType as a referenced refund, but referencedTransactionIdentifier stays null
     * while fee, metadata and statement descriptor are carried.
     */
    DefaultTransactionParameters(StandaloneRefundBuilder builder) {
        parametersType = Type.REFUND;
        autoCapture = true;
        type = builder.type;
        amount = builder.amount;
        currency = builder.currency;
        subject = builder.subject;
        customIdentifier = builder.customIdentifier;
        statementDescriptor = builder.statementDescriptor;
        applicationFee = builder.applicationFee;
        metadata = builder.metadata;
        workflowConfiguration = defaultWorkflowConfiguration(builder.workflow);
    }

    /**
     * Same shape as capture: POS workflow fixed, autoCapture on, only reference, amount and
     * currency from the builder.
     */
    DefaultTransactionParameters(TipAdjustBuilder builder) {
        parametersType = Type.TIP_ADJUST;
        autoCapture = true;
        referencedTransactionIdentifier = builder.transactionIdentifier;
        amount = builder.amount;
        currency = builder.currency;
        workflowConfiguration = defaultWorkflowConfiguration(TransactionWorkflowType.POS);
    }

    /**
     * The amount comes from the builder, which starts it at zero and offers no setter.
     */
    DefaultTransactionParameters(VerificationBuilder builder) {
        parametersType = Type.VERIFICATION;
        type = builder.type;
        amount = builder.amount;
        currency = builder.currency;
        customIdentifier = builder.customIdentifier;
        metadata = builder.metadata;
        workflowConfiguration = builder.workflowConfiguration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain DefaultTransactionParameters with identical values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DefaultTransactionParameters that = (DefaultTransactionParameters) o;

        if (autoCapture != that.autoCapture) {
            return false;
        }
        if (parametersType != that.parametersType) {
            return false;
        }
        // BigDecimal.equals also compares scale, so an amount of 5.0 does not equal 5.00 here.
        if (amount != null ? !amount.equals(that.amount) : that.amount != null) {
            return false;
        }
        if (currency != that.currency) {
            return false;
        }
        if (type != that.type) {
            return false;
        }
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) {
            return false;
        }
        if (customIdentifier != null ? !customIdentifier.equals(that.customIdentifier) : that.customIdentifier != null) {
            return false;
        }
        if (referencedTransactionIdentifier != null ? !referencedTransactionIdentifier.equals(that.referencedTransactionIdentifier) : that.referencedTransactionIdentifier != null) {
            return false;
        }
        if (statementDescriptor != null ? !statementDescriptor.equals(that.statementDescriptor) : that.statementDescriptor != null) {
            return false;
        }
        if (applicationFee != null ? !applicationFee.equals(that.applicationFee) : that.applicationFee != null) {
            return false;
        }
        if (includedTipAmount != null ? !includedTipAmount.equals(that.includedTipAmount) : that.includedTipAmount != null) {
            return false;
        }
        // Assumes workflowConfiguration is set, as every builder constructor ensures; equality is
        // decided by WorkflowConfiguration.equals.
        if (!workflowConfiguration.equals(that.workflowConfiguration)) {
            return false;
        }
        if (scheme != null ? !scheme.equals(that.scheme) : that.scheme != null) {
            return false;
        }
        if (tipAdjustable != that.tipAdjustable) {
            return false;
        }
        // Map.equals compares entries, so two distinct maps with the same pairs match, but a null
        // map and an empty map do not.
        return metadata != null ? metadata.equals(that.metadata) : that.metadata == null;
    }

    @Override
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    @Override
    public String getCustomIdentifier() {
        return customIdentifier;
    }

    @Override
    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    @Override
    public Map<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public Type getParametersType() {
        return parametersType;
    }

    @Override
    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    @Override
    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    @Override
    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public TransactionType getType() {
        return type;
    }

    @Override
    public TransactionWorkflowType getWorkflow() {
        // No separate workflow field exists; the type is read from the configuration, so
        // setWorkflow and this getter always agree.
        return workflowConfiguration.getWorkflowType();
    }

    @Override
    public WorkflowConfiguration getWorkflowConfiguration() {
        return workflowConfiguration;
    }

    @Override
    public int hashCode() {
        // Folds the fields equals compares, each step multiplying by 31, with null as 0 and a
        // boolean as 1 or 0; with parametersType hash h and amount hash a, the value after two
        // steps is 31*h + a.
        int result = parametersType != null ? parametersType.hashCode() : 0;
        result = 31 * result + (amount != null ? amount.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (autoCapture ? 1 : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (customIdentifier != null ? customIdentifier.hashCode() : 0);
        result = 31 * result + (referencedTransactionIdentifier != null ? referencedTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (statementDescriptor != null ? statementDescriptor.hashCode() : 0);
        result = 31 * result + (applicationFee != null ? applicationFee.hashCode() : 0);
        result = 31 * result + (includedTipAmount != null ? includedTipAmount.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        result = 31 * result + workflowConfiguration.hashCode();
        result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
        result = 31 * result + (tipAdjustable ? 1 : 0);
        return result;
    }

    @Override
    public boolean isAutoCapture() {
        return autoCapture;
    }

    @Override
    public boolean isTipAdjustable() {
        return tipAdjustable;
    }

    /**
     * Setters change the object in place; as hashCode depends on these fields, changing one while
     * the object is a HashMap key or HashSet element makes it unfindable there.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    /**
     * Stores the caller's map itself, so later edits to that map show through getMetadata, equals
     * and hashCode.
     */
    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setParametersType(Type parametersType) {
        this.parametersType = parametersType;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    public void setWorkflow(TransactionWorkflowType workflow) {
        // Null is rejected with PARAMETER_INVALID before any change, leaving the old configuration
        // in place.
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        // Replaces the whole configuration with the default for the type, discarding any custom
        // configuration a charge or verification builder supplied.
        this.workflowConfiguration = defaultWorkflowConfiguration(workflow);
    }
}
