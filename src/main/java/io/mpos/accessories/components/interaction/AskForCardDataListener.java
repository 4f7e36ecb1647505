package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;

/**
 * Listener for receiving the card data.
 * <p>
 * Implement the methods to receive notifications regarding the success or abort of card data retrieval.
 *
 */

public interface AskForCardDataListener extends ErrorListener {

  /**
   * Receives the card data the user entered; aborts come through aborted with a reason instead.
   */
  void success(CardData cardData);

  /**
   * The user aborted the collection of card data.
   *
   * @param reason the reason
   */
  void aborted(AbortReason reason);
}
