package io.mpos.specs.helper;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;

public class TagHierarchyHelper {
    /**
     * Checks whether the specified tag bytes match with the tag bytes of {@code tlvObject}
     * @param tagBytes the tag bytes to be checked
     * @param tlvObject the {@link TlvObject} containing the tag bytes to be checked
     * @return {@code true} whether the tag bytes are matching, {@code false} otherwise
     */
    public static boolean doesMatch(byte[] tagBytes, TlvObject tlvObject) {
        // Tags are compared byte for byte, so {0x00, 0x6F} does not match {0x6F}.
        return Arrays.equals(tagBytes, tlvObject.getTagBytes());
    }

    private static class DoesNotMatchException extends Exception { }

    /**
     * Matches the tree against tagPath in pre-order and returns how many nodes the subtree used. A
     * tree with more nodes than the path, or any tag out of order, throws.
     */
    private static int checkRecursivelyOrThrowException(int index, byte[][] tagPath, TlvObject tlv) throws DoesNotMatchException {
        if(index >= tagPath.length) {
            throw new DoesNotMatchException();
        } else if(!TagHierarchyHelper.doesMatch(tagPath[index], tlv)) {
            throw new DoesNotMatchException();
        } else {
            if(tlv instanceof PrimitiveTlv) {
                return 1;
            } else if(tlv instanceof ConstructedTlv) {
                ConstructedTlv constructedTlv = (ConstructedTlv) tlv;
                int checked = 1;
                int lastIndex = index + 1;
                for(TlvObject child : constructedTlv.getItems()) {
                    int result = checkRecursivelyOrThrowException(lastIndex, tagPath, child);
                    // Each child begins at the path index right after everything its earlier
                    // siblings used.
                    lastIndex += result;
                    checked += result;
                }
                return checked;
            } else {
                throw new IllegalStateException("Found object that is neither PrimitiveTlv nor ConstructedTlv. This should not happen.");
            }
        }
    }

    /**
     * Checks whether of the specified {@link TlvObject} tree structure conforms to the specified tag path.
     *
     * This check requires the whole {@link TlvObject} tree to be present.
     *
     * @param tagPath From which to derive the expected tag tree structure.
     * @param tlv The {@link TlvObject} tree to be compared.
     * @return true, iff the {@link TlvObject} tree conforms with the specified tag paths.
     */
    private static boolean isConform(byte[][] tagPath, TlvObject tlv) {
        if(tagPath == null || tagPath.length == 0) {
            return true;
        }
        try {
            checkRecursivelyOrThrowException(0, tagPath, tlv);
        } catch(DoesNotMatchException e) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether or not the specified {@link TlvObject} contains *at least* all of the specified tag paths.
     *
     * This check does not require the whole tree to be present.
     *
     * @param templateBytes The tag of the template to which all of the specified tags should belong.
     * @param requiredTags  The tags to be found inside the specified {@link TlvObject}.
     * @param tlvObject     The {@link TlvObject} to be checked.
     * @return <code>true</code> if the specified {@link TlvObject} contains *at least* all of the specified tags.
     */
    public static boolean templateHasAtLeast(byte[] templateBytes, byte[][] requiredTags, TlvObject tlvObject) {
        if(templateBytes == null) {
            throw new IllegalArgumentException("The templateBytes array must not be null");
        }
        if(requiredTags == null) {
            throw new IllegalArgumentException("The requiredTags array must not be null");
        }
        if(tlvObject == null) {
            throw new IllegalArgumentException("The TLV object must not be null. Most likely, you tried to wrap a response that does not have any TLV with a class that requires at least one.");
        }
        if(!(tlvObject instanceof ConstructedTlv)) {
            throw new IllegalArgumentException("The TLV object must be a sub class of ConstructedTlv");
        }
        ConstructedTlv tlv = (ConstructedTlv) tlvObject;

        int startAt = 0;
        // The first entry may repeat the template's own tag, and is then skipped instead of
        // searched for among the children.
        if(requiredTags.length > 0 && Arrays.equals(requiredTags[0], templateBytes)) {
            startAt = 1;
        }

        for(int i = startAt; i < requiredTags.length; i++) {
            boolean found = false;
            // Only direct children are searched, and their order and any extra children do not
            // matter.
            for(TlvObject object : tlv.getItems()) {
                if(doesMatch(requiredTags[i], object)) {
                    found = true;
                    break;
                }
            }
            if(!found) {
                return false;
            }
        }

        return true;
    }

}
