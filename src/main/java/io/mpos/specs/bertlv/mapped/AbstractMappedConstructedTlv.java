/*
 * Base for constructed TLVs that carry a description, which subclasses supply through
 * getDescription and toString prints.
 */
package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;

public abstract class AbstractMappedConstructedTlv extends ConstructedTlv {

    public AbstractMappedConstructedTlv(final byte[] tagBytes) {
        super(tagBytes);
    }

    public AbstractMappedConstructedTlv(final byte cla, final int tag) {
        super(cla, tag);
    }

    public abstract String getDescription();

    @Override
    public String toString() {
        String itemsString = "none";
        // A null or empty item list prints as "none"; otherwise each child's own toString is
        // written on a line of its own.
        if (items != null && items.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (TlvObject tlv : items) {
                sb.append(tlv.toString());
                sb.append("\n");
            }
            itemsString = sb.toString();
        }
        return "ConstructedTlv{" +
                getDescription() +
                ", tagBytes=" + ByteHelper.toHexString(getTagBytes()) +
                (cacheSerialization != null ?
                        ", cacheSerialization=" + ByteHelper.toHexString(cacheSerialization) : "") +
                ", items=[" + itemsString +
                "]}";
    }
}
