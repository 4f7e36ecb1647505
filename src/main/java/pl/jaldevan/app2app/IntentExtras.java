/*
 * Extra keys shared by Client's outgoing request intents and the response intents it reads.
 */
package pl.jaldevan.app2app;

class IntentExtras {
    public static String ERROR = "ERROR";
    public static String PAYLOAD = "PAYLOAD";
    public static String PROVISION_PAYLOAD = "PROVISION_PAYLOAD";
    public static String CLIENT_PACKAGE = "CLIENT_PACKAGE";
    public static String SHA256 = "SHA256";
}
