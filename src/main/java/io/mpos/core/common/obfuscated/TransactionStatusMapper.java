/*
 * Maps a TransactionStatus to the matching pair of process state and state details, so a status
 * can be shown as process details. Most statuses map to the same-named pair.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.util.Pair;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionStatus;

public class TransactionStatusMapper {
	public static Pair<TransactionProcessDetailsState, TransactionProcessDetailsStateDetails> toStateAndDetails(TransactionStatus status) {
		TransactionProcessDetailsState state = TransactionProcessDetailsState.CREATED;
		TransactionProcessDetailsStateDetails stateDetails = TransactionProcessDetailsStateDetails.INITIALIZED;
		// A null status gives the default pair CREATED and INITIALIZED. Any status without a case
		// below also falls through to that default.
		if (status == null) {
			return new Pair<>(state, stateDetails);
		}
		switch (status) {
			case APPROVED:
				state = TransactionProcessDetailsState.APPROVED;
				stateDetails = TransactionProcessDetailsStateDetails.APPROVED;
				break;
			case ERROR:
				state = TransactionProcessDetailsState.FAILED;
				stateDetails = TransactionProcessDetailsStateDetails.FAILED;
				break;
			case ABORTED:
				state = TransactionProcessDetailsState.ABORTED;
				stateDetails = TransactionProcessDetailsStateDetails.ABORTED;
				break;
			case DECLINED:
				state = TransactionProcessDetailsState.DECLINED;
				stateDetails = TransactionProcessDetailsStateDetails.DECLINED;
				break;
			case INCONCLUSIVE:
				state = TransactionProcessDetailsState.INCONCLUSIVE;
				stateDetails = TransactionProcessDetailsStateDetails.INCONCLUSIVE;
				break;
			case PENDING:
				// A pending status is reported as PROCESSING for both parts.
				state = TransactionProcessDetailsState.PROCESSING;
				stateDetails = TransactionProcessDetailsStateDetails.PROCESSING;
				break;
			case INITIALIZED:
				// Unlike the null default, INITIALIZED gives the state INITIALIZING_TRANSACTION
				// but keeps INITIALIZED as the details.
				state = TransactionProcessDetailsState.INITIALIZING_TRANSACTION;
				stateDetails = TransactionProcessDetailsStateDetails.INITIALIZED;
				break;
			case ACCEPTED:
				state = TransactionProcessDetailsState.ACCEPTED;
				stateDetails = TransactionProcessDetailsStateDetails.ACCEPTED;
				break;
		}
		return new Pair<>(state, stateDetails);
	}
}
