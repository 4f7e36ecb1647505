package io.mpos.shared.hexstring

import io.mpos.logger.logError
import io.mpos.logger.logWarn

/**
 * @property str Internal representation of the String consisting only of HEX characters
 */
class HexString private constructor(private val str: String, private val orig: String = str) : Iterable<Byte> {

  companion object {
    /**
     * Strips a leading "0X" once and every space, so "0x12 34" normalizes to "1234".
     */
    private val regexNormalize = "^0X| ".toRegex()

    /**
     * Declared after regexNormalize because companion initializers run in order and hex("") needs
     * the regex.
     */
    val empty = hex("")

    /**
     * Returns uppercase hex of even length, or null after logging.
     */
    private fun normalizedString(string: String): String? {
      val up = string.uppercase()
      val notReplaced = up.replace(regexNormalize, "")

      if (notReplaced.any { it !in HEX_CHARS_SET }) {
        logError("HexString", "Can't create HexString (Contains invalid characters) '$string'")
        return null
      }

      if (notReplaced.length % 2 != 0) {
        logError("HexString", "Can't create HexString (Length is odd) '$string'")
        return null
      }

      return notReplaced
    }

    /**
     * Keeps the caller's raw text for toPrettyString while equality uses the normalized form.
     */
    fun create(string: String): HexString? =
        normalizedString(string)?.let {
          HexString(
              str = it,
              orig = string
          )
        }

    fun fromAscii(string: String): HexString = string.encodeToByteArray().toHexString()
  }

  /**
   * Counted in bytes, not characters.
   */
  val length = str.length / 2

  /**
   * @return byte at `index`, counting two hex digits per byte
   */
  operator fun get(index: Int): Byte {
    // Byte index to character index, two characters per byte.
    val indexAdjusted = index * 2
    return (HEX_CHARS.indexOf(str[indexAdjusted]) shl 4 or HEX_CHARS.indexOf(str[indexAdjusted + 1])).toByte()
  }

  /**
   * Skips normalization because both operands are already normalized; the result's pretty string
   * is the plain concatenation.
   */
  operator fun plus(right: HexString) = HexString(str = str + right.str)

  override fun iterator(): Iterator<Byte> = ByteIterator()

  override fun equals(other: Any?): Boolean = when (other) {
    is HexString -> str == other.str
    else         -> false
  }

  /**
   * Same value as str.hashCode(), so it agrees with equals.
   */
  override fun hashCode(): Int {
    var result = 0
    for (c in str) {
      result = (31 * result) + c.code
    }
    return result
  }

  override fun toString(): String = str

  fun toPrettyString(): String = orig

  fun isEmpty() = str.isEmpty()

  /**
   * Uses `PaddingStyle.Front` by default
   */
  fun stringAdjustedToLength(length: Int, padByte: Byte = 0, paddingStyle: PaddingStyle = PaddingStyle.Front): HexString {
    // Shadows the field so that length below means byte length.
    val str = this

    return when {
      length < str.length -> str.cutPadding(length, paddingStyle)
      length > str.length -> str.pad(length, padByte, paddingStyle)
      else                -> str
    }
  }

  /**
   * @return substring(startIndex, endIndex), counting two hex digits per index
   */
  fun substring(range: IntRange) = HexString(str.substring(range.first * 2, (range.last + 1) * 2))

  /**
   * @return substring(startIndex, length), counting two hex digits per index
   */
  fun substringFrom(index: Int): HexString = substring(index until length)

  /**
   * @return substring(0, index), counting two hex digits per index
   */
  fun substringUpTo(index: Int): HexString = substring(0 until index)

  /**
   * Looks for `delimiter` starting from the beginning of this String
   *
   * @return [Pair(left, right)] that represent the two parts of the HexString split by the `delimiter`; null if no `delimiter` is found.
   * The `delimiter` itself is removed.
   *
   * `HexString(ABCDEF).splitOnFirst(HexString(CD))` will result in
   * `Pair(HexString(AB), HexString(EF))` where the "CD" is lost in the process.
   *
   * Returns `null` if the original string does not contain `delimiter`
   */
  fun splitOnFirst(delimiter: HexString): Pair<HexString, HexString>? {
    // Steps two characters so a match never straddles a byte boundary, e.g. "CD" is not found
    // inside "0CD0".
    for (i in str.indices step 2) {
      if (!str.startsWith(delimiter.str, startIndex = i)) {
        continue
      }

      val left = HexString(str.substring(0, i))
      val right = HexString(str.substring(i + delimiter.str.length))
      return Pair(left, right)
    }

    return null
  }

  fun startsWith(prefix: HexString): Boolean = str.startsWith(prefix.str)

  /**
   * Removes every repeated trailing copy of suffix, not just one; an empty suffix would loop
   * forever, hence the early return.
   */
  fun trimEnd(suffix: HexString): HexString {
    if (suffix.isEmpty()) {
      return this
    }

    val delimiterLength = suffix.str.length
    var remainingString = this.str
    var didCut = true

    while (didCut) {
      if (remainingString.endsWith(suffix.str)) {
        remainingString = remainingString.substring(0, remainingString.length - delimiterLength)
        didCut = true
      } else {
        didCut = false
      }
    }

    return hex(remainingString)
  }

  /**
   * Splits the HexString so that the Pair's second holds the last [rightSideLength] bytes and the Pair's first
   * holds the bytes before them.
   */
  fun splitFromEnd(rightSideLength: Int): Pair<HexString, HexString> =
      this.splitFromStart(leftSideLength = this.length - rightSideLength)

  /**
   * Splits the HexString into the leftSideLength and the rightSide.
   */
  fun splitFromStart(leftSideLength: Int): Pair<HexString, HexString> =
      Pair(
          this.substringUpTo(leftSideLength),
          this.substringFrom(leftSideLength)
      )

  /**
   * This is the last step after parsing, to make sure that the resulting HexString will
   * to have the required length.
   * @param minLength Required minimum length of the String
   * @param maxLength Required maximum length of the String
   * @return A string that has to have length of length between [minLength] and [maxLength]; could be same, shorter or longer than this string
   */
  fun validate(minLength: Int, maxLength: Int): HexString {
    // A warning is all an inverted range gets; the checks below still run, with the minLength
    // check first.
    val length = this.length
    if (minLength > maxLength) {
      logWarn("HexString", "minLength is larger than maxLength: $minLength > $maxLength")
    }

    val adjustedLength = if (length < minLength) {
      logWarn("HexString", "Length is below minLength and will be padded: $length < $minLength, original: $str")
      minLength
    } else if (length > maxLength) {
      logWarn("HexString", "Length exceeds maxLength and will be cut: $length > $maxLength, original: $str")
      maxLength
    } else {
      return this
    }

    return stringAdjustedToLength(adjustedLength)
  }

  fun validate(exactLength: Int): HexString {
    if (length != exactLength) {
      logWarn("HexString", "Length does not match the required length: $length != $exactLength, original: $str")
    }
    // Pads or cuts using the front style with zero bytes.
    return stringAdjustedToLength(exactLength)
  }

  /**
   * Inner class so it reads the live length and get of its HexString.
   */
  private inner class ByteIterator : Iterator<Byte> {

    var index = 0

    override fun hasNext(): Boolean = index < length

    override fun next(): Byte = get(index++)
  }
}
