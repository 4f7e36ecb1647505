/*
 * Holds integer codes for error and busy conditions, covering encryption, decryption,
 * provisioning, reversal, parsing, hash checks and concurrent requests.
 */
package pl.jaldevan.app2app;

public class MessageTypes {
    public static int ENCRYPTION_ERROR = 0x20;
    public static int PROVISION_FAILED = 0x22;
    public static int REVERSAL_ERROR = 0x4E;
    public static int DECRYPTION_ERROR = 0x43;
    public static int AUTHORIZATION_TRIPLE_NOT_FOUND = 0x55;
    public static int SHA_NOT_MATCHED = 0x35;
    public static int RETAILER_PARSE_ERROR = 0x5E;
    public static int MISSING_SHA256 = 0x26;
    public static int ALREADY_PROCESSING_OTHER_REQUEST = 0x31;



}
