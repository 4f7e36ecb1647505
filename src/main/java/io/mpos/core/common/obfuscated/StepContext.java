/*
 * Mutable holder for the TransactionProcessStateManager that steps read through getProcessor. It
 * is null until setProcessor is called.
 */
package io.mpos.core.common.obfuscated;

public class StepContext {

    private TransactionProcessStateManager processor;

    public TransactionProcessStateManager getProcessor() {
        return processor;
    }

    public void setProcessor(final TransactionProcessStateManager processor) {
        this.processor = processor;
    }
}
