/*
 * Builds a map from contactless kernel identifier to kernel version string out of a reader
 * response. An NFC status error ends construction early with an empty map. A 20-byte payload skips
 * validation, and every other payload is validated before the kernel-information elements are
 * scanned. Each constructed element adds one entry taken from its identifier and version tags.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ContactlessKernelVersionTlv;
import io.mpos.accessories.miura.obfuscated.IdentifierTlv;
import io.mpos.accessories.miura.obfuscated.MiuraContactlessKernelInformation;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Map;
import java.util.TreeMap;

public class MiuraResponseGetContactlessKernelHashValues extends MiuraResponse {
    /**
     * Sorted by identifier. It stays empty when the NFC status error path returns early or when no
     * constructed element matches.
     */
    private Map<String, String> kernelHashes = new TreeMap<>();

    private MiuraResponseGetContactlessKernelHashValues(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);

        // Returning here skips validate and leaves kernelHashes empty, so callers get an empty map
        // rather than an exception.
        if (isNfcStatusError())
            return;

        // a response of exactly 20 bytes is not validated
        if (rawResponse.getData().length != 20)
            validate();

        for(TlvObject object : findAllTlvs(MiuraContactlessKernelInformation.tagBytes)) {
            // Primitive matches carry no nested identifier or version tags and are skipped.
            if(object instanceof ConstructedTlv == false)
                continue;

            MiuraContactlessKernelInformation kernelInfo = MiuraContactlessKernelInformation.wrap((ConstructedTlv)object);
            IdentifierTlv identifierTlv = IdentifierTlv.fromPrimitive(findPrimitiveTlv(kernelInfo, IdentifierTlv.TAG));
            ContactlessKernelVersionTlv contactlessKernelVersionTlv = ContactlessKernelVersionTlv.fromPrimitive(findPrimitiveTlv(kernelInfo, ContactlessKernelVersionTlv.TAG));
            // A repeated identifier overwrites the hash stored earlier.
            kernelHashes.put(identifierTlv.getValueAsString(), contactlessKernelVersionTlv.getValueAsString());
        }
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.tag, MiuraContactlessKernelInformation.tagBytes};
    }

    public static MiuraResponseGetContactlessKernelHashValues wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseGetContactlessKernelHashValues(rawResponse);
    }

    /**
     * Returns the internal map itself, not a copy.
     */
    public final Map<String, String> getKernelHashes()
    {
        return this.kernelHashes;
    }
}
