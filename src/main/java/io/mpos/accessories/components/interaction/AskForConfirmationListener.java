/*
 * Receives the outcome of a confirmation prompt: the pressed key on success, or an abort with no
 * reason.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.ErrorListener;

public interface AskForConfirmationListener extends ErrorListener {

  void aborted();

  void success(ConfirmationKey pressedKey);
}
