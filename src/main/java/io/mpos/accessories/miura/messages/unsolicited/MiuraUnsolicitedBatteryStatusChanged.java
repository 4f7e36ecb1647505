/*
 * Wraps an unsolicited battery message and copies its values out of the TLV elements. wrap is the
 * only way to build one: the private constructor passes the response to the base class, calls
 * validate(), then reads the status element, which must be present, and the level element, which
 * may be absent. There are no setters, so both values stay fixed once wrap returns.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.BatteryLevelTlv;
import io.mpos.accessories.miura.obfuscated.BatteryStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;

public class MiuraUnsolicitedBatteryStatusChanged extends MiuraResponse {
    private byte batteryLevel = (byte) 0x42;
    /**
     * Stays -1 when the message has no BatteryLevelTlv element, because the MiuraResponseException
     * from that read is swallowed.
     */
    private int batteryState = -1;

    //--------------------------------------------------------------------------
    public static MiuraUnsolicitedBatteryStatusChanged wrap(MiuraResponse response)
            throws MiuraResponseException
    {
        return new MiuraUnsolicitedBatteryStatusChanged(response);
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
        // BatteryLevelTlv is not in this list, which matches the constructor treating that element
        // as optional.
        return new byte[][] {
                ResponseTemplateE1Tlv.TAG,
                BatteryStatusTlv.TAG,
        };
    }

    //--------------------------------------------------------------------------
    // getter
    //--------------------------------------------------------------------------
    final public byte getBatteryLevel()
    {
        return batteryLevel;
    }

    //--------------------------------------------------------------------------
    final public int getBatteryState()
    {
        return batteryState;
    }

    //--------------------------------------------------------------------------
    // private members
    //--------------------------------------------------------------------------

    //--------------------------------------------------------------------------
    private MiuraUnsolicitedBatteryStatusChanged(MiuraResponse response)
            throws MiuraResponseException
    {
        super(response);
        validate();

        // This read has no try block, so a missing or unreadable status element makes wrap throw
        // and no object is returned.
        batteryLevel = BatteryStatusTlv.fromPrimitive(
                getPrimitiveTlv(BatteryStatusTlv.TAG)).getStatus();

        try {
            batteryState = BatteryLevelTlv.fromPrimitive(
                    getPrimitiveTlv(BatteryLevelTlv.TAG)).getLevel();
        }
        catch (MiuraResponseException ignore) {}
    }
}
