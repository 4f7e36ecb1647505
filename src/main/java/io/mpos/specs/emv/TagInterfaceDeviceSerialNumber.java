/*
 * Wraps the interface device serial number (tag 9F1E) as an alphanumeric TLV without any length
 * checks. create takes the bytes as given, and wrap adds only a tag check against TAG_BYTES before
 * delegating to create.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 9F1E
 */
public class TagInterfaceDeviceSerialNumber extends MappedAlphanumericTlv {
    
    
    public static int TAG = 0x9F1E;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagInterfaceDeviceSerialNumber(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagInterfaceDeviceSerialNumber create(final byte[] value) {
        return new TagInterfaceDeviceSerialNumber(value);
    }

    /**
     * Throws IllegalArgumentException naming the expected tag in hex when the TLV carries a
     * different tag.
     */
    public static TagInterfaceDeviceSerialNumber wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagInterfaceDeviceSerialNumber.create(primitiveTlv.getValue());
    }
    
    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

}
