/*
 * Checked error raised when a response fails validation or a required lookup; it keeps that
 * response so toString prints the message followed by the response's own description.
 */
package io.mpos.accessories.miura.messages.response;

public final class MiuraResponseException extends Exception {

    private final MiuraResponse response;

    public MiuraResponseException(MiuraResponse response, String message) {
        this(response, message, null);
    }

    private MiuraResponseException(MiuraResponse response, String message, Throwable cause) {
        super(message, cause);
        this.response = response;
    }

    @Override
    public final String toString() {
        return this.getLocalizedMessage() + " - response object: " + this.response.toString();
    }
}
