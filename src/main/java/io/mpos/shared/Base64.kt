/*
 * Converts between bytes and Base64 text over the A–Z, a–z, 0–9, '+', '/' alphabet. Encoding reads
 * the input six bits at a time through BitCursor and maps each value to a character. It then pads
 * the text to a multiple of four. Decoding reads four characters at a time into a 24-bit group and
 * writes up to three bytes from it.
 */
package io.mpos.shared

internal object Base64 {

    private val encode: CharArray =
        ('A'..'Z')
            .plus('a'..'z')
            .plus('0'..'9')
            .plus('+')
            .plus('/')
            .toCharArray()

    private val pad: Array<String> =
        arrayOf("", "=", "==", "===")

    private fun decode(c: Char): Int =
        when (c) {
            in 'A'..'Z' -> c - 'A'
            in 'a'..'z' -> c - 'a' + 26
            in '0'..'9' -> c - '0' + 52
            '+' -> 62
            '/' -> 63
            '=' -> 0
            else -> throw Base64DecodingException("Bad character '$c'")
        }

    fun decode(s: String): ByteArray {
        // The output size counts only data characters: 'TWE=' trims to 3 characters, which is 18
        // bits and so 2 bytes.
        val length = s.trimEnd('=').length * 6 / 8
        val decoded = ByteArray(length)
        var pos = 0

        s.chunked(4).forEach { chunk ->
            val quad =
                if (chunk.length == 4) {
                    chunk
                } else {
                    // A short final chunk is filled with '=', which decodes as 0.
                    chunk + pad[4 - chunk.length]
                }

            val n =
                (decode(quad[0]) shl 18) or
                    (decode(quad[1]) shl 12) or
                    (decode(quad[2]) shl 6) or
                    decode(quad[3])

            decoded[pos++] = ((n shr 16) and 0xff).toByte()
            // The second and third bytes are written only while room remains, so the zero bits
            // that padding added are dropped.
            if (pos < length) {
                decoded[pos++] = ((n shr 8) and 0xff).toByte()
            }
            if (pos < length) {
                decoded[pos++] = (n and 0xff).toByte()
            }
        }

        return decoded
    }

    fun encode(a: ByteArray, padded: Boolean = true): String {
        val length = ((a.size + 2) / 3) * 4
        val builder = StringBuilder(length)

        val cursor = BitCursor(a, bits = 6)

        while (cursor.hasNext()) {
            val idx = cursor.next()
            builder.append(encode[idx])
        }

        if (padded) {
            // Padding fills the text up to the rounded length: 1 input byte gives 2 characters
            // against a length of 4, so '==' is added.
            builder.append(pad[length - builder.length])
        }

        return builder.toString()
    }

}
