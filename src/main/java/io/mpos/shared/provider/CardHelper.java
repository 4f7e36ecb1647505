/*
 * Parses and masks magnetic-stripe track 2 strings and card account numbers, and picks a payment
 * scheme for a card from its account number or its EMV application ID. Track 2 parsing and masking
 * share one regular expression that splits the account number into six leading digits, a middle
 * part and an optional last four, followed by expiry, service code and discretionary data. Scheme
 * detection reduces an account number to its first six digits and compares them with the BIN
 * ranges, excludes and co-branded BINs of a PaymentDetailsSchemesContainer built for each scheme.
 * All methods are static and share only the compiled patterns.
 */
package io.mpos.shared.provider;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardHelper {

    private final static String TAG = CardHelper.class.getSimpleName();

    /**
     * Used both for the hidden middle digits of an account number and for every character of track
     * 2 discretionary data.
     */
    private final static String ACCOUNT_NUMBER_MASKED_CHAR = "X";
    /**
     * Groups: 2 is the first six digits, 3 the lazily matched middle, 4 an optional last four
     * digits, then '=' or 'D', 5 the expiry or '=', 6 the service code or '=', 7 the discretionary
     * data, followed by optional 'F' padding and an optional '?' with at most one more character.
     * Example: ";4111111111111111=2512101123?" gives 411111, 111111, 1111, 2512, 101 and 123.
     */
    private final static Pattern TRACK2_REGEX = Pattern.compile("^;?(([0-9]{6})(.*?)([0-9]{4})?[=D]([0-9]{4}|=)([0-9]{3}|=)(.*?))F?(\\?.?)?$");
    /**
     * The lazy middle lets group 3 take the last four digits when they are present;
     * "4111111111111111" splits into 411111, 111111 and 1111.
     */
    private final static Pattern ACCOUNT_NUMBER_REGEX = Pattern.compile("^([0-9]{6})(.*?)([0-9]{4})?$");

    /**
     * Expects the four-character YYMM form, so "2512" gives "12". Any other length, or null, gives
     * null, and the characters are not checked to be digits.
     */
    public static String expiryMonthFromExpiryDate(String expiryDate) {
        if (expiryDate != null && expiryDate.length() == 4) {
            return expiryDate.substring(2);
        } else {
            return null;
        }
    }

    /**
     * Takes the first two characters of the YYMM form, so "2512" gives "25".
     */
    public static String expiryYearFromExpiryDate(String expiryDate) {
        if (expiryDate != null && expiryDate.length() == 4) {
            return expiryDate.substring(0, 2);
        } else {
            return null;
        }
    }

    /**
     * Returns 0 for null, for input shorter than six characters, or when the first six characters
     * are not all digits. Otherwise "675912345678" yields 675912, which always fits in an int.
     */
    private static int firstSixDigitsFromAccountNumber(String accountNumber) {
        if (accountNumber == null || accountNumber.length() < 6) {
            return 0;
        }

        Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);
        if (!matcher.matches()) {
            return 0;
        } else {
            String sixDigits = matcher.group(1);
            if (sixDigits.length() != 6) {
                return 0;
            }

            return Integer.parseInt(sixDigits);
        }
    }

    public static boolean isMaestroUkCard(String accountNumber) {
        int accountNumberPrefix = firstSixDigitsFromAccountNumber(accountNumber);
        // Bounds are inclusive. Invalid input gives a prefix of 0 and so returns false.
        return ((accountNumberPrefix >= 675900 && accountNumberPrefix <= 675999)
                || accountNumberPrefix == 676770
                || accountNumberPrefix == 676774);
    }

    /**
     * Each row holds an inclusive lower and upper bound in its first two elements. An empty array
     * gives false.
     */
    private static boolean isNumberInRange(int[][] ranges, int number) {
        for (int[] range : ranges) {
            int lower = range[0];
            int upper = range[1];
            if (lower <= number && number <= upper) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSchemeCoBrandCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {
        int accountNumberPrefix = firstSixDigitsFromAccountNumber(accountNumber);
        PaymentDetailsSchemesContainer paymentDetailsSchemesContainer = new PaymentDetailsSchemesContainer(scheme);
        int[] coBrandedBins = paymentDetailsSchemesContainer.getMagstripeCoBrandedBins();

        for (int bin : coBrandedBins) {
            int collapsedAccountNumberPrefix;
            // Shorter BINs are compared with a truncated prefix. For example, the four-digit BIN
            // 4571 matches prefix 457123 because 457123 / 100 = 4571. Any value below 10000 is
            // treated as four digits.
            if (bin < 10000) {
                collapsedAccountNumberPrefix = accountNumberPrefix / 100;
            } else if (bin < 100000) {
                collapsedAccountNumberPrefix = accountNumberPrefix / 10;
            } else {
                collapsedAccountNumberPrefix = accountNumberPrefix;
            }

            if (collapsedAccountNumberPrefix == bin) {
                return true;
            }
        }
        return false;
    }


    public static boolean isSchemeCoBrandCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        return isSchemeCoBrandCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    public static boolean isSchemeCompatibleWithAccountNumber(PaymentDetailsScheme scheme, String accountNumber) {
        // Used only as a match flag for the return value.
        PaymentDetailsScheme result = null;
        int accountNumberPrefix = firstSixDigitsFromAccountNumber(accountNumber);

        // the prefix must be within the scheme's BIN ranges and outside its excludes
        PaymentDetailsSchemesContainer paymentDetailsSchemesContainer = new PaymentDetailsSchemesContainer(scheme);
        int[][] ranges = paymentDetailsSchemesContainer.getBINNumberRanges();
        int[][] excludes = paymentDetailsSchemesContainer.getBINNumberExcludes();

        // Without ranges nothing is compatible. Without excludes nothing is excluded.
        boolean inRange = (ranges != null) && isNumberInRange(ranges, accountNumberPrefix);
        boolean inExcluded = (excludes != null) && isNumberInRange(excludes, accountNumberPrefix);

        if (inRange && !inExcluded) {
            result = scheme;
        }

        return (result != null);
    }


    public static boolean isSchemeCompatibleWithTrack2(PaymentDetailsScheme scheme, String track2) {
        return isSchemeCompatibleWithAccountNumber(scheme, parseAccountNumberFromTrack2(track2));
    }

    /**
     * Keeps the first six and the last four digits and replaces each character between them with
     * one mask character, so "4111111111111111" becomes "411111XXXXXX1111". If no trailing four
     * digits match, everything after the first six is masked. Input that does not start with six
     * digits is returned unchanged.
     */
    public static String maskAccountNumber(String accountNumber) {
        if (accountNumber == null) {
            return null;
        }

        Matcher matcher = ACCOUNT_NUMBER_REGEX.matcher(accountNumber);

        if (!matcher.matches()) {
            return accountNumber;
        } else {
            return matcher.group(1) + Helper.fillStringWithCharacter(matcher.group(2).length(), ACCOUNT_NUMBER_MASKED_CHAR) + ((matcher.group(3)!=null)?matcher.group(3):"");
        }
    }

    public static String maskTrack2Data(String track2) {
        if (track2 == null) {
            return null;
        }

        Matcher matcher = TRACK2_REGEX.matcher(track2);

        if (!matcher.matches()) {
            return track2;
        } else {
            // Rebuilt from the three groups so the account number can be masked with the same
            // rules as maskAccountNumber.
            String accountNumber = matcher.group(2) + matcher.group(3) + ((matcher.group(4)!=null)?matcher.group(4):"");
            String expiry = matcher.group(5);
            String serviceCode = matcher.group(6);
            String discretionaryData = Helper.fillStringWithCharacter(matcher.group(7).length(), ACCOUNT_NUMBER_MASKED_CHAR);

            String maskedAccountNumber = maskAccountNumber(accountNumber);

            // The separator is always written as 'D', and the leading ';', the 'F' padding and the
            // end sentinel are dropped. A '=' placeholder in the expiry or service code passes
            // through as it is.
            return maskedAccountNumber + "D" + expiry + serviceCode + discretionaryData;
        }
    }

    public static String nameForAID(byte[] aid, String accountNumber, String track2) {
        return CardHelper.schemeForAid(aid, accountNumber, track2).name();
    }

    /**
     * Returns an empty string rather than null, which the prefix extraction turns into 0 and
     * therefore into no scheme match.
     */
    public static String parseAccountNumberFromTrack2(String track2) {
        if (track2 == null) {
            return "";
        }

        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (!matcher.matches()) {
            return "";
        } else {
            return matcher.group(2) + matcher.group(3) + ((matcher.group(4)!=null)?matcher.group(4):"");
        }
    }

    /**
     * May return "=" when the track carries no expiry.
     */
    public static String parseExpiryDateFromTrack2(String track2) {
        if (track2 == null) {
            return null;
        }

        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (!matcher.matches()) {
            return null;
        } else {
            return matcher.group(5);
        }
    }

    /**
     * May return "=" when the track carries no service code.
     */
    public static String parseServiceCodeFromTrack2(String track2) {
        if (track2 == null) {
            return null;
        }

        Matcher matcher = TRACK2_REGEX.matcher(track2);
        if (!matcher.matches()) {
            return null;
        } else {
            return matcher.group(6);
        }
    }

    public static PaymentDetailsScheme schemeForAccountNumber(String accountNumber, boolean isMagstripe) {
        List<PaymentDetailsScheme> allSchemes = PaymentDetailsSchemesContainer.getAllValidSchemes();

        // first try to detect if account number is a co-branded card
        if (isMagstripe) {
            for (PaymentDetailsScheme scheme : allSchemes) {
                if (isSchemeCoBrandCompatibleWithAccountNumber(scheme, accountNumber)) {
                    return scheme;
                }
            }
        }

        // else try to detect non co-branded card
        for (PaymentDetailsScheme scheme : allSchemes) {
            if (isSchemeCompatibleWithAccountNumber(scheme, accountNumber)) {
                return scheme;
            }
        }

        return PaymentDetailsScheme.UNKNOWN;
    }

    public static PaymentDetailsScheme schemeForAid(byte[] aid, String accountNumber, String track2) {
        List<PaymentDetailsScheme> schemes = CardHelper.schemesForAid(aid);

        if (schemes.isEmpty()) {
            return PaymentDetailsScheme.UNKNOWN;
        }

        // With a single AID match, the account number and track 2 are not consulted.
        if (schemes.size() == 1) {
            return schemes.get(0);
        }

        // detect multi-aid cards and find out which card it is
        for (PaymentDetailsScheme scheme : schemes) {
            if (accountNumber != null && isSchemeCompatibleWithAccountNumber(scheme, accountNumber)) {
                return scheme;
            }

            if (track2 != null && isSchemeCompatibleWithTrack2(scheme, track2)) {
                return scheme;
            }
        }

        // if we can't detect the exact card, return the first matching scheme
        return schemes.get(0);
    }

    public static List<PaymentDetailsScheme> schemesForAid(String aidString) {
        List<PaymentDetailsScheme> schemes = new ArrayList<>();

        // Collects schemes whose candidate AID is a prefix of the given hex string, so a longer
        // card AID still matches its scheme's shorter registered AID.
        for (PaymentDetailsScheme scheme : PaymentDetailsSchemesContainer.getAllValidSchemes()) {
            PaymentDetailsSchemesContainer paymentDetailsSchemesContainer = new PaymentDetailsSchemesContainer(scheme);
            for (String candidateAid : paymentDetailsSchemesContainer.getAids()) {
                // the AID hex string matches if it starts with the candidate AID
                if (candidateAid != null && aidString.startsWith(candidateAid)) {
                    schemes.add(scheme);
                }
            }
        }

        return schemes;
    }

    public static List<PaymentDetailsScheme> schemesForAid(byte[] aid) {
        // The candidate AIDs must use the same hex format that ByteHelper.toHexShortString
        // produces for the prefix comparison to match.
        return schemesForAid(ByteHelper.toHexShortString(aid));
    }

}
