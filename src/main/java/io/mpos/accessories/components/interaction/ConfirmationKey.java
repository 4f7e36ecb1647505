package io.mpos.accessories.components.interaction;

/**
 * NUMERIC covers any keypad digit; which digit was pressed is not reported.
 */
public enum ConfirmationKey {
  /**
   * The ok button was pressed.
   */
  OK,
  /**
   * The cancel button was pressed.
   */
  CANCEL,
  /**
   * The back button was pressed.
   */
  BACK,
  /**
   * A numeric key of a keypad was pressed.
   */
  NUMERIC
}
