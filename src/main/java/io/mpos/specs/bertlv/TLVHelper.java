package io.mpos.specs.bertlv;

import io.mpos.specs.emv.TagCvmCapabilityCvmRequired;
import io.mpos.specs.emv.TagCvmCapabilityNoCvmRequired;
import io.mpos.specs.helper.TagHierarchyHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Static helpers to parse, search, print, serialize and filter top-level arrays of TLV objects.
 */
public class TLVHelper {

    /**
     * Helper method for repetitively calling {@link TlvObject#deserialize(java.nio.ByteBuffer)} with data, until they're
     * mapped to a human-readable representation.
     *
     * @param data The data that is to be converted to human readable format.
     * @return Human readable TLV element. {@code null} means that no TLV data is available in the given input.
     * @see TlvObject#deserialize(java.nio.ByteBuffer)
     */
    public static TlvObject[] deserializeFlatTlvObjects(byte[] data) {
        // No data provided.
        if (data == null) {
            // Null input gives null here, whereas deserializeTlvObjects gives an empty list for
            // null.
            return null;
        }

        return deserializeTlvObjects(data)
                .toArray(new TlvObject[0]);
    }

    /**
     * Parses consecutive top-level TLVs until TlvObject.deserialize returns null or the input runs
     * out. An empty array still makes one deserialize call, because remaining bytes are checked
     * only after the first pass.
     */
    public static List<TlvObject> deserializeTlvObjects(byte[] data) {
        List<TlvObject> result = new LinkedList<>();

        // No data provided.
        if (data == null) {
            return result;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        do {
            TlvObject tlvObject = TlvObject.deserialize(buffer);
            if (tlvObject == null) {
                // Reached end of TLV data
                return result;
            }
            result.add(tlvObject);
        } while (buffer.remaining() > 0);

        return result;
    }

    /**
     * Depth-first search in pre-order: a node is tested before its children, and children are
     * tested in list order. The first hit wins, and a null tag or node gives null.
     */
    private static TlvObject findFirstInternal(final byte[] targetTag, TlvObject currentTlvObject) {
        if (currentTlvObject == null) {
            return null;
        }
        if (targetTag == null) {
            return null;
        }

        if (TagHierarchyHelper.doesMatch(targetTag, currentTlvObject)) {
            return currentTlvObject;
        }

        // `currentTlvObject` is not equal to the searched-for tag and it's not a primitive; we need to search it.
        if (currentTlvObject instanceof ConstructedTlv){
            for (TlvObject child : ((ConstructedTlv) currentTlvObject).getItems()) {
                TlvObject possibleMatch = findFirstInternal(targetTag, child);
                if (possibleMatch != null) {
                    return possibleMatch;
                }
            }
        }
        return null;
    }

    /**
     * Finds the first occurrence of a TLV object with tag value `tagToFind` in given array
     * `arrayOfTlvObjects`. {@code null} is returned if no matching object can be found.
     *
     * @param tagToFind       Tag to search for
     * @param arrayOfTlvObjects Array of deserialized TLV objects, as received from POS
     * @return First found TLV object or {@code null} otherwise
     */
    public static TlvObject findFirstItemInArray(final byte[] tagToFind, final TlvObject[] arrayOfTlvObjects) {
        if (arrayOfTlvObjects == null) {
            return null;
        }

        for (TlvObject tlvObject : arrayOfTlvObjects) {
            if (TagHierarchyHelper.doesMatch(tagToFind, tlvObject)) {
                return tlvObject;
            }
            // A match nested inside a constructed element returns that top-level element, not the
            // nested item.
            if (!tlvObject.isPrimitive()) {
                if (tlvObject.isConstructed()) {
                    if (findFirstInternal(tagToFind, tlvObject) != null) {
                        return tlvObject;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the first occurrence of a primitive TLV object with given tag in given list
     * `listOfTlvObjects`. {@code null} is returned if no matching object can be found.
     * If a constructed object matching the tag itself is found first, {@code null} is returned.
     *
     * @param tagToFind         Tag to search for
     * @param listOfTlvObjects List of deserialized TLV objects, as received from POS
     * @return First found TLV object or {@code null} otherwise
     */
    public static PrimitiveTlv findFirstPrimitiveItemInArray(final byte[] tagToFind, List<TlvObject> listOfTlvObjects) {
        // listOfTlvObjects must be non-null, since toArray is called on it directly.
        return findFirstPrimitiveItemInArray(tagToFind,listOfTlvObjects.toArray(new TlvObject[listOfTlvObjects.size()]));
    }

    /**
     * Finds the first occurrence of a primitive TLV object with given tag in given array
     * `arrayOfTlvObjects`. {@code null} is returned if no matching object can be found.
     * If a constructed object matching the tag itself is found first, {@code null} is returned.
     *
     * @param tagToFind         Tag to search for
     * @param arrayOfTlvObjects Array of deserialized TLV objects, as received from POS
     * @return First found TLV object or {@code null} otherwise
     */
    public static PrimitiveTlv findFirstPrimitiveItemInArray(final byte[] tagToFind, final TlvObject[] arrayOfTlvObjects) {
        if (arrayOfTlvObjects == null) {
            return null;
        }

        for (TlvObject tlvObject : arrayOfTlvObjects) {
            if (tlvObject.isPrimitive()) {
                if (TagHierarchyHelper.doesMatch(tagToFind, tlvObject)) {
                    // Found a matching primitive object. Return this one.
                    return (PrimitiveTlv) tlvObject;
                }

                // Non-matching primitive object, go on with the next one.
                continue;
            }

            // Not a primitive tag. Search for a matching tag inside a constructed one.
            if (tlvObject.isConstructed()) {
                // A constructed object matching the tag itself is treated as a hierarchy level mismatch.
                if (TagHierarchyHelper.doesMatch(tagToFind, tlvObject)) {
                    // A constructed element whose own tag matches ends the whole search with null,
                    // even if a later element would match.
                    return null;
                }

                // If the first nested match is itself constructed, this element is given up and
                // the search moves to the next top-level element.
                TlvObject item = findFirstInternal(tagToFind, tlvObject);
                if (item != null && item.isPrimitive()) {
                    return (PrimitiveTlv) item;
                }
            }
        }
        return null;
    }

    /**
     * Adds a {@link TlvObject} to another array of {@link TlvObject}s, returning a new array containing both.
     *
     * @param arrayOfTlvObjects to transform
     * @param newTLvObject      to add to arrayOfTlvObjects
     * @return Base array extended with new object, as a Java Array.
     */
    public static TlvObject[] getExtendedWithTlvObject(final TlvObject[] arrayOfTlvObjects, final TlvObject newTLvObject) {
        // The input array must be non-null. The result is a new array one slot longer, for example
        // 2 elements become 3 with the new object at index 2.
        TlvObject[] result = new TlvObject[arrayOfTlvObjects.length + 1];
        System.arraycopy(arrayOfTlvObjects, 0, result, 0, arrayOfTlvObjects.length);
        result[result.length - 1] = newTLvObject;
        return result;
    }

    public static void internalPrettyPrint(StringBuilder stringBuilder, final TlvObject[] arrayOfTlvObjects) {
        if (arrayOfTlvObjects == null) {
            stringBuilder.append("<null>");
            return;
        }
        if (arrayOfTlvObjects.length == 0) {
            stringBuilder.append("<empty>");
            return;
        }

        stringBuilder.append('{');
        for (int i = 0; i < arrayOfTlvObjects.length; i++) {
            TlvObject tlvObject = arrayOfTlvObjects[i];
            if (i > 0) {
                stringBuilder.append(", ");
            }

            // An element that is neither PrimitiveTlv nor ConstructedTlv, null included, prints
            // nothing but still gets its separator.
            if (tlvObject instanceof PrimitiveTlv) {
                stringBuilder.append(tlvObject.toString());
            }
            if (tlvObject instanceof ConstructedTlv) {
                stringBuilder.append(tlvObject.toString());
            }
        }
        stringBuilder.append('}');
    }

    public static boolean isTlvNotNullAndContainsValue(PrimitiveTlv tlvObject) {
        if (tlvObject == null) {
            return false;
        }

        if (tlvObject.getValue() == null) {
            return false;
        }

        // A value of zero length counts as having no value.
        return tlvObject.getValue().length != 0;
    }

    public static String prettyPrint(final TlvObject[] arrayOfTlvObjects) {
        StringBuilder stringBuilder = new StringBuilder();
        internalPrettyPrint(stringBuilder, arrayOfTlvObjects);
        return stringBuilder.toString();
    }

    /**
     * Helper method for repetitively calling {@link io.mpos.specs.bertlv.TlvObject#serialize()} on an array of TLV objects.
     * For a {@link io.mpos.specs.bertlv.ConstructedTlv} object, {@link io.mpos.specs.bertlv.ConstructedTlv#serialize()} should be
     * used directly.
     *
     * @param arrayOfTlvObjects Digital object representation of TLV data
     * @return Byte representation of the TLV array.
     */
    public static byte[] serializeFlatTlvObjects(final TlvObject[] arrayOfTlvObjects) {
        // Null or empty input gives null, not an empty array.
        if (arrayOfTlvObjects == null || arrayOfTlvObjects.length == 0) {
            return null;
        }

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (TlvObject item : arrayOfTlvObjects) {
            byte[] serializedBytes = item.serialize();
            try {
                outputStream.write(serializedBytes);
            } catch (IOException e) {
                // The catch exists for the checked exception declared by OutputStream.write; any
                // failure makes the whole result null.
                e.printStackTrace();
                return null;
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * Strips all tags of the private class
     *
     * @param tlvObjects A list of {@link TlvObject}s
     * @return An array of stripped {@link TlvObject}s
     */
    public static TlvObject[] stripAllPrivateTags(List<TlvObject> tlvObjects) {
        return stripAllPrivateTags(tlvObjects.toArray(new TlvObject[0]));
    }

    /**
     * Strips all tags of the private class
     *
     * @param arrayOfTlvObjects An array of {@link TlvObject}s
     * @return An array of stripped {@link TlvObject}s
     */
    public static TlvObject[] stripAllPrivateTags(final TlvObject[] arrayOfTlvObjects) {
        // Removes class 3 tags, keeping only the globally retained ones.
        return stripPrivateTagsAndRetainProvided(arrayOfTlvObjects, Collections.emptyList());
    }

    private static TlvObject[] stripAllTagsWithClass(final TlvObject[] arrayOfTlvObjects, byte cla) {
        ArrayList<TlvObject> list = new ArrayList<>();
        for (TlvObject tlvObject : arrayOfTlvObjects) {
            // Only top-level elements are filtered; children inside a kept constructed element are
            // left untouched.
            if (tlvObject.getCla() != cla){
                list.add(tlvObject);
            }
        }
        return list.toArray(new TlvObject[0]);
    }

    /**
     * Tags that are always retained when private tags are stripped
     */
    public final static List<byte[]> GLOBALLY_RETAINED_TAGS = Arrays.<byte[]>asList(
            TagCvmCapabilityCvmRequired.TAG_BYTES,
            TagCvmCapabilityNoCvmRequired.TAG_BYTES
    );

    /**
     * Strips all tags of the private class, except for given ones
     *
     * @param arrayOfTlvObjects An array of {@link TlvObject}s
     * @param tagsToRetain      The tags that should be retained
     * @return An array of stripped {@link TlvObject}s
     */
    public static TlvObject[] stripPrivateTagsAndRetainProvided(final TlvObject[] arrayOfTlvObjects, List<byte[]> tagsToRetain) {
        // 0x03 is the private class in the two class bits of the first tag byte.
        TlvObject[] stripped = stripAllTagsWithClass(arrayOfTlvObjects, (byte) 0x03);

        ArrayList<TlvObject> merged = new ArrayList<>(Arrays.asList(stripped));

        // Look up each tag array only once
        Set<byte[]> tagsToRetainUnique = new HashSet<>(tagsToRetain);
        // byte[] uses identity equality, so the set drops only repeated references. Two different
        // arrays with the same contents are both looked up.
        tagsToRetainUnique.addAll(TLVHelper.GLOBALLY_RETAINED_TAGS);

        for (byte[] t : tagsToRetainUnique) {
            // The search runs on the unstripped input. A tag nested in a constructed element
            // brings back that whole top-level element, and matches are appended after the kept
            // elements in HashSet iteration order.
            TlvObject tlvObject = TLVHelper.findFirstItemInArray(t, arrayOfTlvObjects);
            if (tlvObject != null && !merged.contains(tlvObject)) {
                merged.add(tlvObject);
            }
        }
        return merged.toArray(new TlvObject[0]);
    }
}
