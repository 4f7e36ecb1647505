package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

/**
 * Package-private, so only code in this package can implement or use it.
 */
interface AskForCardSchemeListener {

  /**
   * The card scheme is passed as a plain int code.
   */
  void success(int cardScheme);

  /**
   * The user aborted the interaction.
   * <p>
   * In that case, an error is not triggered. But the aborted callback is called.
   *
   * @param reason the reason for the abort.
   */
  void aborted(AbortReason reason);

  /**
   * Errors arrive here, separately from a user abort.
   */
  void failure(MposError error);
}
