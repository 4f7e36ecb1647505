package io.mpos.accessories.components.interaction;

/**
 * Reason for explaining why the abort occurred.
 * <p>
 * Can either be an abort because of a
 * timeout = TIMED_OUT
 * or an abort because of a
 * user input = USER_ABORTED.
 *
 */

public enum AbortReason {

  /**
   * The interaction timed out.
   */
  TIMED_OUT,
  /**
   * The user aborted the interaction.
   */
  USER_ABORTED,
}
