/*
 * Builds the SQL Server source configuration from the bound specification. make joins host, port
 * and database into a jdbc:sqlserver URL and appends encryption settings chosen by the ssl mode.
 * It also sets the change data capture flag from the replication method. For a verified
 * certificate with PEM text given, trustStore writes that certificate into a temporary PKCS12 file
 * and adds the file and a random password to the URL. The data channel medium and socket paths are
 * fixed at construction and copied into each configuration make returns.
 */
package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.command.FeatureFlag;
import io.calrovo.cdk.command.SourceConfigurationFactory;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Makes the SQL Server source configuration from the connector's specification. */
public class MsSqlServerSourceConfigurationFactory
        implements SourceConfigurationFactory<MsSqlServerSourceConfigurationSpecification, MsSqlServerSourceConfiguration> {
    private final Set<FeatureFlag> featureFlags;
    private final String dataChannelMedium;
    private final List<String> socketPaths;

    /** Bits 2 and 4 of {@code mask} leave the data channel medium and the socket paths to their defaults. */
    public MsSqlServerSourceConfigurationFactory(Set<FeatureFlag> featureFlags, String dataChannelMedium,
            List<String> socketPaths, int mask, DefaultConstructorMarker marker) {
        this.featureFlags = featureFlags;
        // Example: mask 6 sets both bits, giving medium "STDIO" and an empty path list whatever
        // was passed, while mask 0 keeps both arguments as given.
        this.dataChannelMedium = (mask & 2) != 0 ? "STDIO" : dataChannelMedium;
        this.socketPaths = (mask & 4) != 0 ? List.of() : socketPaths;
    }

    @Override
    public MsSqlServerSourceConfiguration make(MsSqlServerSourceConfigurationSpecification specification) {
        String jdbcUrl = "jdbc:sqlserver://" + specification.getHost() + ":" + specification.getPort()
                + ";databaseName=" + specification.getDatabase() + encryption(specification.getEncryption());
        // The comparison ignores case, so "cdc" also turns capture on; any other method, or a null
        // one, leaves it off.
        boolean cdc = "CDC".equalsIgnoreCase(specification.getReplicationMethod().getMethod());
        return new MsSqlServerSourceConfiguration(jdbcUrl, specification.getUsername(), specification.getPassword(), cdc,
                dataChannelMedium, socketPaths);
    }

    private static String encryption(MicronautPropertiesFriendlyEncryptionSpecification encryption) {
        // An unknown mode throws, so no configuration is made; a null mode fails the string switch
        // with a NullPointerException.
        switch (encryption.getMode()) {
            case "unencrypted":
                return ";encrypt=false";
            case "encrypted_trust_server_certificate":
                return ";encrypt=true;trustServerCertificate=true";
            case "encrypted_verify_certificate":
                String certificate = encryption.getSslCertificate();
                // Without a certificate only the two flags are added and no trust store is named.
                return ";encrypt=true;trustServerCertificate=false" + (certificate == null ? "" : trustStore(certificate));
            default:
                throw new IllegalArgumentException("Unknown ssl mode: " + encryption.getMode());
        }
    }

    /** Writes the server's PEM certificate into a new trust store and names it for the driver. */
    private static String trustStore(String certificate) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            // Loading from null starts an empty key store, which is required before an entry can
            // be set.
            store.load(null, null);
            store.setCertificateEntry("server", CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate.getBytes(StandardCharsets.US_ASCII))));
            Path file = Files.createTempFile("mssql-trust", ".p12");
            // Each call writes its own file with its own random password, and the file is deleted
            // when the JVM exits.
            file.toFile().deleteOnExit();
            String password = UUID.randomUUID().toString();
            try (OutputStream out = Files.newOutputStream(file)) {
                store.store(out, password.toCharArray());
            }
            return ";trustStore=" + file + ";trustStorePassword=" + password;
        } catch (GeneralSecurityException | IOException e) {
            // Parse and store failures, such as text that is not a PEM certificate, become an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Invalid ssl certificate", e);
        }
    }
}
