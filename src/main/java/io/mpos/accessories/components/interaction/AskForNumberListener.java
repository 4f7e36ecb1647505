package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;

/**
 * Listener for asking for a number.
 * <p>
 * Can return the string containing a number if the user entered one.
 * A user can also abort the entry or hit the 'skip' button.
 * </p>
 *
 */

public interface AskForNumberListener extends ErrorListener {

  /**
   * The number is delivered as a String, exactly as entered, without parsing.
   */
  void success(String number);

  /**
   * The user aborted the interaction.
   * <p>
   * In that case, an error is not triggered. But the aborted callback is called.
   * </p>
   *
   * @param reason the reason for the abort.
   */
  void aborted(AbortReason reason);

  /**
   * Called when the user presses skip; this is distinct from aborting and from an error.
   */
  void skip();

}
