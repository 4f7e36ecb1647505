package pl.jaldevan.nexo.retailerapi

/**
 * Environment a terminal is used in.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRTerminalEnvironment(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    ATTENDED("Attended"),
    SEMIATTENDED("SemiAttended"),
    UNATTENDED("Unattended");
}
