package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;

/**
 * Fetches one transaction, with merchant and customer receipt fields chosen through the receipt
 * query string.
 */
public final class TransactionByIdService extends PayworksBaseService {

    /**
     * The first placeholder is the transaction identifier and the second is the receipt query, for
     * example "transactions/abc?fields[]=merchantReceipt...".
     */
    private String endPointFormat = "transactions/%s?%s";
    private ReceiptParameters requestOptions;

    public TransactionByIdService(final DeviceInformation deviceInformation,
                                  final ProviderModeUrls session,
                                  final ProviderOptions options,
                                  final ServiceWrapper httpExecutor,
                                  final ReceiptParameters requestOptions) {
        super(deviceInformation, session, options, httpExecutor);
        this.requestOptions = requestOptions;
    }

    /**
     * Sets the identifier before the request so the base class can send it as the X-Transaction-Id
     * header.
     */
    private void prepareRequest(final String transactionIdentifier,
                                final String endPoint,
                                final HttpServiceListener httpServiceListener) {
        this.transactionIdentifier = transactionIdentifier;
        setEndPoint(endPoint);
        this.httpServiceListener = httpServiceListener;
    }

    /**
     * Returns information about a Transaction.
     *
     * @param transactionIdentifier reference to the previously created Transaction.
     * @param httpServiceListener   callback handling any errors that occur during the
     *                              processing of this request and providing the resulting {@link BackendTransactionInBodyServicesResponseDTO}.
     */
    public void getTransaction(final String transactionIdentifier,
                               final HttpServiceListener httpServiceListener) {
        final ReceiptQueryBuilder queryFilterBuilder = new ReceiptQueryBuilder(getObjectMapper());
        // The identifier is put into the path as given, without URL encoding.
        final String endpoint = String.format(this.endPointFormat, transactionIdentifier, queryFilterBuilder.buildQueryString(requestOptions));
        prepareRequest(transactionIdentifier, endpoint, httpServiceListener);
        getJson(createServiceUrl(), BackendTransactionInBodyServicesResponseDTO.class);
    }

    /**
     * Returns information about a Transaction.
     *
     * @param transactionIdentifier reference to the previously created Transaction.
     * @param httpServiceListener   callback handling any errors that occur during the
     *                              processing of this request and providing the resulting {@link BackendTransactionInBodyServicesResponseDTO}.
     */
    public void getTransactionWithAccessory(final String transactionIdentifier,
                                            final String connectedAccessorySerialNumber,
                                            final HttpServiceListener httpServiceListener) {
        final ReceiptQueryBuilder queryFilterBuilder = new ReceiptQueryBuilder(getObjectMapper());
        final String endpoint = String.format(this.endPointFormat, transactionIdentifier, queryFilterBuilder.buildQueryString(requestOptions));
        // Calls prepareRequest first and then sets the serial number, so the
        // X-Accessory-Serial-Number header is included. This instance keeps the serial number for
        // any later call it makes.
        prepareRequest(transactionIdentifier, endpoint, httpServiceListener);
        this.connectedAccessorySerialNumber = connectedAccessorySerialNumber;
        getJson(createServiceUrl(), BackendTransactionInBodyServicesResponseDTO.class);
    }
}
