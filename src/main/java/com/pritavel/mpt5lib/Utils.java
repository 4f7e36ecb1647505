/*
 * Static helpers for the byte protocol: an XOR checksum, conversions between byte sequences and
 * 16-, 32- and 64-bit integers (mostly most significant byte first), an elapsed-time check, and a
 * two-way mapping between Java strings and a one-byte printer text encoding. The readers take
 * bytes from an array or a list of Byte at a 0-based offset and check no bounds, so input that is
 * too short throws from the array or list access. The writers fill dest from index start and keep
 * only the low bits that fit.
 */
package com.pritavel.mpt5lib;

import android.os.SystemClock;

import java.util.ArrayList;

class Utils {

    /**
     * XOR of the first len bytes, starting from 0, so a len of 0 gives 0; the element checksum in
     * UtAndBmpMemories instead starts from 0xCA. Example: bytes 0x01 and 0x03 give 0x02.
     */
    static byte s8_GetCRC_SimpleXor8(byte data[], int len) {
        byte crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i];
        }
        return crc;
    }

    /**
     * Joins length bytes from offset, with the first byte most significant; the 0xFF mask stops a
     * negative byte from sign-extending over the higher bits. Example: 0x12, 0x34 with length 2
     * give 0x1234, and length 0 gives 0. Only lengths up to 4 fit in the int.
     */
    static int getMSBLSB(byte[] data, int offset, int length) { // indexovane od 0
        int c = 0;
        for (int i = 0; i < length; i++) {
            c |= (0xFF & data[offset + i]) << ((length - i - 1) * 8);
        }
        return c;
    }

    /**
     * Convert a list of bytes to an MSB-LSB represented integer
     * <p>
     * index is 0-based.
     */
    static int ZiskejIntMSB_LSB(ArrayList<Byte> aData, int index) { // indexovane od 0
        int c;
        // Takes the four bytes at index to index+3, with the first byte in the top 8 bits; 0x00,
        // 0x00, 0x01, 0x02 give 258, and a first byte of 0x80 or more gives a negative int.
        c = (0xFF & aData.get(index).byteValue()) << 24;
        c |= ((0xFF & aData.get(index + 1).byteValue()) << 16);
        c |= ((0xFF & aData.get(index + 2).byteValue()) << 8);
        c |= (0xFF & aData.get(index + 3).byteValue());
        return c;
    }

    /**
     * Byte index+i is shifted by i*8, so the first byte ends up least significant, the reverse of
     * the order NastavLongMSB_LSB_doPole writes. The cast to long before shifting keeps shifts of
     * 32 to 56 from wrapping as they would in an int. Example: 0x01 followed by seven zero bytes
     * gives 1.
     */
    static long ZiskejLongMSB_LSB(ArrayList<Byte> aData, int index) { // indexovane od 0
        long c = 0;
        for (int i = 0; i < 8; i++)
            c |= (long) (0xFF & aData.get(index + i).byteValue()) << i * 8;
        return c;
    }

    /**
     * Convert two bytes to a MSB-LSB represented int
     */
    static int Ziskej16bUnsignedMSB_LSB(byte[] aData, int offset) {
        // The result is always 0 to 65535 because each byte is masked before it is combined; 0xFF,
        // 0x01 give 65281, not a negative value.
        int c = 0xFF & aData[offset];
        c <<= 8;
        c |= ( 0xFF & aData[offset + 1]) ;
        return c;
    }

    /**
     * Vezme dva bajty v poli a spoji je v unsigned
     */
    static int Ziskej16bUnsignedMSB_LSB(ArrayList<Byte> aData, int offset) {
        // Works like the array overload but unboxes Byte elements from the list, so a null element
        // throws.
        int c = 0xFF & aData.get(offset).byteValue();
        c <<= 8;
        c |= ( 0xFF & aData.get(offset + 1).byteValue());
        return c;
    }

    /**
     * Store U16 val in two-byte array MSB_LSB, starting at dest[start]
     */
    public static void Nastav16bUnsignedMSB_LSB_doPole(byte[] dest, int start, int val) {
        // Only the low 16 bits of val are stored: 0x12345 writes 0x23, 0x34 is dropped, giving
        // 0x23, 0x45. Ziskej16bUnsignedMSB_LSB reads the pair back.
        dest[start] = (byte) ((val >> 8) & 0xff);
        dest[start + 1] = (byte) (val & 0xff);
    }

    /**
     * Store U64 val in eight-byte array MSB_LSB, starting at dest[start]
     */
    public static void NastavLongMSB_LSB_doPole(byte[] dest, int start, long val) {
        // Writes the most significant byte first; val 1 gives seven zero bytes followed by 0x01.
        dest[start] = (byte) ((val >> 56) & 0xff);
        dest[start + 1] = (byte) ((val >> 48) & 0xff);
        dest[start + 2] = (byte) ((val >> 40) & 0xff);
        dest[start + 3] = (byte) ((val >> 32) & 0xff);
        dest[start + 4] = (byte) ((val >> 24) & 0xff);
        dest[start + 5] = (byte) ((val >> 16) & 0xff);
        dest[start + 6] = (byte) ((val >> 8) & 0xff);
        dest[start + 7] = (byte) ((val & 0xff));
    }

    /**
     * Store U32 val in four-byte array MSB_LSB, starting at dest[start]
     */
    public static void Nastav32bUnsignedMSB_LSB_doPole(byte[] dest, int start, int val) {
        // Reverses ZiskejIntMSB_LSB for an array: 258 writes 0x00, 0x00, 0x01, 0x02, and a
        // negative val keeps its two's-complement bytes.
        dest[start] = (byte) ((val >> 24) & 0xff);
        dest[start + 1] = (byte) ((val >> 16) & 0xff);
        dest[start + 2] = (byte) ((val >> 8) & 0xff);
        dest[start + 3] = (byte) (val & 0xff);
    }

    /**
     * Vrati true, pokud uplynul dany cas
     */
    static boolean Timeout(long started, int timeoutTimeMs) {
        // started must come from SystemClock.elapsedRealtime(). The comparison is strict, so with
        // started 1000 and a timeout of 500 the result turns true only once the clock is past
        // 1500.
        return ((started + timeoutTimeMs) < SystemClock.elapsedRealtime());
    }

    /**
     * Prekoduj normalni text do kodovani tisku
     */
    static byte[] PrekodujTtext(String s) {
        // Each char becomes one byte, so the result is s.length() bytes long.
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            byte res = (byte) ' ';     //priznak ze znak nenasel
            // Capital letters with diacritics map to 0x80 to 0x8E and their lowercase forms to
            // 0x90 to 0x9E. Four umlaut letters and two breve letters map to 0xA0 to 0xA5. Any
            // other char, including each half of a surrogate pair, becomes a space.
            switch (c) {
                case 'Á':
                    res = (byte) 0x80;
                    break;
                case 'Č':
                    res = (byte) 0x81;
                    break;
                case 'Ď':
                    res = (byte) 0x82;
                    break;
                case 'Ě':
                    res = (byte) 0x83;
                    break;
                case 'É':
                    res = (byte) 0x84;
                    break;
                case 'Í':
                    res = (byte) 0x85;
                    break;
                case 'Ň':
                    res = (byte) 0x86;
                    break;
                case 'Ó':
                    res = (byte) 0x87;
                    break;
                case 'Ř':
                    res = (byte) 0x88;
                    break;
                case 'Š':
                    res = (byte) 0x89;
                    break;
                case 'Ť':
                    res = (byte) 0x8a;
                    break;
                case 'Ú':
                    res = (byte) 0x8b;
                    break;
                case 'Ů':
                    res = (byte) 0x8c;
                    break;
                case 'Ý':
                    res = (byte) 0x8d;
                    break;
                case 'Ž':
                    res = (byte) 0x8e;
                    break;

                case 'á':
                    res = (byte) 0x90;
                    break;
                case 'č':
                    res = (byte) 0x91;
                    break;
                case 'ď':
                    res = (byte) 0x92;
                    break;
                case 'ě':
                    res = (byte) 0x93;
                    break;
                case 'é':
                    res = (byte) 0x94;
                    break;
                case 'í':
                    res = (byte) 0x95;
                    break;
                case 'ň':
                    res = (byte) 0x96;
                    break;
                case 'ó':
                    res = (byte) 0x97;
                    break;
                case 'ř':
                    res = (byte) 0x98;
                    break;
                case 'š':
                    res = (byte) 0x99;
                    break;
                case 'ť':
                    res = (byte) 0x9a;
                    break;
                case 'ú':
                    res = (byte) 0x9b;
                    break;
                case 'ů':
                    res = (byte) 0x9c;
                    break;
                case 'ý':
                    res = (byte) 0x9d;
                    break;
                case 'ž':
                    res = (byte) 0x9e;
                    break;

                case 'Ä':
                    res = (byte) 0xa2;
                    break;
                case 'Ö':
                    res = (byte) 0xa4;
                    break;
                case 'ä':
                    res = (byte) 0xa3;
                    break;
                case 'ö':
                    res = (byte) 0xa5;
                    break;

                case 'Ă':
                    res = (byte) 0xa0;
                    break;
                case 'ă':
                    res = (byte) 0xa1;
                    break;

                default:
                    res = (byte) ' ';
            }
            // This check runs after the switch and overrides it. Chars from 32 to 0x80 pass
            // through as their own code, so printable ASCII stays unchanged and control chars
            // below 32 become spaces.
            if (s.charAt(i) <= 0x80 && s.charAt(i) >= 32) res = (byte) s.charAt(i);
            bytes[i] = res;
        }
        return bytes;
    }


    /**
     * Decodes at most maxLength bytes from startAt and stops early at a zero byte, which is not
     * included. The mapped bytes turn back into the letters the encoder produces.
     */
    static String PrekodujTtext(byte[] bytes, int startAt, int maxLength) {
        String res = "";
        for (int i = 0; i < maxLength; i++) {
            if (bytes[startAt + i] == 0) break;// dosahl jsem konce stringu v byte Stringu
            char c = ' ';
            // The & 255 turns the signed byte into 0 to 255 so that the cases above 0x7F can
            // match.
            switch ((bytes[startAt + i]) & 255) {
                case 0x80:
                    c = 'Á';
                    break;
                case 0x81:
                    c = 'Č';
                    break;
                case 0x82:
                    c = 'Ď';
                    break;
                case 0x83:
                    c = 'Ě';
                    break;
                case 0x84:
                    c = 'É';
                    break;
                case 0x85:
                    c = 'Í';
                    break;
                case 0x86:
                    c = 'Ň';
                    break;
                case 0x87:
                    c = 'Ó';
                    break;
                case 0x88:
                    c = 'Ř';
                    break;
                case 0x89:
                    c = 'Š';
                    break;
                case 0x8a:
                    c = 'Ť';
                    break;
                case 0x8b:
                    c = 'Ú';
                    break;
                case 0x8c:
                    c = 'Ů';
                    break;
                case 0x8d:
                    c = 'Ý';
                    break;
                case 0x8e:
                    c = 'Ž';
                    break;

                case 0x90:
                    c = 'á';
                    break;
                case 0x91:
                    c = 'č';
                    break;
                case 0x92:
                    c = 'ď';
                    break;
                case 0x93:
                    c = 'ě';
                    break;
                case 0x94:
                    c = 'é';
                    break;
                case 0x95:
                    c = 'í';
                    break;
                case 0x96:
                    c = 'ň';
                    break;
                case 0x97:
                    c = 'ó';
                    break;
                case 0x98:
                    c = 'ř';
                    break;
                case 0x99:
                    c = 'š';
                    break;
                case 0x9a:
                    c = 'ť';
                    break;
                case 0x9b:
                    c = 'ú';
                    break;
                case 0x9c:
                    c = 'ů';
                    break;
                case 0x9d:
                    c = 'ý';
                    break;
                case 0x9e:
                    c = 'ž';
                    break;

                case 0xa2:
                    c = 'Ä';
                    break;
                case 0xa4:
                    c = 'Ö';
                    break;
                case 0xa3:
                    c = 'ä';
                    break;
                case 0xa5:
                    c = 'ö';
                    break;

                case 0xa0:
                    c = 'Ă';
                    break;
                case 0xa1:
                    c = 'ă';
                    break;

                default:
                    // Here the byte is compared signed, and values from 0x80 upward are negative.
                    // Only bytes 32 to 127 are kept as characters; any other byte becomes a space.
                    if ((bytes[startAt + i]) <= 0x80 && (bytes[startAt + i]) >= 32) c = (char) bytes[startAt + i];
                    else c = ' ';
            }
            res = res + c;
        }
        return res;
    }
}
