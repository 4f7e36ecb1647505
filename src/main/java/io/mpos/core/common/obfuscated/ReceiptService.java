/*
 * Sends a transaction's receipt to an e-mail address. The constructor builds an endpoint from the
 * transaction reference, the request locale and the encoded receipt options, and prepares a
 * payload holding the recipient address. sendReceipt then posts that payload as JSON.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSendReceiptServicePayloadDTO;

public class ReceiptService extends PayworksBaseService {
    String transactionReference;
    String recipientEmail;
    BackendSendReceiptServicePayloadDTO payload;

    public ReceiptService(final DeviceInformation deviceInformation,
                          final ProviderModeUrls session,
                          final ProviderOptions options,
                          final ServiceWrapper httpExecutor,
                          final String transactionReference,
                          final String recipientEmail,
                          final ReceiptParameters requestOptions) {
        super(deviceInformation, session, options, httpExecutor);
        // This must be assigned before buildEndPoint runs, because the endpoint embeds
        // transactionReference; reversing the order would put null in the path.
        this.transactionReference = transactionReference;
        this.recipientEmail = recipientEmail;
        this.endPoint = buildEndPoint(requestOptions);
        this.payload = new BackendSendReceiptServicePayloadDTO(recipientEmail);
    }

    private String buildEndPoint(final ReceiptParameters requestOptions) {
        // The language segment uses the request locale directly, while the options in the query go
        // through the fallback handling in ReceiptQueryBuilder.
        String language = LocalizationServer.getInApiFormat(requestOptions.getLocale());
        String receiptOptions = new ReceiptQueryBuilder(getObjectMapper()).buildReceiptOptions(requestOptions);
        // For example, reference T1 and language L give transactions/T1/receipts/L?<encoded
        // options>; if option encoding fails, the text after ? is empty.
        return "transactions/" + transactionReference + "/receipts/" + language + "?" + receiptOptions;
    }

    /**
     * Send the receipt of the specified Transaction via e-mail.
     *
     * @param httpServiceListener callback handling any errors that occur during the
     *                            processing of this request and providing the resulting {@link BackendDataStatusResponseDTO}.
     */
    public void sendReceipt(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), payload, BackendDataStatusResponseDTO.class);
    }
}
