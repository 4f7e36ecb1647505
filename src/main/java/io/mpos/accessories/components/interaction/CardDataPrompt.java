package io.mpos.accessories.components.interaction;

/**
 * The prompt to use for the input of credit card data.
 */

public enum CardDataPrompt {
  /**
   * The credit card number.
   */
  CARD_NUMBER,
  /**
   * The expiry date of the credit card.
   */
  EXPIRY_DATE,
  /**
   * The CVV of the credit card.
   */
  CVV
}
