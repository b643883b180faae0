/*
 * Holds the connector's connection settings, bound by Micronaut from the configuration properties
 * named in the annotation. Host, port, database, username and password are filled through the
 * setters. The encryption and replication method specifications arrive through the injected
 * constructor and cannot be replaced afterwards. The factory reads these values through the
 * getters when it builds the JDBC URL and credentials.
 */
package io.calrovo.integrations.source.mssql;

import io.micronaut.context.annotation.ConfigurationProperties;
import jakarta.inject.Inject;

/** The connector's specification, read from the properties under {@code calrovo.connector.config}. */
@ConfigurationProperties("calrovo.connector.config")
public class MsSqlServerSourceConfigurationSpecification {
    private final MicronautPropertiesFriendlyEncryptionSpecification encryption;
    private final MicronautPropertiesFriendlyIncrementalConfigurationSpecification replicationMethod;
    /**
     * Host, database, username and password stay null when their properties are absent.
     */
    private String host;
    /**
     * When no port property is set this default stays, giving :1433 in the JDBC URL.
     */
    private int port = 1433;
    private String database;
    private String username;
    private String password;

    /**
     * Micronaut builds the two nested specifications first and passes them in here.
     */
    @Inject
    public MsSqlServerSourceConfigurationSpecification(MicronautPropertiesFriendlyEncryptionSpecification encryption,
            MicronautPropertiesFriendlyIncrementalConfigurationSpecification replicationMethod) {
        this.encryption = encryption;
        this.replicationMethod = replicationMethod;
    }

    public MicronautPropertiesFriendlyEncryptionSpecification getEncryption() {
        return encryption;
    }

    public MicronautPropertiesFriendlyIncrementalConfigurationSpecification getReplicationMethod() {
        return replicationMethod;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
