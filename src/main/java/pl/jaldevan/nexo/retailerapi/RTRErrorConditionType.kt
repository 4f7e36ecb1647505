package pl.jaldevan.nexo.retailerapi

/**
 * Condition that made a service fail, sent beside a Failure result.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRErrorConditionType(val value: String) {
    /**
     * A constant name is the upper-cased value, but matching goes by value only. Changing a
     * string, e.g. "WrongPIN", breaks messages read from the other side.
     */
    ABORTED("Aborted"),
    BUSY("Busy"),
    CANCEL("Cancel"),
    DEVICEOUT("DeviceOut"),
    INSERTEDCARD("InsertedCard"),
    INPROGRESS("InProgress"),
    LOGGEDOUT("LoggedOut"),
    MESSAGEFORMAT("MessageFormat"),
    NOTALLOWED("NotAllowed"),
    NOTFOUND("NotFound"),
    PAYMENTRESTRICTION("PaymentRestriction"),
    REFUSAL("Refusal"),
    UNAVAILABLEDEVICE("UnavailableDevice"),
    UNAVAILABLESERVICE("UnavailableService"),
    INVALIDCARD("InvalidCard"),
    UNREACHABLEHOST("UnreachableHost"),
    WRONGPIN("WrongPIN");
}
