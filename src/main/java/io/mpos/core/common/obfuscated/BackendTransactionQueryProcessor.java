/*
 * Answers transaction-history queries through backend HTTP services, on top of the Provider-bound
 * TransactionHistoryOperations base. Each method gets its service from the ServiceFactory and
 * starts the request with an anonymous HttpServiceListener. On success, it converts the DTO with
 * DTOConversionHelper before calling the caller's listener. Failures forward the MposError
 * together with the original request arguments, so the caller can tell which query failed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionListResponseDTO;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Provides access to the transaction history (retrieving a list of transactions, retrieving transaction details,
 * and retrieving a specific transaction for an accessory).
 *
 */
public class BackendTransactionQueryProcessor extends TransactionHistoryOperations {

	private ServiceFactory backendServices;
	private DTOConversionHelper conversionHelper;


	/**
	 * Instantiates a new transaction query processor.
	 *
	 * @param provider the provider
	 */
	public BackendTransactionQueryProcessor(Provider provider, ServiceFactory backendServices, DTOConversionHelper conversionHelper) {
		super(provider);

		this.backendServices = backendServices;
		this.conversionHelper = conversionHelper;
	}

	/**
	 * Filter, aggregation flag, offset and limit are fixed into the list service when it is
	 * created, and all four are echoed back to the listener on both outcomes.
	 */
	@Override
	public void fetchTransactions(final FilterParameters filterParameters,
			final boolean aggregatedFilterParameters, final int offset, final int limit,
			final TransactionQueryListener listener) {
		backendServices
				.getTransactionListService(
						filterParameters,
						aggregatedFilterParameters,
						offset,
						limit)
				.getTransactionList(new HttpServiceListener() {

			@Override
			public void onHTTPServiceSuccess(
					AbstractHttpService service, Object result) {
				a((BackendTransactionListResponseDTO) result);
			}

			@Override
			public void onHTTPServiceFailure(AbstractHttpService service,
					MposError error) {
				listener.failure(filterParameters, aggregatedFilterParameters, offset, limit, error);
			}

			public void a(BackendTransactionListResponseDTO result)
			{
				// List data and embedded part are converted together into the list of
				// transactions.
				List<Transaction> transactions = conversionHelper.createTransactionListFromBackendTransactionListDTO(result.getData(), result.getEmbedded());
				listener.success(
						filterParameters,
						aggregatedFilterParameters,
						offset,
						limit,
						transactions);
			}
		});
	}

	/**
	 * The listener receives only the identifier on success; the response object itself is not
	 * read.
	 */
	@Override
	public void fetchTransactionDetails(String transactionIdentifier,
			String accessoryName, final StringResultListener listener) {
		ReceiptService receiptService = backendServices.getReceiptService(transactionIdentifier,
				accessoryName);
		receiptService.sendReceipt(new HttpServiceListener(){

			@Override
			public void onHTTPServiceFailure(AbstractHttpService service,
					MposError error) {
				listener.failure(transactionIdentifier, error);
			}

			@Override
			public void onHTTPServiceSuccess(AbstractHttpService service,
					Object result) {
				a();
			}

			public void a()
			{
				listener.success(transactionIdentifier);
			}
		});
	}

	/**
	 * Transaction and capabilities both come from the same response, with capabilities taken from
	 * its embedded part.
	 */
	@Override
	public void fetchTransactionForAccessory(String transactionIdentifier,
			String accessoryName, final AccessoryTransactionListener listener) {
		TransactionByIdService transactionDetailsService = backendServices.getTransactionDetailsService();
		transactionDetailsService.getTransactionWithAccessory(transactionIdentifier,
				accessoryName,
				new HttpServiceListener() {

					@Override
					public void onHTTPServiceSuccess(
							AbstractHttpService service, Object result) {
						a((BackendTransactionInBodyServicesResponseDTO)result);
					}

					@Override
					public void onHTTPServiceFailure(AbstractHttpService service,
							MposError error) {
						listener.failure(transactionIdentifier, error);
					}

					public void a(BackendTransactionInBodyServicesResponseDTO result) {
						Transaction transaction = conversionHelper.createTransactionFromBackendTransactionDTO(
								result.getData(), result.getEmbedded());
						AdditionalAccessoryCapabilities additionalCapabilities = conversionHelper.createAdditionalAccessoryCapabilitiesFromResponseEmbeddedDTO(result.getEmbedded());
						listener.success(transactionIdentifier, transaction, additionalCapabilities);

					}
		});
	}
}
