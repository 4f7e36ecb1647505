package io.mpos.accessories.components.interaction;

/**
 * The prompt to use.
 */

public enum InteractionPrompt {
  /**
   * Used to dismiss a previously displayed text by sending an invalid text.
   */
  EMPTY,
  /**
   * <code>-PLEASE ENTER AMOUNT -\n€ 1,00</code>
   */
  AMOUNT,
  /**
   * <code> -ENTER TIP -</code>
   */
  ENTER_TIP,
  /**
   * <code>-ENTER MOBILE NUMBER -</code>. Uses alphanumeric characters.
   */
  ENTER_MOBILE_NUMBER,
  /**
   * <code>-ENTER TABLE NUMBER -</code>.
   */
  ENTER_TABLE_NUMBER,
  /**
   * <code>-ENTER AMOUNT -</code>
   */
  ENTER_AMOUNT,
  /**
   * <code>-ENTER TOTAL AMOUNT -</code>
   */
  ENTER_TOTAL_AMOUNT,
  /**
   * <code>-ENTER ZIPCODE -</code>. Uses alphanumeric characters.
   */
  ENTER_ZIPCODE,
  /**
   * <code>-ENTER STREET -</code>. Uses alphanumeric characters.
   */
  ENTER_STREET,

  /**
   * <code>-ENTER EAN -</code>.
   */
  ENTER_EAN

}
