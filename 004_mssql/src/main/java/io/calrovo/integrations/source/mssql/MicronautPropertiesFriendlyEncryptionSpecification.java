package io.calrovo.integrations.source.mssql;

/** The connector's ssl mode, bound from the properties under {@code calrovo.connector.config.ssl-mode}. */
public class MicronautPropertiesFriendlyEncryptionSpecification {
    private String mode = "unencrypted";
    private String sslCertificate;

    public String getMode() {
        return mode;
    }

    public void setMode(String value) {
        mode = value;
    }

    public String getSslCertificate() {
        return sslCertificate;
    }

    public void setSslCertificate(String value) {
        sslCertificate = value;
    }
}
