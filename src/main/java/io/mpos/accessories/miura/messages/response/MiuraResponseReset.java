/*
 * Reads the reader's identity from a reset reply. The serial number tag is required, and each
 * constructed software-information element supplies an identifier and a version. Both are
 * upper-cased. An identifier ending in MPI sets the MPI version, one ending in OS sets the OS
 * version and type, and any other identifier is ignored. When several elements match the same
 * suffix, the last one read wins.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.IdentifierTlv;
import io.mpos.accessories.miura.obfuscated.MiuraSoftwareInformation;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.obfuscated.VersionTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;

public class MiuraResponseReset extends MiuraResponse {
    /**
     * Stays -1 when no identifier ends in OS.
     */
    private int osType = -1; /*0 for PRODOS, 1 for any other OS*/
    private String serialNumber = null;
    /**
     * Null unless some identifier ends in OS.
     */
    private String osVersion = null;
    /**
     * Null unless some identifier ends in MPI.
     */
    private String mpiVersion = null;

    private MiuraResponseReset(MiuraResponse rawResponse) throws MiuraResponseException
    {
        super(rawResponse);
        validate();

        // The serial number is mandatory, so a failed lookup here fails wrap before any software
        // information is read.
        TagInterfaceDeviceSerialNumber serialNumberTlv = TagInterfaceDeviceSerialNumber.wrap(getPrimitiveTlv(TagInterfaceDeviceSerialNumber.TAG_BYTES));
        serialNumber = serialNumberTlv.getValueAsString();

        for(TlvObject object : findAllTlvs(MiuraSoftwareInformation.tagBytes))
        {
            // Primitive matches are skipped because only constructed elements hold the nested
            // identifier and version.
            if(object instanceof ConstructedTlv)
            {
                MiuraSoftwareInformation softwareInfo = MiuraSoftwareInformation.wrap((ConstructedTlv)object);
                IdentifierTlv identifierTlv = IdentifierTlv.fromPrimitive(findPrimitiveTlv(softwareInfo, IdentifierTlv.TAG));
                VersionTlv versionTlv = VersionTlv.parse(findPrimitiveTlv(softwareInfo, VersionTlv.tag));

                // Upper-casing makes the suffix checks case-insensitive, and the versions are
                // stored upper-cased too.
                String identifier = identifierTlv.getValueAsString().toUpperCase();
                String version = versionTlv.getValueAsString().toUpperCase();

                // MPI is tested first, so an identifier ending in MPI never reaches the OS branch.
                if(identifier.endsWith("MPI"))
                    mpiVersion = version;
                else if(identifier.endsWith("OS"))
                {
                    osVersion = version;
                    // Example: PRODOS gives 0, and MYOS, which also ends in OS, gives 1.
                    osType =  identifier.endsWith("PRODOS") ? 0 : 1;
                }
            }
        }
    }

    @Override
    protected final byte[][] getExpectedTags() {
        // Only the E1 template and the serial number are declared as expected, and
        // software-information elements are optional.
        return new byte[][]{ResponseTemplateE1Tlv.tag, TagInterfaceDeviceSerialNumber.TAG_BYTES};
    }

    public static MiuraResponseReset wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseReset(rawResponse);
    }

    public final String getSerialNumber()
    {
        return this.serialNumber;
    }

    public final String getOsVersion()
    {
        return this.osVersion;
    }

    public final String getMpiVersion()
    {
        return this.mpiVersion;
    }

    public final int getOsType()
    {
        return this.osType;
    }
}
