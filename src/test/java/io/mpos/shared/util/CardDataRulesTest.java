package io.mpos.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.specs.emv.TagTerminalVerificationResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules on card data that the charge rests on: the PIN flags read from the terminal verification
 * results, and the wire names of the card source in both directions.
 */
@RunWith(RobolectricTestRunner.class)
public class CardDataRulesTest {

    @Test
    public void pinFlagsComeFromTheirOwnTvrBits() {
        // byte 3, bit 4: PIN pad present but PIN not entered
        TagTerminalVerificationResults bypassed = TagTerminalVerificationResults.create(new byte[]{0, 0, 0x08, 0, 0});
        assertTrue(TagUtils.isPinBypassed(bypassed));
        // Each flag must read only its own bit. Here 0x08 sets bit 4 of byte 3, so the try-limit
        // flag, which reads 0x20 in that byte, stays clear.
        assertFalse(TagUtils.isPinTryLimitExceeded(bypassed));

        // byte 3, bit 6: PIN try limit exceeded
        TagTerminalVerificationResults limit = TagTerminalVerificationResults.create(new byte[]{0, 0, 0x20, 0, 0});
        assertTrue(TagUtils.isPinTryLimitExceeded(limit));
        assertFalse(TagUtils.isPinBypassed(limit));

        // the same bit in another byte is another flag
        assertFalse(TagUtils.isPinBypassed(TagTerminalVerificationResults.create(new byte[]{0x08, 0x08, 0, 0x08, 0x08})));
    }

    @Test
    public void cardSourceTravelsUnderItsWireName() {
        PaymentDetailsSourceSerializer serializer = PaymentDetailsSourceSerializer.getInstance();
        assertEquals("MAGSTRIPE", serializer.serialize(PaymentDetailsSource.MAGNETIC_STRIPE));
        assertEquals("ICC", serializer.serialize(PaymentDetailsSource.ICC));
        // Reading accepts the short wire name. The next line shows it also accepts the constant's
        // own name, while writing gives only the short form "MAGSTRIPE".
        assertEquals(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK, serializer.deserialize("MAGSTRIPE_AS_FALLBACK"));
        assertEquals(PaymentDetailsSource.MAGNETIC_STRIPE, serializer.deserialize("MAGNETIC_STRIPE"));
        // A name the serializer does not know yields UNKNOWN instead of throwing.
        assertEquals(PaymentDetailsSource.UNKNOWN, serializer.deserialize("SWIPE"));
    }
}
