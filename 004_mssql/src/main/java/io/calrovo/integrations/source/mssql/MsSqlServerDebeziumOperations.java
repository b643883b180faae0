/*
 * Holds what the connector's change-data-capture reading works from: a JDBC connection factory,
 * the source configuration and a configured catalog. Of these, only the configuration is exposed.
 * Besides these values, the constructor takes a bit mask and a marker. When mask & 4 is nonzero,
 * the catalog argument is ignored and the field is set to null.
 */
package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.jdbc.JdbcConnectionFactory;
import io.calrovo.cdk.read.cdc.CdcPartitionReaderDebeziumOperations;
import io.calrovo.cdk.read.cdc.CdcPartitionsCreatorDebeziumOperations;
import io.calrovo.protocol.models.v0.ConfiguredCalrovoCatalog;
import kotlin.jvm.internal.DefaultConstructorMarker;

/** The connector's change-data-capture operations. */
public class MsSqlServerDebeziumOperations implements CdcPartitionReaderDebeziumOperations<MsSqlServerCdcPosition>,
        CdcPartitionsCreatorDebeziumOperations<MsSqlServerCdcPosition> {
    private final JdbcConnectionFactory jdbcConnectionFactory;
    private final MsSqlServerSourceConfiguration configuration;
    private final ConfiguredCalrovoCatalog configuredCatalog;

    /** Bit 4 of {@code mask} leaves the configured catalog to its default, none. */
    public MsSqlServerDebeziumOperations(JdbcConnectionFactory jdbcConnectionFactory,
            MsSqlServerSourceConfiguration configuration, ConfiguredCalrovoCatalog configuredCatalog, int mask,
            DefaultConstructorMarker marker) {
        this.jdbcConnectionFactory = jdbcConnectionFactory;
        this.configuration = configuration;
        // For example, a mask of 4 or 5 sets that bit and drops the catalog that was passed in; a
        // mask of 0 or 3 keeps it.
        this.configuredCatalog = (mask & 4) != 0 ? null : configuredCatalog;
    }

    public MsSqlServerSourceConfiguration getConfiguration() {
        return configuration;
    }
}
