/*
 * Maps a failing P2PE key import reply to a readable message chosen by its second status byte,
 * then validates the reply. On success message stays null. On failure it is chosen from seven
 * known second bytes, with Unknown error for any other value.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseP2PEImport extends MiuraResponse {

    /**
     * Null whenever the status code is 16.
     */
    private String message;

    private MiuraResponseP2PEImport(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);

        if (rawResponse.getSWCode() != 16) {
            // Only sw2 is compared here; sw1 plays no part in choosing the message.
            if(rawResponse.getSw2() == (byte)0xe0)
                message = "P2PE: HSM file(s) missing";
            else if(rawResponse.getSw2() == (byte)0xe1)
                message = "P2PE: Failed to validate HSM.crt";
            else if(rawResponse.getSw2() == (byte)0xe2)
                message = "P2PE: Failed to load RSA key";
            else if(rawResponse.getSw2() == (byte)0xe3)
                message = "P2PE: Failed to validate transport key (kbpk files)";
            else if(rawResponse.getSw2() == (byte)0xe4)
                message = "P2PE: Failed to install DUKPT key";
            else if(rawResponse.getSw2() == (byte)0xe5)
                message = "P2PE: Failed to install the DUKPT initial key serial number";
            else if(rawResponse.getSw2() == (byte)0xe6)
                message = "P2PE: Internal error, contact Miura Systems - this is very bad";
            else
                message = "Unknown error";
        }

        // validate runs after the message is chosen, on the success and failure paths alike.
        validate();
    }

    public static MiuraResponseP2PEImport wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseP2PEImport(rawResponse);
    }

    public final String getMessage()
    {
        return this.message;
    }
}
