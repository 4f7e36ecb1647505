/*
 * Turns a raw reader response into a battery reading. The constructor validates the response, then
 * reads the required status tag into chargeLevel and, when it is present, the level tag into
 * voltage. Callers get an instance through wrap and then read the two getters.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.BatteryLevelTlv;
import io.mpos.accessories.miura.obfuscated.BatteryStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;

public class MiuraResponseBatteryStatus extends MiuraResponse {
    /**
     * The constructor overwrites this whenever construction succeeds, so the initial value never
     * reaches a caller.
     */
    private byte chargeLevel = (byte) 0x42;
    /**
     * Stays -1 when the level tag is absent or fails to parse, so -1 means no voltage was
     * reported.
     */
    private int voltage = -1;

    private MiuraResponseBatteryStatus(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        validate();

        chargeLevel = BatteryStatusTlv.fromPrimitive(getPrimitiveTlv(BatteryStatusTlv.TAG)).getStatus();
        // The level tag is optional, so a MiuraResponseException from its lookup or parse is
        // swallowed and voltage stays -1. A failure on the status tag above still propagates out
        // of wrap.
        try {
            voltage = BatteryLevelTlv.fromPrimitive(getPrimitiveTlv(BatteryLevelTlv.TAG)).getLevel();
        }catch(MiuraResponseException e) {
            //Do nothing, NOP
        }
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.tag, BatteryStatusTlv.TAG};
    }

    public static MiuraResponseBatteryStatus wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseBatteryStatus(rawResponse);
    }

    public final byte getChargeLevel()
    {
        return this.chargeLevel;
    }

    public final int getVoltage()
    {
        return this.voltage;
    }
}
