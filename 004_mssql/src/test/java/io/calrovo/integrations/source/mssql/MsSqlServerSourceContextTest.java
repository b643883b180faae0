/*
 * Starts a Micronaut application context from property maps and checks the beans it wires. It
 * covers the two nested specifications, the configuration built by the factory, the single
 * specification extender, and the configuration instance shared by the partition factory and the
 * Debezium operations. The config helper keeps a base host and database and lets each test add or
 * override properties in pairs. The encryption test also opens the trust store the factory writes,
 * using the path and password read back from the JDBC URL.
 */
package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.spec.SpecificationExtender;
import io.micronaut.context.ApplicationContext;
import io.micronaut.context.exceptions.BeanInstantiationException;
import org.junit.jupiter.api.Test;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class MsSqlServerSourceContextTest {
    /**
     * The prefix matches the one the specification binds, plus the dot before each key.
     */
    private static final String P = "calrovo.connector.config.";
    /**
     * A PEM certificate that X.509 parsing accepts, used only where the written trust store is
     * checked.
     */
    private static final String CERTIFICATE = "-----BEGIN CERTIFICATE-----\nMIIBPjCB5qADAgECAgkAt5a+OEHOF6YwCgYIKoZIzj0EAwIwFDESMBAGA1UEAxMJZGIyLmxvY2FsMB4XDTI2MTIxNjEwNDYzN1oXDTM2MTIxMzEwNDYzN1owFDESMBAGA1UEAxMJZGIyLmxvY2FsMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEAwPy4UU72OpxQRWH8emZMl6ROevXR/sn4U76yiCIM1W/UiNKEYdUE6Pc+Q+AmL1kNOPhOIGP96u5wwdrNESBRqMhMB8wHQYDVR0OBBYEFP6naLZkhl4qIBv3O4CywNDVEv9fMAoGCCqGSM49BAMCA0cAMEQCIF0HgYw6CARpX5AaAcDkFiU55kp1BcXWyUfJ0pZrBw7pAiBNUV6ez7hLVfOeGbDZgHH0JE4QwAk0CGRlPwuJwxG1CQ==\n-----END CERTIFICATE-----\n";

    private static MsSqlServerSourceConfiguration config(Object... keysAndValues) {
        // Copied into a HashMap because Map.of is immutable, so later pairs can overwrite the base
        // host or database; an odd number of arguments fails on the missing value.
        Map<String, Object> properties = new HashMap<>(Map.of(P + "host", "db1", P + "database", "sales"));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The context is closed on return, but the configuration object already fetched stays
        // usable for the assertions.
        try (ApplicationContext context = ApplicationContext.run(properties)) {
            return context.getBean(MsSqlServerSourceConfiguration.class);
        }
    }

    @Test
    void bindsBothFriendlySpecifications() {
        // Kebab-case keys under ssl-mode and replication-method bind the nested specifications;
        // only those beans are read here, so the text PEM is just stored.
        try (ApplicationContext context = ApplicationContext.run(Map.of(P + "ssl-mode.mode", "encrypted_verify_certificate",
                P + "ssl-mode.ssl-certificate", "PEM", P + "replication-method.method", "CDC"))) {
            MicronautPropertiesFriendlyEncryptionSpecification encryption =
                    context.getBean(MicronautPropertiesFriendlyEncryptionSpecification.class);
            assertEquals("encrypted_verify_certificate", encryption.getMode());
            assertEquals("PEM", encryption.getSslCertificate());
            assertEquals("CDC", context.getBean(MicronautPropertiesFriendlyIncrementalConfigurationSpecification.class).getMethod());
        }
    }

    @Test
    void buildsConfigurationThroughFactory() {
        MsSqlServerSourceConfiguration config = config(P + "port", "14330", P + "username", "reader", P + "password", "pw",
                "calrovo.connector.data-channel.medium", "SOCKET", "calrovo.connector.data-channel.socket-paths", "/a,/b");
        assertEquals("jdbc:sqlserver://db1:14330;databaseName=sales;encrypt=false", config.getJdbcUrl());
        assertEquals("reader", config.getUsername());
        assertEquals("pw", config.getPassword());
        assertFalse(config.isCdc());
        assertEquals("SOCKET", config.getDataChannelMedium());
        assertEquals(List.of("/a", "/b"), config.getSocketPaths());
    }

    @Test
    void leftOutPropertiesTakeDefaults() {
        MsSqlServerSourceConfiguration config = config();
        // Only host and database are set, so port 1433 and encrypt=false appear, with medium STDIO
        // and no socket paths.
        assertEquals("jdbc:sqlserver://db1:1433;databaseName=sales;encrypt=false", config.getJdbcUrl());
        assertFalse(config.isCdc());
        assertEquals("STDIO", config.getDataChannelMedium());
        assertEquals(List.of(), config.getSocketPaths());
    }

    @Test
    void replacesIdentityExtenderAndWiresOperationsOnSameConfiguration() {
        try (ApplicationContext context = ApplicationContext.run(Map.of(P + "host", "db1"))) {
            assertInstanceOf(MsSqlServerSourceSpecificationExtender.class, context.getBean(SpecificationExtender.class));
            // Counting the beans checks that this extender is the only one registered, not one
            // beside another.
            assertEquals(1, context.getBeansOfType(SpecificationExtender.class).size());
            MsSqlServerSourceConfiguration config = context.getBean(MsSqlServerSourceConfiguration.class);
            // assertSame checks identity, so both consumers must hold one shared configuration
            // instance.
            assertSame(config, context.getBean(MsSqlServerJdbcPartitionFactory.class).getConfig());
            assertSame(config, context.getBean(MsSqlServerDebeziumOperations.class).getConfiguration());
        }
    }

    @Test
    void encryptionFollowsSslMode() throws Exception {
        assertTrue(config(P + "ssl-mode.mode", "encrypted_trust_server_certificate").getJdbcUrl()
                .endsWith(";encrypt=true;trustServerCertificate=true"));
        assertTrue(config(P + "ssl-mode.mode", "encrypted_verify_certificate").getJdbcUrl()
                .endsWith(";encrypt=true;trustServerCertificate=false"));
        String url = config(P + "ssl-mode.mode", "encrypted_verify_certificate", P + "ssl-mode.ssl-certificate", CERTIFICATE)
                .getJdbcUrl();
        // Takes the text between ;trustStore= and the next semicolon:
        // ...;trustStore=f.p12;trustStorePassword=k gives f.p12. The password is everything after
        // its key, since it is the URL's last part.
        String file = url.replaceAll(".*;trustStore=([^;]*);.*", "$1");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, url.replaceAll(".*;trustStorePassword=", "").toCharArray());
        }
        assertTrue(store.isCertificateEntry("server"));
        // The factory's IllegalArgumentException for the unknown mode reaches the caller wrapped
        // in Micronaut's BeanInstantiationException.
        assertThrows(BeanInstantiationException.class, () -> config(P + "ssl-mode.mode", "plaintext"));
    }

    @Test
    void changeDataCaptureFollowsReplicationMethod() {
        assertTrue(config(P + "replication-method.method", "CDC").isCdc());
        assertFalse(config(P + "replication-method.method", "STANDARD").isCdc());
    }
}
