/*
 * Holds the connector's connection settings in final fields set once by the constructor. These are
 * the JDBC URL, the credentials, whether reads use change data capture, the data channel medium
 * and the socket paths. The nested factory builds the configuration by handing the supplier's
 * specification to the generic configuration factory. That factory, not this class, maps
 * specification values onto these fields.
 */
package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.command.ConfigurationSpecificationSupplier;
import io.calrovo.cdk.command.SourceConfigurationFactory;
import io.calrovo.cdk.jdbc.JdbcSourceConfiguration;

import java.util.List;

/** The connector's source configuration, made from its specification. */
public class MsSqlServerSourceConfiguration implements JdbcSourceConfiguration {
    private final String jdbcUrl;
    private final String username;
    private final String password;
    private final boolean cdc;
    private final String dataChannelMedium;
    /**
     * The list is kept as it was passed in, not copied, and getSocketPaths returns that same
     * reference.
     */
    private final List<String> socketPaths;

    public MsSqlServerSourceConfiguration(String jdbcUrl, String username, String password, boolean cdc,
            String dataChannelMedium, List<String> socketPaths) {
        this.jdbcUrl = jdbcUrl;
        this.username = username;
        this.password = password;
        this.cdc = cdc;
        this.dataChannelMedium = dataChannelMedium;
        this.socketPaths = socketPaths;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /** Whether the replication method is change data capture. */
    public boolean isCdc() {
        return cdc;
    }

    public String getDataChannelMedium() {
        return dataChannelMedium;
    }

    public List<String> getSocketPaths() {
        return socketPaths;
    }

    /** Makes the configuration bean from the supplied specification. */
    public static class MicronautFactory {
        /**
         * Each call asks the supplier for the specification again and hands it to factory.make;
         * nothing is cached here, so every call can build a new configuration.
         */
        public MsSqlServerSourceConfiguration mssqlServerSourceConfig(
                SourceConfigurationFactory<MsSqlServerSourceConfigurationSpecification, MsSqlServerSourceConfiguration> factory,
                ConfigurationSpecificationSupplier<MsSqlServerSourceConfigurationSpecification> supplier) {
            return factory.make(supplier.get());
        }
    }
}
