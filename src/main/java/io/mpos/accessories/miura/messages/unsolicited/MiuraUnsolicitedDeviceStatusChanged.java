/*
 * Wraps an unsolicited device-status message and copies its fields out of the TLV elements in the
 * private constructor that wrap calls. The status code element is required: its first byte becomes
 * the device state, and if it is missing, wrap throws. The serial text, power status and operating
 * mode are each read in their own try block. An absent element leaves that field at its default,
 * and the other reads still run.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.MiuraStatusCode;
import io.mpos.accessories.miura.obfuscated.MiuraStatusText;
import io.mpos.accessories.miura.obfuscated.PinDigitStatusTlv;
import io.mpos.accessories.miura.obfuscated.PinEntryStatusTlv;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDeviceStatusChanged;

public class MiuraUnsolicitedDeviceStatusChanged extends MiuraResponse {
    /**
     * -1 is what getPowerStatus and getDeviceMode return when their elements are absent;
     * deviceState is always overwritten, because its read has no try block.
     */
    private byte deviceState = -1;
    private byte powerStatus = -1;
    private byte operatingMode = -1;
    private String deviceSerial;

    //--------------------------------------------------------------------------
    public static MiuraUnsolicitedDeviceStatusChanged wrap(MiuraResponse response)
            throws MiuraResponseException
    {
        return new MiuraUnsolicitedDeviceStatusChanged(response);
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
        // Unlike the other unsolicited messages here, the first expected tag is the device-status
        // template rather than ResponseTemplateE1Tlv.
        return new byte[][] {
                TagMpiVipaTemplateDeviceStatusChanged.TAG_BYTES,
                MiuraStatusCode.TAG
        };
    }

    //--------------------------------------------------------------------------
    // getter
    //--------------------------------------------------------------------------
    final public String getDeviceSerial()
    {
        return deviceSerial;
    }

    //--------------------------------------------------------------------------
    final public byte getDeviceMode()
    {
        return operatingMode;
    }

    //--------------------------------------------------------------------------
    final public byte getPowerStatus()
    {
        return powerStatus;
    }

    //--------------------------------------------------------------------------
    final public byte getDeviceStatus()
    {
        return deviceState;
    }

    //--------------------------------------------------------------------------
    // private members
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    private MiuraUnsolicitedDeviceStatusChanged(MiuraResponse response)
            throws MiuraResponseException {
        super(response);
        validate();

        // Only byte 0 of each value is kept and any further bytes are dropped; an empty value
        // throws ArrayIndexOutOfBoundsException.
        deviceState = MiuraStatusCode.wrap(
                getPrimitiveTlv(MiuraStatusCode.TAG)).getValue()[0];

        try {
            deviceSerial = MiuraStatusText.wrap(
                    getPrimitiveTlv(MiuraStatusText.TAG)).getValueAsString();
        }
        catch (MiuraResponseException ignore) {}

        try {
            // powerStatus is the first byte of the PinEntryStatusTlv element, and below,
            // operatingMode is the first byte of PinDigitStatusTlv.
            powerStatus = PinEntryStatusTlv.parse(
                    getPrimitiveTlv(PinEntryStatusTlv.TAG)).getValue()[0];
        }
        catch (MiuraResponseException ignore) {}

        try {
            operatingMode = PinDigitStatusTlv.parse(
                    getPrimitiveTlv(PinDigitStatusTlv.TAG)).getValue()[0];
        }
        catch (MiuraResponseException ignore) {}
    }
}
