/*
 * Maps gift card data in both directions. createGiftCardData reads a transaction's payment details
 * into an outgoing DTO: the serialized source mode, the scheme, and masked card data plus a
 * security code for magstripe or manual entry. createGiftCardDetails turns a backend gift card
 * response into GiftCardDetails. It copies the balances and expiry date and decodes the currency
 * through CurrencySerializer. The two methods share no state.
 */
package io.mpos.shared.processors.payworks.services.response.dto.mappers;

import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsManualInputWrapper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGiftCardDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGiftCardDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.CurrencySerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.transactions.DefaultGiftCardDetails;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.GiftCardDetails;

public class GiftCardMapper {

    public BackendGiftCardDataDTO createGiftCardData(DefaultTransaction transaction) {
        BackendGiftCardDataDTO backendGiftCardDataDTO = new BackendGiftCardDataDTO();
        // As in the encrypted data mapper, payment details must be DefaultPaymentDetails or the
        // cast throws.
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        // Mode and scheme are set for every source. For any source other than magstripe or manual
        // entry, such as ICC, they are the only card fields filled.
        backendGiftCardDataDTO.setMode(PaymentDetailsSourceSerializer.getInstance().serialize(paymentDetails.getSource()));
        backendGiftCardDataDTO.setScheme(paymentDetails.getScheme());
        if (paymentDetails.sourceHasMagstripeData()) {
            PaymentDetailsMagstripeWrapper details = new PaymentDetailsMagstripeWrapper(paymentDetails);
            if (details.getMagstripeInformation() != null) {
                backendGiftCardDataDTO.setMaskedAccountNumber(details.getMagstripeInformation().getMaskedAccountNumber());
                backendGiftCardDataDTO.setMaskedTrack2(details.getMagstripeInformation().getMaskedTrack2());
            }
            // The security code is copied even when magstripe information is null. The masked
            // values, in that case, stay unset.
            backendGiftCardDataDTO.setSecurityCode(details.getSecurityCode());
        } else if (paymentDetails.sourceHasManualData()) {
            PaymentDetailsManualInputWrapper details = new PaymentDetailsManualInputWrapper(paymentDetails);
            if (details.getCardData() != null) {
                // Manual entry has no track 2, so only the masked PAN is set on this path.
                backendGiftCardDataDTO.setMaskedAccountNumber(details.getCardData().getMaskedPan());
            }
            backendGiftCardDataDTO.setSecurityCode(details.getSecurityCode());
        }

        return backendGiftCardDataDTO;
    }

    /**
     * The response DTO is read without a null check, so a null argument throws
     * NullPointerException.
     */
    public GiftCardDetails createGiftCardDetails(BackendGiftCardDetailsDTO data) {
        DefaultGiftCardDetails giftCardDetails = new DefaultGiftCardDetails();
        giftCardDetails.setCurrentBalance(data.getCurrentBalance());
        giftCardDetails.setPreviousBalance(data.getPreviousBalance());
        // The backend gives the currency in serialized form, and the singleton CurrencySerializer
        // converts it back. The balances and expiry date are passed through unchanged.
        giftCardDetails.setCurrency(CurrencySerializer.getInstance().deserialize(data.getCurrency()));
        giftCardDetails.setExpiryDate(data.getExpiryDate());

        return giftCardDetails;
    }
}
