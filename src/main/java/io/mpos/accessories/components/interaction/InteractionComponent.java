package io.mpos.accessories.components.interaction;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;

/**
 * Returns misc. interaction points with the user.
 *
 */

public interface InteractionComponent extends AccessoryComponent {

  /**
   * Each string in texts is passed to the accessory as is; the listener reports success or
   * failure.
   */
  void displayText(String[] texts, GenericInteractionComponentListener listener);

  /**
   * Shows the accessory's idle screen and reports the result to the listener.
   */
  void displayIdleScreen(GenericInteractionComponentListener listener);

  /**
   * Asks the user to confirm the presented transaction data.
   *
   * @param parameters the parameters for the confirmation interaction.
   * @param listener the listener returning the result.
   */

  void askForConfirmation(AskForConfirmationInteractionParameters parameters,
      AskForConfirmationListener listener);

  /**
   * The listener's result may be success, aborted with a reason, or skip when the parameters allow
   * it.
   */
  void askForNumber(AskForNumberInteractionParameters parameters,
      AskForNumberListener listener);

  /**
   * Which fields are prompted for, and in what order, comes from the prompt array in the
   * parameters.
   */
  void askForCardDataWithParameters(AskForCardDataParameters parameters,
      AskForCardDataListener listener);
}
