/*
 * Holds which amount the customer picked at a DCC prompt, the original or the converted one, fixed
 * at construction.
 */
package io.mpos.shared.transactions.actionresponse;

import io.mpos.transactions.actionresponse.TransactionActionResponse;

public class TransactionActionDccSelectionResponse extends TransactionActionResponse {

	private final Selected selected;

	public TransactionActionDccSelectionResponse(Selected selected) {
		this.selected = selected;
	}

	public Selected getSelected() {
		return selected;
	}

	@Override
	public String toString() {
		return "TransactionActionDccSelectionResponse{" +
				"selected=" + selected +
				'}';
	}

	public enum Selected {
		ORIGINAL,
		CONVERTED
	}
}
