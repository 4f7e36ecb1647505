package pl.jaldevan.nexo.retailerapi

/**
 * Method the customer or card was verified with.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRAuthenticationMethod(val value: String) {
    /**
     * Only value travels on the wire. Constant names may change, but a value must stay exactly as
     * written, e.g. "OfflinePIN".
     */
    BYPASS("Bypass"),
    MANUALVERIFICATION("ManualVerification"),
    MERCHANTAUTHENTICATION("MerchantAuthentication"),
    OFFLINEPIN("OfflinePIN"),
    ONLINEPIN("OnlinePIN"),
    PAPERSIGNATURE("PaperSignature"),
    SECUREDCHANNEL("SecuredChannel"),
    SECURECERTIFICATE("SecureCertificate"),
    SECURENOCERTIFICATE("SecureNoCertificate"),
    SIGNATURECAPTURE("SignatureCapture"),
    UNKNOWNMETHOD("UnknownMethod");
}
