/*
 * Checks that RetailerPersistentProvider writes nexo retailer and app-to-app messages to XML and
 * reads them back into equal objects. roundTrip writes a message and reads it back as its own
 * runtime class, so each check rests on the message classes' equals. Some cases instead read
 * hand-written XML to check how attribute values are parsed. The helpers build a fresh header,
 * sale data and payment response on each call, so one response can be nested in another and
 * compared by value.
 */
package pl.jaldevan.nexo.retailernetwork.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.jaldevan.app2app.nonretailerapi.ProvisionResponse;
import pl.jaldevan.nexo.app2app.api.ProvisionRequest;
import pl.jaldevan.nexo.retailerapi.*;

/**
 * The nexo messages that the app-to-app client sends and reads, written to XML and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailerPersistentProviderTest {

    /**
     * One provider instance serves every round trip in a test; the test does not show whether it
     * keeps state between calls.
     */
    private final RetailerPersistentProvider provider = new RetailerPersistentProvider();

    @SuppressWarnings("unchecked")
    private <T> T roundTrip(T message) {
        String xml = provider.write(message).toString();
        return (T) provider.read(message.getClass(), new StringReader(xml));
    }

    /**
     * Only category and type vary between messages; every other header field is the same, so any
     * difference after a round trip comes from the body.
     */
    private static RTRMessageHeader header(RTRMessageCategory category, RTRMessageType type) {
        return new RTRMessageHeader(RTRMessageClass.SERVICE, category, type, "17", "at.torvivan.fahrerapp", "POI-1", null, null);
    }

    private static RTRSaleData saleData() {
        // Empty strings are kept alongside real values, so the round trip must keep them as they
        // were written.
        RTRSponsoredMerchant merchant = new RTRSponsoredMerchant("Taxi Huber", "AT", "", "", "Ring 1, 1010 Wien");
        return new RTRSaleData(new RTRSaleTransactionID("17", "1700000000"), null, Collections.singletonList(merchant),
                null, null, null, null, null, null, null, null, null, null);
    }

    private static RTRPaymentResponse paymentResponse() {
        RTRCardData card = new RTRCardData(null, null, null, null, null, null, "VISA", "411111******1111", null, RTREntryMode.CONTACTLESS, null);
        RTRPaymentResult result = new RTRPaymentResult(
                new RTRPaymentInstrumentData(card, null, null, RTRPaymentInstrumentType.CARD),
                new RTRAmountsResp(new BigDecimal("12.50"), "EUR", null, null, null, null),
                null, null, null, null,
                new RTRPaymentAcquirerData("M-1", "POI-1", null, "100001", null),
                null, RTRPaymentType.NORMAL, null, null, null, RTRAuthenticationMethod.ONLINEPIN, null);
        // Built fresh each call, so the instance nested in the status response (397) and the one
        // compared at 403 are separate objects that must be equal by value.
        return new RTRPaymentResponse(new RTRResponse(RTRResultType.SUCCESS, null, null), saleData(),
                new RTRPOIData(new RTRSaleTransactionID("POI000001", "1700000000"), null), result, null);
    }

    @Test
    public void requestsComeBackAsWritten() {
        RTRPaymentRequest payment = new RTRPaymentRequest(saleData(), new RTRPaymentTransaction(
                new RTRAmountsReq("EUR", new BigDecimal("12.50"), null, null, null, null, null, null), null, null, null), null, null);
        // RTRSaleToPOIRequest has one slot per message body; each request fills only the slot
        // matching its header category and leaves the rest null.
        RTRSaleToPOIRequest paymentRequest = new RTRSaleToPOIRequest(header(RTRMessageCategory.PAYMENT, RTRMessageType.REQUEST),
                null, null, payment, null, null, null, null, null, null);
        assertEquals(paymentRequest, roundTrip(paymentRequest));

        RTRReversalRequest reversal = new RTRReversalRequest(new RTROriginalPOITransaction(
                new RTRPOITransactionID("POI000001", "1700000000"), "100001", null, "at.torvivan.fahrerapp", "POI-1", null, null, null),
                RTRReversalReason.MERCHANTCANCEL, "1700000100", new BigDecimal("12.50"), saleData(), new BigDecimal("12.50"),
                null, null, null, "EUR", null);
        RTRSaleToPOIRequest reversalRequest = new RTRSaleToPOIRequest(header(RTRMessageCategory.REVERSAL, RTRMessageType.REQUEST),
                null, null, null, null, null, reversal, null, null, null);
        assertEquals(reversalRequest, roundTrip(reversalRequest));

        RTRSaleToPOIRequest statusRequest = new RTRSaleToPOIRequest(header(RTRMessageCategory.TRANSACTIONSTATUS, RTRMessageType.REQUEST),
                null, null, null, null, null, null, null, null, new RTRTransactionStatusRequest(null));
        assertEquals(statusRequest, roundTrip(statusRequest));
        // The Java constant TRANSACTIONSTATUS must be written as the attribute value
        // TransactionStatus, so enum values are written under their XML spelling.
        assertTrue(provider.write(statusRequest).toString().contains("MessageCategory=\"TransactionStatus\""));

        // A message from the app-to-app API goes through the same provider as the retailer
        // messages.
        ProvisionRequest provision = new ProvisionRequest("driver", "pw", null, 4711L, "S1", null, "LOGIN", null);
        assertEquals(provision, roundTrip(provision));

        RTRSaleItem item = provider.read(RTRSaleItem.class, new StringReader("<SaleItem ItemID=\"1\" ItemAmount=\"12.50\"/>"));
        // BigDecimal.equals compares scale, so the parsed ItemAmount must keep the two decimals of
        // 12.50; reading it as 12.5 would fail.
        assertEquals(new BigDecimal("12.50"), item.getItemAmount());
    }

    @Test
    public void responsesComeBackAsWritten() {
        RTRSaleToPOIResponse payment = new RTRSaleToPOIResponse(header(RTRMessageCategory.PAYMENT, RTRMessageType.RESPONSE),
                null, paymentResponse(), null, null, null, null, null, null);
        assertEquals(payment, roundTrip(payment));

        // A failure response carries an error condition and free text, and both must survive the
        // round trip.
        RTRReversalResponse reversal = new RTRReversalResponse(new RTRResponse(RTRResultType.FAILURE, RTRErrorConditionType.NOTALLOWED, "twice"),
                saleData(), null, new BigDecimal("12.50"));
        RTRSaleToPOIResponse reversalResponse = new RTRSaleToPOIResponse(header(RTRMessageCategory.REVERSAL, RTRMessageType.RESPONSE),
                null, null, null, reversal, null, null, null, null);
        assertEquals(reversalResponse, roundTrip(reversalResponse));

        RTRTransactionStatusResponse status = new RTRTransactionStatusResponse(new RTRResponse(RTRResultType.SUCCESS, null, null), null,
                new RTRRepeatedMessageResponse(header(RTRMessageCategory.PAYMENT, RTRMessageType.RESPONSE),
                        new RTRRepeatedResponseMessageBody(paymentResponse(), null, null)));
        RTRSaleToPOIResponse statusResponse = roundTrip(new RTRSaleToPOIResponse(header(RTRMessageCategory.TRANSACTIONSTATUS, RTRMessageType.RESPONSE),
                null, null, null, null, null, null, null, status));
        // Instead of comparing whole objects, the test goes down to the repeated message inside
        // the status response. It checks its header category and its nested payment response.
        RTRRepeatedMessageResponse repeated = statusResponse.getTransactionStatusResponse().getRepeatedMessageResponse();
        assertEquals(RTRMessageCategory.PAYMENT, repeated.getMessageHeader().getMessageCategory());
        assertEquals(paymentResponse(), repeated.getRepeatedResponseMessageBody().getPaymentResponse());

        Map<String, String> data = new HashMap<>();
        data.put("deviceSerialNumber", "SN-1");
        ProvisionResponse provision = new ProvisionResponse(true, "T-1", data);
        // The map holds one entry; the round trip must rebuild it with the same key and value.
        assertEquals(provision, roundTrip(provision));
    }

    @Test
    public void cardDetailsComeBackAsWritten() {
        // Adds the list field that paymentResponse leaves null, so list handling in card data is
        // covered.
        RTRCardData card = new RTRCardData("protected", null, Arrays.asList("1", "2"), null, null, null,
                "VISA", "411111******1111", null, RTREntryMode.CONTACTLESS, null);
        assertEquals(card, roundTrip(card));

        RTRCustomerOrder order = provider.read(RTRCustomerOrder.class, new StringReader("<CustomerOrder CustomerOrderID=\"7\" CurrentAmount=\"12.50\"/>"));
        // As at 381, the attribute must parse into a BigDecimal that keeps the written scale.
        assertEquals(new BigDecimal("12.50"), order.getCurrentAmount());

        RTRCheckData check = new RTRCheckData(null, null, Collections.singletonList("42"), null, null, RTRCheckTypeCode.COMPANY, "AT");
        assertEquals(check, roundTrip(check));
    }
}
