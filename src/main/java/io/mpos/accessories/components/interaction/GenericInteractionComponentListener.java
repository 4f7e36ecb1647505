/*
 * Receives the outcome of an interaction that returns no data: success, or an error.
 */
package io.mpos.accessories.components.interaction;

import io.mpos.errors.MposError;

public interface GenericInteractionComponentListener {

  void success();

  void failure(MposError error);
}
