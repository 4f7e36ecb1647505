/*
 * Wraps a reader's APDU reply, carried in a block frame, as its status words, an unsolicited flag
 * taken from the frame's control byte, and a parsed BER-TLV tree. One of the two static parse
 * methods builds the base object. Typed subclasses pass it to the protected copy constructor, call
 * validate, and read values through the tag lookups. Validation asks the overridable
 * getExpectedTags and expectsUnsolicited hooks, so a subclass states the shape it expects just by
 * overriding them. Lookups search the whole tree depth-first, and failures are reported as
 * MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagHierarchyHelper;
import io.mpos.specs.iso7816.ApduResponse;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Iterator;

public class MiuraResponse extends ApduResponse {

    /**
     * Set only by the parse methods and carried over by the copy constructor; validate compares it
     * with expectsUnsolicited.
     */
    private boolean unsolicited;
    /**
     * Root of the parsed data; stays null when the data is null or empty, or when the lenient
     * parser hits a parse error.
     */
    TlvObject tlv = null;

    private MiuraResponse(byte sw1, byte sw2, byte[] data) {
        super(sw1, sw2, data);
    }

    /**
     * Used by the typed subclasses: the new object refers to the same TLV tree as the source and
     * keeps its unsolicited flag, so nothing is parsed again.
     */
    protected MiuraResponse(MiuraResponse response) {
        super(response.getSw1(), response.getSw2(), response.getData());
        tlv = response.tlv;
        unsolicited = response.unsolicited;
    }

    /**
     * Unlike findTlv, a missing tag is an error here rather than null, and a constructed match is
     * rejected as well.
     */
    final PrimitiveTlv findPrimitiveTlv(TlvObject tlvObject, byte[] tagBytes) throws MiuraResponseException {
        TlvObject tlv2 = findTlv(tagBytes, tlvObject);
        if (tlv2 == null) {
            throw new MiuraResponseException(this, "Could not find the expected tag=" + ByteHelper.toHexString(tagBytes));
        } else if (!(tlv2 instanceof PrimitiveTlv)) {
            throw new MiuraResponseException(this, "The tag if found was not primitive=" + ByteHelper.toHexString(tagBytes));
        } else {
            return (PrimitiveTlv) tlv2;
        }
    }

    /**
     * Depth-first and pre-order: the node itself is tested first, then each child in order, and
     * the first match anywhere wins, so a tag that occurs twice yields the earlier one. Returns
     * null when nothing matches; null arguments throw instead.
     */
    private TlvObject findTlv(byte[] tagBytes, TlvObject tlvObject) throws MiuraResponseException {
        if (tlvObject == null) {
            throw new MiuraResponseException(this, "The TLV object must not be null");
        } else if (tagBytes == null) {
            throw new MiuraResponseException(this, "The tagBytes array must not be null");
        } else if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
            return tlvObject;
        } else {
            if (tlvObject instanceof ConstructedTlv) {
                ConstructedTlv constructed = (ConstructedTlv) tlvObject;
                Iterator iterator = constructed.getItems().iterator();

                while (iterator.hasNext()) {
                    TlvObject child = (TlvObject) iterator.next();
                    TlvObject found = this.findTlv(tagBytes, child);
                    if (found != null) {
                        return found;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Unlike findTlv, it keeps descending below a match, so nested items with the same tag are all
     * added, in pre-order.
     */
    private void collectTlvs(byte[] tagBytes, TlvObject tlvObject, ArrayList<TlvObject> result) {
        if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
            result.add(tlvObject);
        }

        if (tlvObject instanceof ConstructedTlv) {
            ConstructedTlv constructed = (ConstructedTlv) tlvObject;
            Iterator iterator = constructed.getItems().iterator();

            while (iterator.hasNext()) {
                TlvObject child = (TlvObject) iterator.next();
                this.collectTlvs(tagBytes, child, result);
            }
        }

    }

    /**
     * Strict variant: a TLV parse error in the data escapes to the caller.
     */
    public static MiuraResponse parseMagic(IsoBlockFrame frame) {
        ApduResponse apdu = ApduResponse.deserialize(frame.getInf());
        MiuraResponse response = new MiuraResponse(apdu.getSw1(), apdu.getSw2(), apdu.getData());
        // Tests bit 0x40 of the frame's PCB: a PCB of 0x40 or 0x41 gives true, and 0x00 gives
        // false.
        response.unsolicited = (frame.getPcb() & 64) == 64;
        TlvObject parsedTlv;
        // No data means no TLV, so tlv remains null.
        if (response.getData() != null && response.getData().length > 0) {
            parsedTlv = TlvObject.deserialize(response.getData());
            response.tlv = parsedTlv;
        }
        return response;
    }

    /**
     * Same as parseMagic, except that the listed parse exceptions leave tlv null instead of
     * escaping; errors thrown by ApduResponse.deserialize are not caught.
     */
    public static MiuraResponse parseMagicIgnoreParseErrors(IsoBlockFrame frame){
        ApduResponse apdu = ApduResponse.deserialize(frame.getInf());
        MiuraResponse response = new MiuraResponse(apdu.getSw1(), apdu.getSw2(), apdu.getData());
        response.unsolicited = (frame.getPcb() & 64) == 64;
        try {
            TlvObject parsedTlv;
            if (response.getData() != null && response.getData().length > 0) {
                parsedTlv = TlvObject.deserialize(response.getData());
                response.tlv = parsedTlv;
            }
        }catch (                IllegalArgumentException |
                ArrayIndexOutOfBoundsException |
                IllegalStateException |
                BufferUnderflowException |
                BufferOverflowException e){
            //the data may not be a tlv structure
            //in that case the tlv stays null
        }

        return response;
    }


    /**
     * Searches from the root; unlike requirePrimitiveTlv, a constructed match is returned.
     */
    final TlvObject requireTlv(byte[] tagBytes) throws MiuraResponseException {
        TlvObject found = this.findTlv(tagBytes, this.tlv);
        if (null == found) {
            throw new MiuraResponseException(this, "Could not find the expected tag " + ByteHelper.toHexString(tagBytes));
        } else {
            return found;
        }
    }

    protected final PrimitiveTlv requirePrimitiveTlv(byte[] tagBytes) throws MiuraResponseException {
        return findPrimitiveTlv(this.tlv, tagBytes);
    }

    /**
     * The first primitive item with this tag anywhere in the response; throws when it is missing
     * or constructed.
     */
    protected final PrimitiveTlv getPrimitiveTlv(byte[] tagBytes) throws MiuraResponseException {
        return findPrimitiveTlv(this.tlv, tagBytes);
    }

    /**
     * Hook for validate: null (the default) or an empty array skips the tag check, a single entry
     * must be the root's tag, and with more entries the first is the template tag that must
     * contain the rest.
     */
    protected byte[][] getExpectedTags() {
        byte[][] tags = null;
        return tags;
    }

    /**
     * Hook for validate; with this default the response must not be unsolicited.
     */
    protected boolean expectsUnsolicited() {
        return false;
    }

    /**
     * Every item with the tag, in pre-order, or an empty list when none match.
     */
    final ArrayList<TlvObject> findAllTlvs(byte[] tagBytes) {
        ArrayList result = new ArrayList();
        this.collectTlvs(tagBytes, this.tlv, result);
        return result;
    }

    /**
     * The unsolicited check runs first, so a response with the wrong flag fails before its tags
     * are looked at.
     */
    protected final void validate() throws MiuraResponseException {
        if (this.unsolicited && !this.expectsUnsolicited()) {
            throw new MiuraResponseException(this, "The response is unsolicited but shouldn't be");
        } else if (!this.unsolicited && this.expectsUnsolicited()) {
            throw new MiuraResponseException(this, "The response is not unsolicited but should be");
        } else {
            byte[][] expectedTags = this.getExpectedTags();
            if (expectedTags != null) {
                if (expectedTags.length == 1) {
                    if (!TagHierarchyHelper.doesMatch(expectedTags[0], this.tlv)) {
                        throw new MiuraResponseException(this, "Could not match expected tag bytes (" + ByteHelper.toHexString(expectedTags[0]) + ") with received tag: " + ByteHelper.toHexString(this.tlv.getTagBytes()));
                    }
                } else if (expectedTags.length > 0) {
                    byte[] templateTag = expectedTags[0];

                    try {
                        // The whole array, template tag included, is handed to the helper, and an
                        // IllegalArgumentException from it is rethrown as MiuraResponseException.
                        if (!TagHierarchyHelper.templateHasAtLeast(templateTag, expectedTags, this.tlv)) {
                            throw new MiuraResponseException(this, "Could not match hierarchy for template!");
                        }

                        return;
                    } catch (IllegalArgumentException e) {
                        throw new MiuraResponseException(this, e.getLocalizedMessage());
                    }
                }

            }
        }
    }

    public final TlvObject getTlv() {
        return this.tlv;
    }

    public final boolean isUnsolicited() {
        return this.unsolicited;
    }

    public final boolean isSwCode16() {
        return this.getSWCode() == 16;
    }

    /**
     * Compares signed bytes: -97 is 0x9F, so this matches the status word 9F 0F.
     */
    public final boolean isNfcStatusError() {
        return this.getSw1() == -97 && this.getSw2() == 15;
    }

    @Override
    public String toString() {
        return "MiuraResponse{statusWord=" + ByteHelper.toHexString(this.getSw1(), this.getSw2()) + ", isUnsolicited=" + this.unsolicited + ", tlv=" + tlv + '}';
    }
}
