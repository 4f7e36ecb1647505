package io.mpos.accessories.components.input;

import io.mpos.accessories.components.ErrorListener;

import java.math.BigDecimal;

/**
 * Listener for querying a tip amount.
 * <p>
 * A {@link BigDecimal} containing the tip amount will be returned upon success.
 * In case the user aborts the workflow, a cancel event will be returned instead.
 *
 */
public interface AskForTipListener extends ErrorListener {

    /**
     * The tip arrives as a BigDecimal so the amount keeps its exact decimal value.
     */
    void success(BigDecimal tipAmount);

    /**
     * Called when the user aborts, in place of success; errors go through the inherited
     * ErrorListener.
     */
    void cancel();
}
