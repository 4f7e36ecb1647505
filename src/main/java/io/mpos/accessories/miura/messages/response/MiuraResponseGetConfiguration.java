/*
 * Collects configuration identifiers and their versions from a reader response into a sorted map.
 * After validation, each configuration-information element that is constructed is opened, and its
 * identifier and version tags become one map entry. Primitive matches are skipped. A failed lookup
 * of either nested tag propagates out of the constructor.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.IdentifierTlv;
import io.mpos.accessories.miura.obfuscated.MiuraConfigurationInformation;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.obfuscated.VersionTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Map;
import java.util.TreeMap;

public class MiuraResponseGetConfiguration extends MiuraResponse {
    /**
     * TreeMap keeps identifiers in ascending order, and a repeated identifier keeps only the last
     * version read.
     */
    private final Map<String, String> settings = new TreeMap<>();

    private MiuraResponseGetConfiguration(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        validate();

        for(TlvObject object : findAllTlvs(MiuraConfigurationInformation.tagBytes)) {
            // Only constructed elements hold the nested identifier and version tags, so primitive
            // matches are ignored.
            if(object instanceof ConstructedTlv == false)
                continue;

            MiuraConfigurationInformation config = MiuraConfigurationInformation.wrap((ConstructedTlv)object);
            IdentifierTlv identifierTlv = IdentifierTlv.fromPrimitive(findPrimitiveTlv(config, IdentifierTlv.TAG));
            VersionTlv versionTlv = VersionTlv.parse(findPrimitiveTlv(config, VersionTlv.tag));
            settings.put(identifierTlv.getValueAsString(), versionTlv.getValueAsString());
        }
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.tag, MiuraConfigurationInformation.tagBytes};
    }

    public static MiuraResponseGetConfiguration wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseGetConfiguration(rawResponse);
    }

    /**
     * Returns the field itself rather than a copy, so changes made by the caller show up here.
     */
    public final Map<String, String> getSettings()
    {
        return this.settings;
    }
}
