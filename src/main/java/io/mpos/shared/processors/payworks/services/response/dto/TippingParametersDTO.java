/*
 * Holds tipping settings as boxed values: digit counts, percentage bounds, three preset
 * percentages, a maximum tip amount, suggested tip values and three flags. Each field starts null;
 * the no-arg constructor and the setters fill it in field by field. Because of the NON_NULL
 * inclusion, any property still null is left out when Jackson writes the object. equals and
 * hashCode both use all fifteen fields, so the object can serve as a map key or set element as
 * long as it is not changed after insertion.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * With NON_NULL, a field left null is dropped from the serialized output rather than written as
 * null. The boxed types matter here: they let "not set" be told apart from false or zero.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TippingParametersDTO {

    /**
     * The fields are package-private, not public. Jackson's default visibility therefore finds
     * properties through the getters and setters, and the JSON names come from the accessor names.
     */
    Integer decimalDigits;
    BigDecimal fixedPercentage;
    Integer fractionDigits;
    BigDecimal maxPercentage;
    BigDecimal maxTipAmount;
    BigDecimal maxTipPercentage;
    BigDecimal minPercentage;
    BigDecimal percentage1;
    BigDecimal percentage2;
    BigDecimal percentage3;
    /**
     * The field keeps its "is" prefix, but the accessors drop it. By default Jackson therefore
     * reads and writes this as showAddTipConfirmationScreen; the same holds for the other two
     * flags.
     */
    Boolean isShowAddTipConfirmationScreen;
    Boolean isShowTotalAmountConfirmationScreen;
    BigDecimal suggestedTipAmount;
    BigDecimal suggestedTipPercentage;
    Boolean isZeroAmountDefaultsToTransactionAmount;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public TippingParametersDTO() {
    }

    public Integer getDecimalDigits() {
        return decimalDigits;
    }

    public BigDecimal getFixedPercentage() {
        return fixedPercentage;
    }

    public Integer getFractionDigits() {
        return fractionDigits;
    }

    public BigDecimal getMaxPercentage() {
        return maxPercentage;
    }

    public BigDecimal getMaxTipAmount() {
        return maxTipAmount;
    }

    public BigDecimal getMaxTipPercentage() {
        return maxTipPercentage;
    }

    public BigDecimal getMinPercentage() {
        return minPercentage;
    }

    public BigDecimal getPercentage1() {
        return percentage1;
    }

    public BigDecimal getPercentage2() {
        return percentage2;
    }

    public BigDecimal getPercentage3() {
        return percentage3;
    }

    /**
     * May return null when the flag was never set, so unboxing the result straight into a boolean
     * would throw NullPointerException. The same applies to the other two flag getters.
     */
    public Boolean getShowAddTipConfirmationScreen() {
        return isShowAddTipConfirmationScreen;
    }

    public Boolean getShowTotalAmountConfirmationScreen() {
        return isShowTotalAmountConfirmationScreen;
    }

    public BigDecimal getSuggestedTipAmount() {
        return suggestedTipAmount;
    }

    public BigDecimal getSuggestedTipPercentage() {
        return suggestedTipPercentage;
    }

    public Boolean getZeroAmountDefaultsToTransactionAmount() {
        return isZeroAmountDefaultsToTransactionAmount;
    }

    public void setDecimalDigits(Integer decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public void setFixedPercentage(BigDecimal fixedPercentage) {
        this.fixedPercentage = fixedPercentage;
    }

    public void setFractionDigits(Integer fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public void setMaxPercentage(BigDecimal maxPercentage) {
        this.maxPercentage = maxPercentage;
    }

    public void setMaxTipAmount(BigDecimal maxTipAmount) {
        this.maxTipAmount = maxTipAmount;
    }

    public void setMaxTipPercentage(BigDecimal maxTipPercentage) {
        this.maxTipPercentage = maxTipPercentage;
    }

    public void setMinPercentage(BigDecimal minPercentage) {
        this.minPercentage = minPercentage;
    }

    public void setPercentage1(BigDecimal percentage1) {
        this.percentage1 = percentage1;
    }

    public void setPercentage2(BigDecimal percentage2) {
        this.percentage2 = percentage2;
    }

    public void setPercentage3(BigDecimal percentage3) {
        this.percentage3 = percentage3;
    }

    public void setShowAddTipConfirmationScreen(Boolean showAddTipConfirmationScreen) {
        isShowAddTipConfirmationScreen = showAddTipConfirmationScreen;
    }

    public void setShowTotalAmountConfirmationScreen(Boolean showTotalAmountConfirmationScreen) {
        isShowTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
    }

    public void setSuggestedTipAmount(BigDecimal suggestedTipAmount) {
        this.suggestedTipAmount = suggestedTipAmount;
    }

    public void setSuggestedTipPercentage(BigDecimal suggestedTipPercentage) {
        this.suggestedTipPercentage = suggestedTipPercentage;
    }

    public void setZeroAmountDefaultsToTransactionAmount(Boolean zeroAmountDefaultsToTransactionAmount) {
        isZeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount;
    }

    @Override
    public boolean equals(Object o) {
        // Every field is compared on both sides and null only equals null; hashCode is derived
        // from the same fields, so instances that compare equal also hash alike.
        if (this == o) return true;
        // A null argument fails the instanceof test and returns false. A subclass instance can
        // still compare equal.
        if (!(o instanceof TippingParametersDTO)) return false;

        TippingParametersDTO that = (TippingParametersDTO) o;

        // a field that is null on one side only makes the objects differ
        if (!Objects.equals(isShowTotalAmountConfirmationScreen, that.isShowTotalAmountConfirmationScreen))
            return false;
        if (!Objects.equals(isZeroAmountDefaultsToTransactionAmount, that.isZeroAmountDefaultsToTransactionAmount))
            return false;
        if (!Objects.equals(isShowAddTipConfirmationScreen, that.isShowAddTipConfirmationScreen))
            return false;
        // BigDecimal equality includes scale, so 1.0 and 1.00 differ here and in every BigDecimal
        // field below. hashCode is scale-sensitive too, so the two stay consistent.
        if (!Objects.equals(suggestedTipAmount, that.suggestedTipAmount)) return false;
        if (!Objects.equals(suggestedTipPercentage, that.suggestedTipPercentage))
            return false;
        if (!Objects.equals(decimalDigits, that.decimalDigits)) return false;
        if (!Objects.equals(fractionDigits, that.fractionDigits)) return false;
        if (!Objects.equals(maxTipAmount, that.maxTipAmount)) return false;
        if (!Objects.equals(maxTipPercentage, that.maxTipPercentage)) return false;
        if (!Objects.equals(minPercentage, that.minPercentage)) return false;
        if (!Objects.equals(maxPercentage, that.maxPercentage)) return false;
        if (!Objects.equals(fixedPercentage, that.fixedPercentage)) return false;
        if (!Objects.equals(percentage1, that.percentage1)) return false;
        if (!Objects.equals(percentage2, that.percentage2)) return false;

        // The last field folds into the return value: both sides must be null or equal.
        return Objects.equals(percentage3, that.percentage3);
    }

    @Override
    public int hashCode() {
        // Objects.hash counts null as 0 and depends on argument order. The list follows the same
        // field order as equals; a field added to one method must be added to the other.
        return Objects.hash(isShowTotalAmountConfirmationScreen, isZeroAmountDefaultsToTransactionAmount,
                isShowAddTipConfirmationScreen, suggestedTipAmount, suggestedTipPercentage, decimalDigits, fractionDigits,
                maxTipAmount, maxTipPercentage, minPercentage, maxPercentage, fixedPercentage, percentage1, percentage2,
                percentage3);
    }
}
