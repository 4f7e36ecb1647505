/*
 * Defines a catalogue of EMV data elements as singleton references. Each is built from
 * AbstractTlvReference by passing a tag, a mapper that converts between raw HexString bytes and a
 * typed Kotlin value, and a length rule (Fixed, Ranged or Flexible). Callers pick a reference by
 * name to read or build TLV items. Some references add factory methods that pass preset values to
 * the inherited tlvFromValue, and a few define their own enum and mapper for coded values. The
 * shown members hold only immutable values, and the object ends with a list of tags treated as
 * carrying sensitive card data.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.toHexString
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toInt
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.TlvTag
import io.mpos.shared.tlv.items.tag

import java.util.Date

/**
 * Each nested object pairs a tag with its mapper and length rule, so the same tag and value type
 * are used wherever the reference is named; changing a mapper changes the Kotlin type every caller
 * gets for that tag.
 */
object Emv {
    /**
     * The numeric value goes through BcdNumberMapper into a fixed two-byte field, so a code such
     * as the 978 in the description must fit that width.
     */
    object CurrencyCode : AbstractTlvReference<Long>(tag("5F2A"), BcdNumberMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Currency code"

        override val longDescription: String = "Indicates the currency code of the transaction according to ISO 4217, for example 978 for Euro"
    }

    object CurrencyExponent : AbstractTlvReference<Long>(tag("5F36"), BcdNumberMapper, TlvDataLength.Fixed(1)) {
        override val shortDescription: String = "Transaction Currency Exponent"

        override val longDescription: String =
            "Identifies the decimal point position from the right of the transaction amount according to ISO 4217"
    }

    /**
     * The mapper is the private nested TransactionType.Mapper, so only the two listed Type values
     * can be produced or recognised for tag 9C.
     */
    object TransactionType : AbstractTlvReference<TransactionType.Type>(tag("9C"), TransactionType.Mapper, TlvDataLength.Fixed(1)) {
        override val shortDescription: String = "Transaction Type"

        override val longDescription: String =
            "Indicates the type of financial transaction, represented by the first two digits of the ISO 8583:1987 Processing Code"

        /**
         * Each constant stores its exact one-byte raw value, and that byte is what gets written
         * and matched.
         */
        enum class Type(val raw: HexString) {
            Purchase(hex("00")),
            Refund(hex("20"))
        }

        /**
         * Kept private, so code outside this reference can only reach it through the reference
         * itself.
         */
        private object Mapper : TlvMapper<Type> {
            /**
             * Encoding just returns the constant's stored byte, with no conversion.
             */
            override fun fromValue(value: Type): HexString = value.raw

            /**
             * Decoding compares the whole raw value with each constant's byte by HexString
             * equality, so any byte not listed, for example hex("09"), yields null rather than an
             * error.
             */
            override fun toValue(rawData: HexString): Type? {
                for (type in Type.values()) {
                    if (type.raw == rawData) {
                        return type
                    }
                }
                return null
            }

        }
    }

    /**
     * Uses the decimal encoding of BcdNumberMapper over six bytes; the binary form of the same
     * amount is AuthorizedAmountBinary under tag 81.
     */
    object AuthorizedAmount : AbstractTlvReference<Long>(tag("9F02"), BcdNumberMapper, TlvDataLength.Fixed(6)) {
        override val shortDescription: String = "Amount, Authorized (Numeric)"

        override val longDescription: String = "Authorised amount of the transaction (excluding adjustments)"
    }

    object OtherAmount : AbstractTlvReference<Long>(tag("9F03"), BcdNumberMapper, TlvDataLength.Fixed(6)) {
        override val shortDescription: String = "Amount, Other (Numeric)"

        override val longDescription: String =
            "Secondary amount associated with the transaction representing a cashback amount"
    }

    /**
     * Holds the same amount as AuthorizedAmount but through NumberMapper in four bytes, so one
     * transaction can carry the amount twice under two tags and two encodings, which callers must
     * keep in agreement.
     */
    object AuthorizedAmountBinary :
        AbstractTlvReference<Long>(tag("81"), NumberMapper, TlvDataLength.Fixed(4)) {
        override val shortDescription: String = "Amount, Authorised (Binary)"

        override val longDescription: String = "Authorised amount of the transaction (excluding adjustments)"
    }

    /**
     * Binary counterpart of OtherAmount: NumberMapper in four bytes instead of BcdNumberMapper in
     * six.
     */
    object OtherAmountBinary : AbstractTlvReference<Long>(tag("9F04"), NumberMapper, TlvDataLength.Fixed(4)) {
        override val shortDescription: String = "Amount, Authorized (Numeric)"

        override val longDescription: String =
            "Secondary amount associated with the transaction representing a cashback amount"
    }

    /**
     * Decodes to java.util.Date through DateMapper from exactly three bytes; the time of day comes
     * separately from TransactionTime.
     */
    object TransactionDate : AbstractTlvReference<Date>(tag("9A"), DateMapper, TlvDataLength.Fixed(3)) {
        override val shortDescription: String = "Transaction Date"

        override val longDescription: String = "Local date that the transaction was authorised (yyMMdd)"
    }

    /**
     * Also decodes to java.util.Date, through TimeMapper, so the date and time halves arrive as
     * two separate Date values that callers must combine themselves.
     */
    object TransactionTime : AbstractTlvReference<Date>(tag("9F21"), TimeMapper, TlvDataLength.Fixed(3)) {
        override val shortDescription: String = "Transaction Time"

        override val longDescription: String = "Local time at which the transaction was performed (HHmmss)"
    }

    object TerminalCountryCode : AbstractTlvReference<Long>(tag("9F1A"), BcdNumberMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Terminal Country Code"

        override val longDescription: String =
            "Indicates the country of the terminal, represented according to ISO 3166"
    }

    /**
     * Mapped as text through AsciiMapper with a fixed width of eight bytes.
     */
    object TerminalIdentification : AbstractTlvReference<String>(tag("9F1C"), AsciiMapper, TlvDataLength.Fixed(8)) {
        override val shortDescription: String = "Terminal Identification"

        override val longDescription: String = "Designates the unique location of a Terminal at a merchant"
    }

    /**
     * Kept as raw HexString bytes, so callers test capability bits themselves rather than getting
     * a decoded type.
     */
    object TerminalCapabilities : AbstractTlvReference<HexString>(tag("9F33"), HexStringMapper, TlvDataLength.Fixed(3)) {
        override val shortDescription: String = "Terminal Capabilities"

        override val longDescription: String =
            "Indicates the card data input, CVM, and security capabilities of the terminal"


        /**
         * These three presets share their first and third bytes and differ only in the second;
         * each is exactly three bytes, matching Fixed(3).
         */
        fun offlinePinAndSignature(): TlvPrimitiveItem = tlvFromValue(hex("E0B8C8"))
        fun offlinePinPlaintextAndSignature(): TlvPrimitiveItem = tlvFromValue(hex("E0E8C8"))
        fun pinsAndSignature(): TlvPrimitiveItem = tlvFromValue(hex("E0F8C8"))
    }

    /**
     * Five raw bytes with no decoding, the same treatment as TerminalCapabilities.
     */
    object AdditionalTerminalCapabilities :
        AbstractTlvReference<HexString>(tag("9F40"), HexStringMapper, TlvDataLength.Fixed(5)) {
        override val shortDescription: String = "Additional Terminal Capabilities"

        override val longDescription: String =
            "Indicates the data input and output capabilities of the terminal"
    }

    object TerminalType : AbstractTlvReference<HexString>(tag("9F35"), HexStringMapper, TlvDataLength.Fixed(1)) {
        override val shortDescription: String = "Terminal Status"

        override val longDescription: String =
            "Indicates the environment of the terminal, its communications capability, and its operational control"

        /**
         * Builds an item from a preset one-byte value, matching Fixed(1).
         */
        fun tlvAttendedOfflineWithOnlineCapability(): TlvPrimitiveItem = tlvFromValue(hex("22"))
    }

    object TerminalFloorLimit : AbstractTlvReference<Long>(tag("9F1B"), NumberMapper, TlvDataLength.Fixed(4)) {
        override val shortDescription: String = "Terminal Floor Limit"

        override val longDescription: String =
            "Indicates the floor limit in the terminal in conjunction with the AID"
    }

    /**
     * The range 5..16 is the allowed byte length of the name; DedicatedFileName and the two AID
     * references share it.
     */
    object DedicatedFileName :
        AbstractTlvReference<HexString>(tag("84"), HexStringMapper, TlvDataLength.Ranged(5..16)) {
        override val shortDescription: String = "Dedicated File (DF) Name"

        override val longDescription: String = "Identifies the name of the DF as described in ISO/IEC 7816-4"
    }

    object ApplicationIdentifierCard :
        AbstractTlvReference<HexString>(tag("4F"), HexStringMapper, TlvDataLength.Ranged(5..16)) {
        override val shortDescription: String = "Application Identifier (AID) - Card"

        override val longDescription: String = "Identifies the application as described in ISO/IEC 7816-5"
    }

    object ApplicationIdentifierTerminal :
        AbstractTlvReference<HexString>(tag("9F06"), HexStringMapper, TlvDataLength.Ranged(5..16)) {
        override val shortDescription: String = "Application Identifier (AID) - Terminal"

        override val longDescription: String = "Identifies the application as described in ISO/IEC 7816-5"
    }

    /**
     * Labels are text through AsciiMapper and must be 1 to 16 bytes long; the preferred label
     * below uses the same rule.
     */
    object ApplicationLabel : AbstractTlvReference<String>(tag("50"), AsciiMapper, TlvDataLength.Ranged(1..16)) {
        override val shortDescription: String = "Application Label"

        override val longDescription: String = "Mnemonic associated with the AID according to ISO/IEC 7816-5"
    }

    object ApplicationPreferredLabel :
        AbstractTlvReference<String>(tag("9F12"), AsciiMapper, TlvDataLength.Ranged(1..16)) {
        override val shortDescription: String = "Application Preferred Name"

        override val longDescription: String = "Preferred mnemonic associated with the AID"
    }

    /**
     * Cardholder name is text with a length between 2 and 26 bytes.
     */
    object CardHolderName : AbstractTlvReference<String>(tag("5F20"), AsciiMapper, TlvDataLength.Ranged(2..26)) {
        override val shortDescription: String = "Cardholder Name"

        override val longDescription: String = "Indicates cardholder name according to ISO 7813"
    }

    /**
     * Five raw bytes; the bit meanings are left to callers.
     */
    object TerminalVerificationResults :
        AbstractTlvReference<HexString>(tag("95"), HexStringMapper, TlvDataLength.Fixed(5)) {
        override val shortDescription: String = "Terminal Verification Results (TVR)"

        override val longDescription: String =
            "Status of the different functions from the Terminal perspective. The Terminal Verification Results is coded according to Annex C.5 of [EMV Book 3]"
    }

    object ApplicationCryptogram :
        AbstractTlvReference<HexString>(tag("9F26"), HexStringMapper, TlvDataLength.Fixed(8)) {
        override val shortDescription: String = "Application Cryptogram (AC)"

        override val longDescription: String =
            "Cryptogram returned by the ICC in response of the GENERATE AC or RECOVER AC command"
    }

    /**
     * Decodes the three-byte CVM Results into a single Cvm value taken from the first byte only.
     */
    object CardholderVerificationMethodResults :
        AbstractTlvReference<CardholderVerificationMethodResults.Cvm>(tag("9F34"), Mapper, TlvDataLength.Fixed(3)) {
        override val shortDescription: String = "Cardholder Verification Method (CVM) Results"

        override val longDescription: String = "Indicates the results of the last CVM performed"

        /**
         * The raw numbers are 6-bit codes; decoding masks the first byte with 0x3F, which is why
         * the largest value, Unknown, is 63 (0x3F, all six bits set).
         */
        enum class Cvm(@JvmField val raw: Int) {
            PinOfflineEnciphered(4),
            PinOfflineEncipheredAndSignature(5),
            PinOfflinePlaintext(1),
            PinOfflinePlaintextAndSignature(3),
            PinOnlineEnciphered(2),
            Signature(30),
            NoCvm(31),
            Unknown(63)
        }

        object Mapper : TlvMapper<Cvm> {
            /**
             * Appends two zero bytes after the encoded code, so with a one-byte encoding Signature
             * (30, hex 1E) becomes 1E0000, three bytes as Fixed(3) requires.
             */
            override fun fromValue(value: Cvm): HexString = value.raw.toHexString() + hex("0000")

            /**
             * Only the first byte is read, so the second and third bytes never affect the result.
             */
            override fun toValue(rawData: HexString): Cvm? {
                // Masking with 0x3F drops the top two bits; a first byte of 0x42 gives 0x02 and
                // decodes to PinOnlineEnciphered, and 0x5E gives 30 and decodes to Signature.
                val value = (rawData[0].toInt() and 0x3F)
                // The masked value is compared against each constant's raw code; any 6-bit value
                // not listed, such as 6, decodes to null.
                return when (value) {
                    Cvm.PinOfflineEnciphered.raw -> Cvm.PinOfflineEnciphered
                    Cvm.PinOfflineEncipheredAndSignature.raw -> Cvm.PinOfflineEncipheredAndSignature
                    Cvm.PinOfflinePlaintext.raw -> Cvm.PinOfflinePlaintext
                    Cvm.PinOfflinePlaintextAndSignature.raw -> Cvm.PinOfflinePlaintextAndSignature
                    Cvm.PinOnlineEnciphered.raw -> Cvm.PinOnlineEnciphered
                    Cvm.Signature.raw -> Cvm.Signature
                    Cvm.NoCvm.raw -> Cvm.NoCvm
                    Cvm.Unknown.raw -> Cvm.Unknown
                    else -> null
                }
            }
        }
    }

    /**
     * Decodes the single CID byte into one of three cryptogram kinds using only its top two bits.
     */
    object CryptogramInformationData :
        AbstractTlvReference<CryptogramInformationData.Type>(tag("9F27"), Mapper, TlvDataLength.Fixed(1)) {
        override val shortDescription: String = "Cryptogram Information Data (CID)"

        override val longDescription: String =
            "Indicates the type of cryptogram and the actions to be performed by the terminal"

        enum class Type(val raw: Int) {
            AAC(0),
            TC(64), // 0x40
            ARQC(128) // 0x80
        }

        /**
         * Encoding writes the constant's raw number, so it gives 00, 40 or 80 when the encoding is
         * one byte.
         */
        object Mapper : TlvMapper<Type> {
            override fun fromValue(value: Type): HexString = value.raw.toHexString()

            override fun toValue(rawData: HexString): Type? {
                // Masking with 0xC0 keeps only the top two bits: 0x80 or 0x8A decodes to ARQC,
                // 0x41 to TC, and any byte from 0x00 to 0x3F to AAC.
                val value = (rawData.toInt() and 0xC0)
                // A masked value of 0xC0 matches no constant and returns null.
                when (value) {
                    Type.AAC.raw -> return Type.AAC
                    Type.TC.raw -> return Type.TC
                    Type.ARQC.raw -> return Type.ARQC
                    else -> return null
                }
            }
        }
    }

    /**
     * Maps the one-byte entry mode to an EntryMode constant by exact value.
     */
    object PosEntryMode : AbstractTlvReference<PosEntryMode.EntryMode>(tag("9F39"), Mapper, TlvDataLength.Fixed(1)) {
        override val shortDescription: String = "Point-of-Service (POS) Entry Mode"

        override val longDescription: String =
            "Indicates the method by which the PAN was entered, according to the first two digits of the ISO 8583:1987 POS Entry Mode"

        /**
         * The raw values are compared as whole bytes, with no masking, unlike the CID and CVM
         * mappers.
         */
        enum class EntryMode(val raw: Int) {
            Magstripe(0x90),
            Emv(0x5),
            ContactlessEmv(0x7),
            ContactlessMagstripe(0x91)
        }

        object Mapper : TlvMapper<EntryMode> {
            override fun fromValue(value: EntryMode): HexString = value.raw.toHexString()

            override fun toValue(rawData: HexString): EntryMode? {
                // An exact match is required, so 0x05 decodes to Emv but 0x92 or 0x06 decodes to
                // null.
                return when (rawData.toInt()) {
                    EntryMode.Magstripe.raw -> EntryMode.Magstripe
                    EntryMode.Emv.raw -> EntryMode.Emv
                    EntryMode.ContactlessEmv.raw -> EntryMode.ContactlessEmv
                    EntryMode.ContactlessMagstripe.raw -> EntryMode.ContactlessMagstripe
                    else -> null
                }
            }

        }
    }

    /**
     * Two raw bytes kept as-is; nothing here increments or checks this counter.
     */
    object ApplicationTransactionCounter :
        AbstractTlvReference<HexString>(tag("9F36"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Application Transaction Counter (ATC)"

        override val longDescription: String =
            "Counter maintained by the application in the ICC (incrementing the ATC is managed by the ICC)"
    }

    /**
     * Numeric value through BcdNumberMapper, allowed from two to four bytes long.
     */
    object TransactionSequenceCounter :
        AbstractTlvReference<Long>(tag("9F41"), BcdNumberMapper, TlvDataLength.Ranged(2..4)) {
        override val shortDescription: String = "Transaction Sequence Counter"

        override val longDescription: String =
            "Counter maintained by the terminal that is incremented by one for each transaction"

        /**
         * The upper bound 99999999 is the largest eight-digit decimal number, which is what four
         * bytes hold at two decimal digits per byte; zero is outside the range.
         */
        private val SEQUENCE_COUNTER_RANGE = 1L..99999999L

        /**
         * Computes the next counter value only and stores nothing, so the caller must persist the
         * result. A null counter starts at 0 and gives 1; 41 gives 42; 99999999 gives 100000000,
         * which is out of range, so it wraps to 1. A negative input, or Long.MAX_VALUE whose
         * increment wraps to Long.MIN_VALUE, also falls outside the range and returns 1. The
         * result is therefore never 0.
         */
        fun incrementAndHandleOverflow(counter: Long?): Long {
            val result = (counter ?: 0L) + 1

            return when (result) {
                in SEQUENCE_COUNTER_RANGE -> result
                else -> SEQUENCE_COUNTER_RANGE.start
            }
        }
    }

    /**
     * The length range starts at zero, so an empty value is allowed; this tag is also listed in
     * tagsWithSensitiveData.
     */
    object Track2EquivalentData :
        AbstractTlvReference<HexString>(tag("57"), HexStringMapper, TlvDataLength.Ranged(0..19)) {
        override val shortDescription: String = "Track 2 Equivalent Data"

        override val longDescription: String =
            "Contains the data objects of the track 2, in accordance with [ISO/IEC 7813], excluding start sentinel, end sentinel, and LRC"
    }

    /**
     * Raw PAN bytes from zero to ten bytes long; the tag is in tagsWithSensitiveData.
     */
    object Pan : AbstractTlvReference<HexString>(tag("5A"), HexStringMapper, TlvDataLength.Ranged(0..10)) {
        override val shortDescription: String = "Application Primary Account Number (PAN)"

        override val longDescription: String = "Valid cardholder account number"
    }

    object PanSequenceNumber :
        AbstractTlvReference<HexString>(tag("5F34"), HexStringMapper, TlvDataLength.Fixed(1)) {
        override val shortDescription: String = "Application Primary Account Number (PAN) Sequence Number (PSN)"

        override val longDescription: String = "Identifies and differentiates cards with the same PAN"
    }

    /**
     * Although tag 71 is a template, it is mapped as a primitive HexString with a Flexible length,
     * so its nested contents stay as unparsed raw bytes.
     */
    object IssuerScriptTemplate1 :
        AbstractTlvReference<HexString>(tag("71"), HexStringMapper, TlvDataLength.Flexible) {
        override val shortDescription: String = "Issuer Script Template 1"

        override val longDescription: String =
            "Contains proprietary issuer data for transmission to the ICC before the second GENERATE AC command"
    }

    /**
     * Handled the same way as IssuerScriptTemplate1, under tag 72.
     */
    object IssuerScriptTemplate2 :
        AbstractTlvReference<HexString>(tag("72"), HexStringMapper, TlvDataLength.Flexible) {
        override val shortDescription: String = "Issuer Script Template 2"

        override val longDescription: String =
            "Contains proprietary issuer data for transmission to the ICC after the second GENERATE AC command"
    }

    object AuthorizationCode :
        AbstractTlvReference<HexString>(tag("89"), HexStringMapper, TlvDataLength.Fixed(6)) {
        override val shortDescription: String = "Authorization Code"

        override val longDescription: String =
            "Value generated by the authorisation authority for an approved transaction"

        /**
         * Fills all six bytes of the fixed-length field with zeros.
         */
        fun default(): TlvPrimitiveItem = tlvFromValue(hex("000000000000"))
    }

    /**
     * Text through AsciiMapper, two bytes wide.
     */
    object AuthorizationResponseCode : AbstractTlvReference<String>(tag("8A"), AsciiMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Authorization Response Code"

        override val longDescription: String = "Code that defines the disposition of a message"

        /**
         * The values here are strings, not hex, so "00" is two characters; through an ASCII
         * mapping that is one byte each, giving the two bytes Fixed(2) requires.
         */
        fun approved(): TlvPrimitiveItem = tlvFromValue("00")
        fun genericDecline(): TlvPrimitiveItem = tlvFromValue("05")
    }

    /**
     * Issuer data must be between 8 and 16 bytes long.
     */
    object IssuerAuthenticationData :
        AbstractTlvReference<HexString>(tag("91"), HexStringMapper, TlvDataLength.Ranged(8..16)) {
        override val shortDescription: String = "Issuer Authentication Data"

        override val longDescription: String = "Data sent to the ICC for online issuer authentication"
    }

    /**
     * Between 0 and 32 bytes, so an empty value is allowed.
     */
    object IssuerApplicationData :
        AbstractTlvReference<HexString>(tag("9F10"), HexStringMapper, TlvDataLength.Ranged(0..32)) {
        override val shortDescription: String = "Issuer Application Data"

        override val longDescription: String =
            "Contains proprietary application data for transmission to the issuer in an online transaction"
    }

    /**
     * Up to 252 bytes of raw list data; individual CVM entries are not parsed here, unlike the
     * single result decoded by CardholderVerificationMethodResults.
     */
    object CardholderVerificationMethodList :
        AbstractTlvReference<HexString>(tag("8E"), HexStringMapper, TlvDataLength.Ranged(0..252)) {
        override val shortDescription: String = "Cardholder Verification Method (CVM) List"

        override val longDescription: String =
            "Identifies a method of verification of the cardholder supported by the application"
    }

    object ApplicationInterchangeProfile : AbstractTlvReference<HexString>(tag("82"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Application Interchange Profile (AIP)"

        override val longDescription: String =
            "Indicates the capabilities of the card to support specific functions in the application"
    }

    object TransactionStatusInformation :
        AbstractTlvReference<HexString>(tag("9B"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Transaction Status Information (TSI)"

        override val longDescription: String = "Indicates the functions performed in a transaction"
    }

    /**
     * Four raw bytes; nothing here generates the value.
     */
    object UnpredictableNumber :
        AbstractTlvReference<HexString>(tag("9F37"), HexStringMapper, TlvDataLength.Fixed(4)) {
        override val shortDescription: String = "Unpredictable Number (UN)"

        override val longDescription: String =
            "Value to provide variability and uniqueness to the generation of a cryptogram"
    }

    /**
     * Kept as raw HexString rather than going through DateMapper as TransactionDate does, so
     * callers get undecoded bytes and must do any date comparison themselves.
     */
    object ApplicationExpirationDate :
        AbstractTlvReference<HexString>(tag("5F24"), HexStringMapper, TlvDataLength.Fixed(3)) {
        override val shortDescription: String = "Application Expiration Date"

        override val longDescription: String = "Date after which application expires"
    }

    /**
     * Also three raw bytes with no date conversion.
     */
    object ApplicationEffectiveDate :
        AbstractTlvReference<HexString>(tag("5F25"), HexStringMapper, TlvDataLength.Fixed(3)) {
        override val shortDescription: String = "Application Effective Date"

        override val longDescription: String = "Date from which the application may be used"
    }

    object ServiceCode : AbstractTlvReference<HexString>(tag("5F30"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Service Code"

        override val longDescription: String = "Service code as defined in ISO/IEC 7813 for track 1 and track 2"
    }

    /**
     * The three Issuer Action Codes (Default, Denial, Online) each hold five raw bytes, the same
     * width as the Terminal Verification Results.
     */
    object IssuerActionCodeDefault :
        AbstractTlvReference<HexString>(tag("9F0D"), HexStringMapper, TlvDataLength.Fixed(5)) {
        override val shortDescription: String = "Issuer Action Code - Default"

        override val longDescription: String =
            "Specifies the issuer\u2019s conditions that cause a transaction to be rejected if it might have been approved online, but the terminal is unable to process the transaction online"
    }

    object IssuerActionCodeDenial :
        AbstractTlvReference<HexString>(tag("9F0E"), HexStringMapper, TlvDataLength.Fixed(5)) {
        override val shortDescription: String = "Issuer Action Code - Denial"

        override val longDescription: String =
            "Specifies the issuer\u2019s conditions that cause the denial of a transaction without attempt to go online"
    }

    object IssuerActionCodeOnline :
        AbstractTlvReference<HexString>(tag("9F0F"), HexStringMapper, TlvDataLength.Fixed(5)) {
        override val shortDescription: String = "Issuer Action Code - Online"

        override val longDescription: String =
            "Specifies the issuer\u2019s conditions that cause a transaction to be transmitted online"
    }

    object ApplicationUsageControl :
        AbstractTlvReference<HexString>(tag("9F07"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Application Usage Control (AUC)"

        override val longDescription: String =
            "Indicates issuer\u2019s specified restrictions on the geographic usage and services allowed for the application"
    }

    object ApplicationVersionNumberChip :
        AbstractTlvReference<HexString>(tag("9F08"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Application Version Number - Chip"

        override val longDescription: String = "Version number assigned by the payment system for the application"
    }

    object ApplicationVersionNumberTerminal :
        AbstractTlvReference<HexString>(tag("9F09"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Application Version Number - Terminal"

        override val longDescription: String = "Version number assigned by the payment system for the application"
    }

    /**
     * One raw byte; no mapping to a character table is done here.
     */
    object IssuerCodeTableIndex :
        AbstractTlvReference<HexString>(tag("9F11"), HexStringMapper, TlvDataLength.Fixed(1)) {
        override val shortDescription: String = "Issuer Code Table Index"

        override val longDescription: String =
            "Indicates the code table according to ISO/IEC 8859 for displaying the Application Preferred Name"
    }

    /**
     * The preset fills all six bytes with zeros, like AuthorizationCode.default().
     */
    object AcquirerIdentifier :
        AbstractTlvReference<HexString>(tag("9F01"), HexStringMapper, TlvDataLength.Fixed(6)) {
        override val shortDescription: String = "Acquirer Identifier"

        override val longDescription: String = "Uniquely identifies the acquirer within each payment system"

        fun default(): TlvPrimitiveItem = tlvFromValue(hex("000000000000"))
    }

    object InterfaceDeviceSerialNumber :
        AbstractTlvReference<HexString>(tag("9F1E"), HexStringMapper, TlvDataLength.Fixed(8)) {
        override val shortDescription: String = "Interface Device (IFD) Serial Number"

        override val longDescription: String =
            "Unique and permanent serial number assigned to the IFD by the manufacturer"
    }

    /**
     * Kept as raw bytes, whereas TerminalCountryCode goes through BcdNumberMapper to a Long, so
     * the two country codes come back as different types.
     */
    object IssuerCountryCode :
        AbstractTlvReference<HexString>(tag("5F28"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Issuer Country Code"

        override val longDescription: String = "Indicates the country of the issuer according to ISO 3166"
    }

    object DataAuthenticationCode :
        AbstractTlvReference<HexString>(tag("9F45"), HexStringMapper, TlvDataLength.Fixed(2)) {
        override val shortDescription: String = "Data Authentication Code"

        override val longDescription: String =
            "An issuer assigned value that is retained by the terminal during the verification process of the Signed Static Application Data"
    }

    /**
     * The factory below gives a preset one-byte value.
     */
    object TransactionCategoryCode :
        AbstractTlvReference<HexString>(tag("9F53"), HexStringMapper, TlvDataLength.Fixed(1)) {
        override val shortDescription: String = "Transaction Category Code"

        fun default(): TlvPrimitiveItem = tlvFromValue(hex("52"))
    }

    /**
     * Flexible length, so any text length is accepted for this tag.
     */
    object MerchantNameAndLocation :
        AbstractTlvReference<String>(tag("9F4E"), AsciiMapper, TlvDataLength.Flexible) {
        override val shortDescription: String = "Merchant Name and Location"

        /**
         * The text is passed as a String through AsciiMapper, so the item's length is the number
         * of bytes that text encodes to.
         */
        fun generic(): TlvPrimitiveItem = tlvFromValue("Merchant Name and Location")
    }

    /**
     * Combines the tags of two references with two tags written as literals that have no reference
     * in this object; marking a further element as sensitive means adding its tag here, as
     * defining a reference does not add it.
     */
    val tagsWithSensitiveData: List<TlvTag> = listOf(
        Pan.tag,
        Track2EquivalentData.tag,
        tag("9F8B"),
        tag("DF46")
    )
}
