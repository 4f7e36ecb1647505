/*
 * Carries the result of a key generation: a Certificate holder and an iksn string, each set and
 * read through plain accessors. The nested Certificate keeps three certificate strings, and its
 * toString shortens each one, so printing the payload never shows full certificate text.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

public class BackendGenerateKeysAccessoryServicePayloadDTO {

    /**
     * These fields are package-private, so code in this package can read or write them without the
     * accessors.
     */
    Certificate certificates;
    String iksn;

    public Certificate getCertificates() {
        return certificates;
    }

    public String getIksn() {
        return iksn;
    }

    public void setCertificates(Certificate certificates) {
        this.certificates = certificates;
    }

    public void setIksn(String iksn) {
        this.iksn = iksn;
    }

    @Override
    public String toString() {
        return "BackendGenerateKeysAccessoryServicePayloadDTO{" +
            "certificates=" + certificates +
            ", iksn='" + iksn + '\'' +
            '}';
    }

    /**
     * This class is static, so it holds no reference to an outer instance and can be created and
     * deserialized on its own.
     */
    public static class Certificate {

        String productSigning;
        String terminal;
        String temporaryKeyLoading;

        public String getProductSigning() {
            return productSigning;
        }

        public String getTemporaryKeyLoading() {
            return temporaryKeyLoading;
        }

        public String getTerminal() {
            return terminal;
        }

        public void setProductSigning(String productSigning) {
            this.productSigning = productSigning;
        }

        public void setTemporaryKeyLoading(String temporaryKeyLoading) {
            this.temporaryKeyLoading = temporaryKeyLoading;
        }

        public void setTerminal(String terminal) {
            this.terminal = terminal;
        }

        @Override
        public String toString() {
            // Each certificate is cut to its first 100 characters, followed by its full length
            final String truncatedProductSigning;
            // These initial values are always overwritten by one branch of the if/else below. The
            // product-signing variable is final and gets exactly one assignment.
            String truncatedTemporaryKeyLoading = "";
            String truncatedTerminal = "";

            if (temporaryKeyLoading == null || temporaryKeyLoading.length() == 0) {
                truncatedTemporaryKeyLoading = "";
            } else {
                // Math.min keeps substring inside the string when it has fewer than 100
                // characters. Example: a 250-character value prints its first 100 characters
                // followed by "[#250]", and a 40-character value prints in full followed by
                // "[#40]".
                truncatedTemporaryKeyLoading = temporaryKeyLoading.substring(0, Math.min(temporaryKeyLoading.length(), 100)) + "[#" + temporaryKeyLoading.length() + "]";
            }

            if (productSigning == null || productSigning.length() == 0) {
                truncatedProductSigning = "";
            } else {
                truncatedProductSigning = productSigning.substring(0, Math.min(productSigning.length(), 100)) + "[#" + productSigning.length() + "]";
            }

            // A null value and an empty value both print as empty quotes, so the output cannot
            // tell them apart.
            if (terminal == null || terminal.length() == 0) {
                truncatedTerminal = "";
            } else {
                truncatedTerminal = terminal.substring(0, Math.min(terminal.length(), 100)) + "[#" + terminal.length() + "]";
            }

            // The fields appear in a different order from the one they were computed in:
            // productSigning, terminal, then temporaryKeyLoading.
            return "Certificate{" +
                "productSigning='" + truncatedProductSigning + '\'' +
                ", terminal='" + truncatedTerminal + '\'' +
                ", temporaryKeyLoading='" + truncatedTemporaryKeyLoading + '\'' +
                '}';
        }
    }
}
