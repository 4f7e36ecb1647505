/*
 * Executes a payment on an existing transaction session, with or without account parameters. Both
 * public methods build the same session payment path with the receipt query string, convert the
 * transaction into a BackendExecuteTransactionPayloadDTO, and hand off to sendExecutePayment,
 * which stores the listener, sets the endpoint and posts. The query builder is created once at
 * construction and reused for every call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.account.AccountParameters;

public class PaymentService extends PayworksBaseService {

    private DTOConversionHelper conversionHelper;
    /**
     * Created once in the constructor from the base object mapper and reused, unlike the services
     * that build a builder per request.
     */
    private ReceiptQueryBuilder queryBuilder;
    private ReceiptParameters queryParameters;

    public PaymentService(DeviceInformation deviceInformation, ProviderModeUrls urls, ProviderOptions providerOptions,
                          final ServiceWrapper wrapper, DTOConversionHelper conversionHelper, final ReceiptParameters queryParameters) {
        super(deviceInformation, urls, providerOptions, wrapper);
        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
        this.queryBuilder = new ReceiptQueryBuilder(getObjectMapper());
    }

    /**
     * The listener is stored and the endpoint set before createServiceUrl() and postJson run, so
     * the URL is built from this endpoint.
     */
    private void sendExecutePayment(final HttpServiceListener httpServiceListener, final String endPoint, final BackendExecuteTransactionPayloadDTO requestPayload) {
        this.httpServiceListener = httpServiceListener;
        setEndPoint(endPoint);
        postJson(createServiceUrl(), requestPayload, BackendTransactionServicesResponseDTO.class);
    }

    public void executePayment(Transaction transaction, final HttpServiceListener listener) {
        final String endPoint = String.format("transactionSessions/%s/payment?%s", transaction.getSessionIdentifier(), queryBuilder.buildQueryString(queryParameters));
        // Passing null account parameters is the only difference from executePaymentWithAccount;
        // the transaction must be a DefaultTransaction or the cast throws.
        final BackendExecuteTransactionPayloadDTO requestPayload = conversionHelper.createExecuteTransactionDTO((DefaultTransaction) transaction, null);

        sendExecutePayment(listener, endPoint, requestPayload);
    }

    public void executePaymentWithAccount(Transaction transaction, AccountParameters accountParameters, final HttpServiceListener listener) {
        final String endPoint = String.format("transactionSessions/%s/payment?%s", transaction.getSessionIdentifier(), queryBuilder.buildQueryString(queryParameters));
        final BackendExecuteTransactionPayloadDTO requestPayload = conversionHelper.createExecuteTransactionDTO((DefaultTransaction) transaction, accountParameters);

        sendExecutePayment(listener, endPoint, requestPayload);
    }
}
