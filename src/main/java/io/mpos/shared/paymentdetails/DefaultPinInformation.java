/*
 * Holds a PIN entry's status, type and digit count as a value object, with equals and hashCode
 * over all three fields. The static constructPINEntryText turns any PinInformation into centered,
 * localized display lines. It picks the prompt from the status and passes a string made from the
 * digit count and "*" as the prompt's argument. The lines come from the LocalizationServer
 * singleton, sized to the given line width and locale.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

import java.util.Locale;

public class DefaultPinInformation implements PinInformation {

    private PinInformationStatus pinInformationStatus;

    private PinInformation.PinType pinType;

    private int digits;

    /**
     * The digit count defaults to 0, which makes constructPINEntryText pass an empty string as the
     * prompt argument.
     */
    public DefaultPinInformation(PinInformationStatus pinInformationStatus, PinType pinType) {
        this(pinInformationStatus, pinType, 0);
    }

    public DefaultPinInformation(PinInformationStatus pinInformationStatus, PinType pinType, int digits) {
        this.pinInformationStatus = pinInformationStatus;
        this.pinType = pinType;
        this.digits = digits;
    }

    /**
     * Example: status UPDATED with 4 digits selects PIN_STATUS and passes the string Helper builds
     * from 4 and "*". With 0 digits the argument is the empty string. STARTED and UPDATED share
     * the same prompt.
     */
    public static String[] constructPINEntryText(PinInformation pinInformation, int lineWidth, Locale locale){
        String containsDigits = pinInformation.getDigits() > 0 ? Helper.fillStringWithCharacter(pinInformation.getDigits(), "*") : "";

        LocalizationPrompt prompt = null;
        switch (pinInformation.getStatus()) {
            case COMPLETED:
                prompt = LocalizationPrompt.PIN_OK;
                break;
            case INCORRECT:
                prompt = LocalizationPrompt.PIN_INCORRECT;
                break;
            case STARTED:
            case UPDATED:
                prompt = LocalizationPrompt.PIN_STATUS;
                break;
            case LAST_TRY:
                prompt = LocalizationPrompt.PIN_LAST_TRY;
                break;
            default:
                break;
        }

        return LocalizationServer.getInstance().getCenteredLocalizationArray(new LocalizationPromptParameters.Builder(prompt).locale(locale).lineWidth(lineWidth).arguments(containsDigits).build());
    }

    /**
     * Exact class match is required, so another PinInformation implementation with the same values
     * is never equal to this one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DefaultPinInformation that = (DefaultPinInformation) o;

        return digits == that.digits &&
                pinInformationStatus == that.pinInformationStatus &&
                pinType == that.pinType;
    }

    @Override
    public int getDigits() {
        return digits;
    }

    @Override
    public PinInformationStatus getStatus() {
        return pinInformationStatus;
    }

    @Override
    public PinType getType() {
        return pinType;
    }

    /**
     * Combines the same three fields that equals compares, using 0 for a null enum, so equal
     * objects always hash alike.
     */
    @Override
    public int hashCode() {
        int result = pinInformationStatus != null ? pinInformationStatus.hashCode() : 0;
        result = 31 * result + (pinType != null ? pinType.hashCode() : 0);
        result = 31 * result + digits;
        return result;
    }

    @Override
    public String toString() {
        return "DefaultPinInformation{" +
                "pinInformationStatus=" + pinInformationStatus +
                ", digits=" + digits +
                ", pinType=" + pinType +
                '}';
    }
}
