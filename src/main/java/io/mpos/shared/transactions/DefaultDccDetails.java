/*
 * Mutable record of a currency conversion result: status, supported schemes, converted amount and
 * currency, rate, markup and options. The no-argument constructor starts with not-available values
 * and empty sets, and fromSupportedSchemes then sets the initial status from whether any scheme is
 * supported. Among the setters, only setStatusDetails changes status, deriving it from the
 * details. mergeWithDccDetails overlays the non-null fields of another instance onto this one.
 */
package io.mpos.shared.transactions;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DccLookupStatus;
import io.mpos.transactions.DccOptions;
import io.mpos.transactions.DccStatus;
import io.mpos.transactions.DccStatusDetails;

import java.math.BigDecimal;
import java.util.EnumSet;

public class DefaultDccDetails implements DccDetails {

    private String conversionHint;

    private BigDecimal convertedAmount;

    private Currency convertedCurrency;

    private BigDecimal markup;

    private EnumSet<DccOptions> options;

    private DccLookupStatus lookupStatus;

    private BigDecimal rate;

    private DccStatus status;

    private DccStatusDetails statusDetails;

    private EnumSet<PaymentDetailsScheme> supportedSchemes;

    /**
     * The defaults are non-null so that status checks and toString work before any lookup; amount,
     * rate, markup and hint stay null.
     */
    public DefaultDccDetails() {
        this.status = DccStatus.NOT_AVAILABLE;
        this.supportedSchemes = EnumSet.noneOf(PaymentDetailsScheme.class);
        this.lookupStatus = DccLookupStatus.UNKNOWN;
        this.statusDetails = DccStatusDetails.NOT_AVAILABLE;
        this.convertedCurrency = Currency.UNKNOWN;
        this.options = EnumSet.noneOf(DccOptions.class);
    }

    /**
     * Stores every argument as given, including nulls, and does not derive status from
     * statusDetails.
     */
    public DefaultDccDetails(DccStatus status, EnumSet<PaymentDetailsScheme> supportedSchemes, DccLookupStatus lookupStatus, DccStatusDetails statusDetails, BigDecimal convertedAmount, Currency convertedCurrency, BigDecimal rate, BigDecimal markup, EnumSet<DccOptions> options) {
        this.status = status;
        this.supportedSchemes = supportedSchemes;
        this.lookupStatus = lookupStatus;
        this.statusDetails = statusDetails;
        this.convertedAmount = convertedAmount;
        this.convertedCurrency = convertedCurrency;
        this.rate = rate;
        this.markup = markup;
        this.options = options;
    }

    /**
     * The no-argument defaults are overridden by resetWithCandidates. For example, a set with one
     * scheme yields NOT_APPLIED details, and an empty set yields NOT_AVAILABLE details.
     */
    public static DefaultDccDetails fromSupportedSchemes(EnumSet<PaymentDetailsScheme> supportedSchemes) {
        DefaultDccDetails dccDetails = new DefaultDccDetails();
        dccDetails.resetWithCandidates(supportedSchemes);
        return dccDetails;
    }

    @Override
    public String getConversionHint() {
        return conversionHint;
    }

    @Override
    public BigDecimal getConvertedAmount() {
        return convertedAmount;
    }

    @Override
    public Currency getConvertedCurrency() {
        return convertedCurrency;
    }

    public DccLookupStatus getLookupStatus() {
        return lookupStatus;
    }

    @Override
    public BigDecimal getMarkup() {
        return markup;
    }

    @Override
    public EnumSet<DccOptions> getOptions() {
        return options;
    }

    @Override
    public BigDecimal getRate() {
        return rate;
    }

    @Override
    public DccStatus getStatus() {
        return status;
    }

    @Override
    public DccStatusDetails getStatusDetails() {
        return statusDetails;
    }

    public EnumSet<PaymentDetailsScheme> getSupportedSchemes() {
        return supportedSchemes;
    }

    /**
     * The argument must be a DefaultDccDetails because of the cast. Only non-null fields are
     * copied, so a source whose fields are all null leaves this instance unchanged. Status is
     * copied as it is rather than derived, and the EnumSets are shared by reference, not copied.
     */
    public void mergeWithDccDetails(DccDetails dccDetails) {
        DefaultDccDetails internal = (DefaultDccDetails) dccDetails;
        if (internal.getStatusDetails() != null) {
            this.statusDetails = internal.getStatusDetails();
        }

        if (internal.getConvertedAmount() != null) {
            this.convertedAmount = internal.getConvertedAmount();
        }

        if (internal.getConvertedCurrency() != null) {
            this.convertedCurrency = internal.getConvertedCurrency();
        }

        if (internal.getStatus() != null) {
            this.status = internal.getStatus();
        }

        if (internal.getLookupStatus() != null) {
            this.lookupStatus = internal.getLookupStatus();
        }

        if (internal.getMarkup() != null) {
            this.markup = internal.getMarkup();
        }

        if (internal.getRate() != null) {
            this.rate = internal.getRate();
        }

        if (internal.getSupportedSchemes() != null) {
            this.supportedSchemes = internal.getSupportedSchemes();
        }

        if (internal.getOptions() != null) {
            this.options = internal.getOptions();
        }
    }

    /**
     * A null or empty set is replaced by an empty EnumSet and gives NOT_AVAILABLE details; any
     * non-empty set gives NOT_APPLIED. Status follows through setStatusDetails. Amount, rate and
     * the other conversion values are not cleared.
     */
    public void resetWithCandidates(EnumSet<PaymentDetailsScheme> supportedSchemes) {
        if (supportedSchemes == null || supportedSchemes.isEmpty()) {
            setStatusDetails(DccStatusDetails.NOT_AVAILABLE);
            supportedSchemes = EnumSet.noneOf(PaymentDetailsScheme.class);
        } else {
            setStatusDetails(DccStatusDetails.NOT_APPLIED);
        }

        setSupportedSchemes(supportedSchemes);
    }

    public void setConversionHint(String conversionHint) {
        this.conversionHint = conversionHint;
    }

    public void setConvertedAmount(BigDecimal convertedAmount) {
        this.convertedAmount = convertedAmount;
    }

    public void setConvertedCurrency(Currency convertedCurrency) {
        this.convertedCurrency = convertedCurrency;
    }

    public void setDccLookupStatus(DccLookupStatus lookupStatus) {
        this.lookupStatus = lookupStatus;
    }

    public void setMarkup(BigDecimal markup) {
        this.markup = markup;
    }

    public void setOptions(EnumSet<DccOptions> options) {
        this.options = options;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    public void setStatusDetails(DccStatusDetails statusDetails) {
        this.statusDetails = statusDetails;
        // Status is derived here so that it always matches details set through this method.
        this.status = DccStatus.fromStatusDetails(statusDetails);
    }

    public void setSupportedSchemes(EnumSet<PaymentDetailsScheme> supportedSchemes) {
        this.supportedSchemes = supportedSchemes;
    }

    @Override
    public String toString() {
        return "DefaultDccDetails{" +
                "status=" + status +
                ", supportedSchemes=" + supportedSchemes +
                ", lookupStatus=" + lookupStatus +
                ", statusDetails=" + statusDetails +
                ", convertedAmount=" + convertedAmount +
                ", convertedCurrency=" + convertedCurrency +
                ", rate=" + rate +
                ", markup=" + markup +
                ", conversionHint=" + conversionHint +
                ", options=" + options.toString() +
                '}';
    }
}
