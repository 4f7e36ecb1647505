/*
 * Walks a TLV tree depth-first, computing for each node an indent of two spaces per depth level
 * (level 3 gives six spaces) and its tag in hex, and for primitive nodes the value decoded as
 * US-ASCII.
 */
package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;

public class TagLogHelper {
    private static String indent(int indentLevel) {
        char[] indent = new char[indentLevel * 2];
        Arrays.fill(indent, ' ');
        return new String(indent);
    }

    public static void logFullTlv(String additionalInformation, TlvObject tlv) {
        if(tlv != null) {
            logFullTlv(additionalInformation, tlv, 0);
        }
    }

    private static void logFullTlv(String additionalInformation, TlvObject tlv, int indentLevel) {
        if(tlv == null) {
            return;
        }
        // A constructed node without tag bytes gets no indent or hex of its own, but its children
        // are still visited one level deeper; the root sits at level 0.
        if (tlv instanceof ConstructedTlv) {
            if(tlv.getTagBytes() != null) {
                String indent = indent(indentLevel);
                String tagHex = ByteHelper.toHexString(tlv.getTagBytes());
            }
            ConstructedTlv constructedTlvObject = (ConstructedTlv) tlv;
            for (TlvObject tlvObject : constructedTlvObject.getItems()) {
                logFullTlv(additionalInformation, tlvObject, indentLevel + 1);
            }
        } else {
            String indent = indent(indentLevel);
            String tagHex = ByteHelper.toHexString(tlv.getTagBytes());
            String primitiveValue = EnDecodeHelper.fromAscii(((PrimitiveTlv) tlv).getValue());
        }
    }

}
