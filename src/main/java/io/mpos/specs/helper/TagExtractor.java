package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides helper methods to extract tags from a TLV structure hierarchy.
 */
public class TagExtractor {

    /**
     * Checks whether or not the specified {@link TlvObject} contains a primitive object with the specified tag.
     *
     * See {@link #extractFirstPrimitive} for more information.
     *
     * @param tagBytes  The tag bytes of the primitive item in question.
     * @param tlvObject The {@link TlvObject} representing outer EMV tag.
     * @return <code>true</code> if there's a matching primitive object contained in the current TLV structure hierarchy.
     */
    public static boolean containsPrimitive(byte[] tagBytes, TlvObject tlvObject) {
        // Only a primitive counts, so a constructed object with the same tag found first yields
        // false.
        PrimitiveTlv primitiveTlv = extractFirstPrimitive(tagBytes, tlvObject);
        return primitiveTlv != null;
    }

    /**
     * Finds all primitive items contained in the specified {@link TlvObject} with the specified tag.
     * The items are found at all levels of the object model, not just the first level.
     *
     * @param tagBytes  The tag bytes of the primitive items in question.
     * @param tlvObject The {@link TlvObject} representing outer EMV tag.
     * @return A {@link List} containing all specified primitive items. Note that this list might be empty (but not null).
     */
    public static List<PrimitiveTlv> extractAllPrimitives(byte[] tagBytes, TlvObject tlvObject) {
        List<PrimitiveTlv> primitiveTlvObjects = new LinkedList<PrimitiveTlv>();
        extractAllPrimitivesInternal(tagBytes, tlvObject, primitiveTlvObjects);
        return primitiveTlvObjects;
    }

    /**
     * Recursively finds all primitive items at each level of the object model.
     *
     * @param tagBytes                 The tag bytes of the primitive items in question.
     * @param tlvObject                The {@link TlvObject} representing a node/level in the object model.
     * @param foundPrimitiveTlvObjects The {@link List} of all found primitive objects so far.
     */
    private static void extractAllPrimitivesInternal(byte[] tagBytes, TlvObject tlvObject, List<PrimitiveTlv> foundPrimitiveTlvObjects) {
        // The node is also matched itself before its children are visited, so results are in
        // depth-first order.
        if ((TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) && (tlvObject instanceof PrimitiveTlv)) {
            foundPrimitiveTlvObjects.add((PrimitiveTlv) tlvObject);
        }
        if (tlvObject instanceof ConstructedTlv) {
            for (TlvObject singleTlvObject : ((ConstructedTlv) tlvObject).getItems()) {
                extractAllPrimitivesInternal(tagBytes, singleTlvObject, foundPrimitiveTlvObjects);
            }
        }
    }

    /**
     * Finds the first item that matches the specified tag.
     * Note that this check traverses the hierarchy depth-first.
     *
     * @param tag       The tag to find.
     * @param tlvObject The {@link TlvObject} representing outer EMV tag.
     * @return The first item that matches the specified tag or <b>null</b> if no match has been found.
     */
    public static PrimitiveTlv extractFirstPrimitive(byte[] tag, TlvObject tlvObject) {
        // The search stops at the first tag match of any kind. If that match is constructed, the
        // result is null even when a primitive with the same tag exists deeper or later.
        TlvObject template = findFirstInternal(tag, tlvObject);
        if (template instanceof PrimitiveTlv) {
            return (PrimitiveTlv) template;
        }
        return null;
    }

    /**
     * Finds the first item that matches the specified tag.
     * Note that this check traverses the hierarchy depth-first.
     *
     * @param tag       The tag to find.
     * @param tlvObject The {@link TlvObject} representing outer EMV tag.
     * @return The first item that matches the specified tag or <b>null</b> if no match has been found.
     */
    public static ConstructedTlv extractFirstTemplate(int tag, TlvObject tlvObject) {
        // The int is turned into bytes with leading zero bytes dropped, so tag 0x6F matches the
        // one-byte tag {0x6F}.
        return extractFirstTemplate(ByteHelper.intToStrippedByteArray(tag), tlvObject);
    }

    /**
     * Finds the first item that matches the specified tag.
     * Note that this check traverses the hierarchy depth-first.
     *
     * @param tags      The tag to find.
     * @param tlvObject The {@link TlvObject} representing outer EMV tag.
     * @return The first item that matches the specified tag or <b>null</b> if no match has been found.
     */
    public static ConstructedTlv extractFirstTemplate(byte[] tags, TlvObject tlvObject) {
        TlvObject template = findFirstInternal(tags, tlvObject);
        if (template instanceof ConstructedTlv) {
            return (ConstructedTlv) template;
        }
        return null;
    }

    private static TlvObject findFirstInternal(byte[] tagBytes, TlvObject tlvObject) {
        if(tlvObject == null) {
            throw new IllegalArgumentException("The TLV object must not be null");
        }
        if(tagBytes == null) {
            throw new IllegalArgumentException("The tagBytes array must not be null");
        }
        // The match is checked on a node before its children, which makes the traversal pre-order.
        if (TagHierarchyHelper.doesMatch(tagBytes, tlvObject)) {
            return tlvObject;
        }
        if (tlvObject instanceof ConstructedTlv) {
            for (TlvObject singleTlvObject : ((ConstructedTlv) tlvObject).getItems()) {
                TlvObject template = findFirstInternal(tagBytes, singleTlvObject);
                if (template != null) {
                    return template;
                }
            }
        }
        return null;
    }

}
