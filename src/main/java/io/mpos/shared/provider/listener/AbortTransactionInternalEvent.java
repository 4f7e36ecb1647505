/*
 * Carries the outcome of a transaction abort and replays it on an AbortTransactionListener: a
 * stored error means failure, and no error means success.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AbortTransactionListener;

public class AbortTransactionInternalEvent extends ListenerDispatcher<AbortTransactionListener> {

  private MposError mposError;

  /**
   * Leaves mposError null, so dispatch reports a successful abort; passing null to the other
   * constructor has the same effect.
   */
  public AbortTransactionInternalEvent() {
  }

  public AbortTransactionInternalEvent(MposError mposError) {
    this.mposError = mposError;
  }

  @Override
  public void dispatch(AbortTransactionListener listener) {
    if (mposError != null) {
      listener.onTransactionAbortFailure(mposError);
    } else {
      listener.onTransactionAbortSuccess();
    }
  }
}
