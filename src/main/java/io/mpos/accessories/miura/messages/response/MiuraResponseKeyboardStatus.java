package io.mpos.accessories.miura.messages.response;

/**
 * Solicited reply to a keyboard status request; key presses themselves arrive unsolicited.
 */
public class MiuraResponseKeyboardStatus extends MiuraResponse {

    private MiuraResponseKeyboardStatus(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        // Validated at construction. Key presses do not come in this reply; they arrive as
        // separate unsolicited messages.
        validate();
    }

    public static MiuraResponseKeyboardStatus wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseKeyboardStatus(rawResponse);
    }
}
