/*
 * Turns an unsolicited card-status message into three flags and a set of optional card fields, all
 * filled by the private constructor that wrap calls. The card-status element is required, and the
 * first two bytes of its value give the flags. Every other element is read in its own try block,
 * so an absent element leaves only its own field null and the later reads still run. Callers read
 * the result through getters, and there are no setters, so the object does not change after wrap
 * returns.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.MaskedTrack2Tlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.obfuscated.SredDataTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialTlv;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;
import io.mpos.specs.mpivipa.TagMpiVipaTrack1;
import io.mpos.specs.mpivipa.TagMpiVipaTrack2;
import io.mpos.specs.mpivipa.TagMpiVipaTrack3;

public class MiuraUnsolicitedCardStatusChanged extends MiuraResponse {
    private boolean cardInserted;
    private boolean cardSwiped;
    private boolean cardDetected;
    private byte[] cardData;
    private String cardholderName;
    private String expiryDate;
    private String cardNumber;
    private String track1;
    private String track2;
    private String track3;

    //--------------------------------------------------------------------------
    public static MiuraUnsolicitedCardStatusChanged wrap(MiuraResponse response)
            throws MiuraResponseException
    {
        return new MiuraUnsolicitedCardStatusChanged(response);
    }

    //--------------------------------------------------------------------------
    @Override
    final protected boolean expectsUnsolicited()
    {
        return true;
    }

    //--------------------------------------------------------------------------
    @Override
    final protected byte[][] getExpectedTags()
    {
        return new byte[][] {
                ResponseTemplateE1Tlv.TAG,
                TagMpiVipaCardStatus.TAG_BYTES
        };
    }

    //--------------------------------------------------------------------------
    // getter
    //--------------------------------------------------------------------------
    final public boolean getCardInserted()
    {
        return cardInserted;
    }

    //--------------------------------------------------------------------------
    final public boolean getCardSwiped()
    {
        return cardSwiped;
    }

    //--------------------------------------------------------------------------
    final public boolean getCardDetected()
    {
        return cardDetected;
    }

    //--------------------------------------------------------------------------
    final public byte[] getCardData()
    {
        return cardData;
    }

    //--------------------------------------------------------------------------
    final public String getCardholderName()
    {
        return cardholderName;
    }

    //--------------------------------------------------------------------------
    final public String getExpiryDate()
    {
        return expiryDate;
    }

    //--------------------------------------------------------------------------
    final public String getCardNumber()
    {
        return cardNumber;
    }

    final public String getTrack3()
    {
        return track3;
    }

    final public String getTrack1() {
        return track1;
    }

    final public String getTrack2() {
        return track2;
    }

    //--------------------------------------------------------------------------
    // private members
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    private MiuraUnsolicitedCardStatusChanged(MiuraResponse response)
            throws MiuraResponseException {
        super(response);
        validate();

        TagMpiVipaCardStatus cardStatusTlv =
                TagMpiVipaCardStatus.wrap(getPrimitiveTlv(TagMpiVipaCardStatus.TAG_BYTES));

        // The status value must hold at least two bytes, since byte 0 is read here and byte 1
        // below; a shorter value throws ArrayIndexOutOfBoundsException rather than
        // MiuraResponseException.
        byte cardStatus = cardStatusTlv.getValue()[0];

        // Each bit is tested on its own, so both flags can be set together: a status byte of 0x03
        // makes cardInserted and cardSwiped true, while 0x02 sets only cardSwiped.
        cardInserted = ((cardStatus&0x01) == 1);
        cardSwiped = ((cardStatus&0x02) == 2);

        // Only the lowest bit of the second byte counts, so 0x01 and 0xFF both mean detected and
        // 0x02 does not.
        cardDetected = ((cardStatusTlv.getValue()[1]&0x01) == 1);

        // cardData and cardNumber come from the same MaskedTrack2Tlv element: cardData keeps its
        // raw bytes, and cardNumber gets its value parsed as text.
        try {
            cardData =
                getPrimitiveTlv(MaskedTrack2Tlv.TAG).getValue();
        }
        catch (MiuraResponseException ignore) {}

        try {
            cardNumber = MaskedTrack2Tlv.parse(
                    getPrimitiveTlv(MaskedTrack2Tlv.TAG)).getValueAsString();
        }
        catch (MiuraResponseException ignore) {}

        // cardholderName takes the text of the SredDataTlv element, and expiryDate below takes
        // that of SredKeySerialTlv; either stays null when its element is absent.
        try {
            cardholderName = SredDataTlv.parse(
                    getPrimitiveTlv(SredDataTlv.TAG)).getValueAsString();
        }
        catch (MiuraResponseException ignore) {}

        try {
            expiryDate = SredKeySerialTlv.parse(
                    getPrimitiveTlv(SredKeySerialTlv.TAG)).getValueAsString();
        }
        catch (MiuraResponseException ignore) {}

        // The three track strings come from the mpivipa spec tag wrappers rather than the Miura
        // TLV classes, and each stays null when its tag is missing.
        try {
            track1 = TagMpiVipaTrack1.wrap(
                    getPrimitiveTlv(TagMpiVipaTrack1.TAG_BYTES)).getValueAsString();
        }
        catch (MiuraResponseException ignore) {}

        try {
            track2 = TagMpiVipaTrack2.wrap(
                    getPrimitiveTlv(TagMpiVipaTrack2.TAG_BYTES)).getValueAsString();
        }
        catch (MiuraResponseException ignore) {}

        try {
            track3 = TagMpiVipaTrack3.wrap(
                    getPrimitiveTlv(TagMpiVipaTrack3.TAG_BYTES)).getValueAsString();
        }
        catch (MiuraResponseException ignore) {}
    }
}
