/*
 * Gives transaction processes a base that rejects every customer-interaction continuation by
 * default and offers a null-safe equality check. Each of the ten continue methods throws an
 * MposRuntimeException with ErrorType.PARAMETER_INVALID and a message naming the step. A concrete
 * process therefore overrides only the steps its flow can reach, and any other call fails at once
 * instead of silently doing nothing.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactionprovider.StartableTransactionProcess;

public abstract class AbstractStartableTransactionProcess implements StartableTransactionProcess {

    /**
     * Null-safe equality: two nulls are equal, and one null against a value is not. Otherwise the
     * result comes from o1.equals(o2). For example, (null, null) gives true, (null, "A") gives
     * false, and ("A", "A") defers to String.equals and gives true.
     */
    public boolean objectsEqual(Object o1, Object o2) {
        boolean valueMissing = o1 == null || o2 == null;
        boolean valuesBothNull = o1 == null && o2 == null;

        if (valuesBothNull) {
            return true;
        } else if (valueMissing) {
            return false;
        } else {
            return o1.equals(o2);
        }
    }


    /**
     * The stubs throw a runtime exception, so callers see no checked exception in the signature. A
     * subclass must override a method to make that step usable.
     */
    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCheckingSavingsSelectionWithChecking() should not be called in this process.");
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCheckingSavingsSelectionWithSavings() should not be called in this process.");
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCreditDebitSelectionWithCredit() should not be called in this process.");
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueCreditDebitSelectionWithDebit() should not be called in this process.");
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueDccSelectionWithConverted() should not be called in this process.");
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueDccSelectionWithOriginal() should not be called in this process.");
    }

    @Override
    public void continueWithCustomerIdentityVerified(boolean verified) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerIdentityVerified() should not be called in this process.");
    }

    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean signatureOnReceipt) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerSignature() should not be called in this process.");
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithCustomerSignatureOnReceipt() should not be called in this process.");
    }

    @Override
    public void continueWithSelectedApplication(ApplicationInformation aid) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "Method continueWithSelectedApplication() should not be called in this process.");
    }

}
