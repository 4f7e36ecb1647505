/*
 * Fixed file metadata paired with a content buffer that starts null and is attached later with
 * setData; the digests and signature are held alongside but not checked in this class.
 */
package io.mpos.shared.provider;

import io.mpos.shared.util.MultiBuffer;

/**
 * One file a whitelisted reader must have: its name and version, its digests (hex text), its
 * signature and, once downloaded, its content.
 */
public class WhitelistAccessoryRequirement {

    private final String name;
    private final String version;
    private final String md5;
    private final String sha256;
    private final byte[] signature;
    /**
     * The only mutable field; null until setData is called.
     */
    private MultiBuffer data;

    public WhitelistAccessoryRequirement(String name, String version, String md5, String sha256, byte[] signature) {
        this.name = name;
        this.version = version;
        this.md5 = md5;
        this.sha256 = sha256;
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }

    public String getSha256() {
        return sha256;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public byte[] getSignature() {
        return signature;
    }

    public MultiBuffer getData() {
        return data;
    }

    public void setData(MultiBuffer data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Shows only name and version; digests, signature and content are left out.
        return "WhitelistAccessoryRequirement{name='" + name + "', version='" + version + "'}";
    }
}
