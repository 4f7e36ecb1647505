/*
 * Holds the metadata of one reader update file as Jackson reads it from a server reply: version
 * string, MD5 and SHA-256 digests, signature and download URL, all kept as plain strings without
 * checking. Unknown JSON properties are ignored, and null fields are left out when the object is
 * written.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import io.mpos.shared.util.MultiBuffer;

/**
 * One file of a reader update.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendAccessoryFileDTO {

    private String version;
    private String md5;
    private String sha256;
    private String signature;
    private String url;
    /**
     * Only a setter exists for the file content, so with Jackson's default visibility this private
     * field is not written when the object is serialized; it is filled by callers through setData.
     */
    private MultiBuffer data;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setData(MultiBuffer data) {
        this.data = data;
    }
}
