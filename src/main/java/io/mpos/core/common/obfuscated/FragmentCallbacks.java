/*
 * Base callback for a workflow fragment's outcomes, with empty hooks that callers override only
 * where they need them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;

public class FragmentCallbacks {

	public void onApproved() {
	}

	public void onOnlineFailure(MposError mposError) {
	}

	/**
	 * Unless this is overridden, an online-PIN request becomes an UNKNOWN-type error passed to
	 * onFailed, so a subclass that overrides only onFailed still receives it.
	 */
	public void onOnlinePinRequired(DefaultTransaction result) {
		onFailed(new DefaultMposError(ErrorType.UNKNOWN, "Request for online PIN was not handled"));
	}

	public void onTransactionUpdated(DefaultTransaction oldTransaction, DefaultTransaction newTransaction) {

	}

	public void onPending() {

	}

	public void onFailed(MposError mposError) {

	}

	public void onDeclined() {

	}

	public void onCancelled() {

	}

	public void onTimeout() {

	}

	public void onSkipped() {

	}
}
