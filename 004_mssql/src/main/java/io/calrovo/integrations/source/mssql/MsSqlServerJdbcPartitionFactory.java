/*
 * Keeps the collaborators that the connector's JDBC read partitions are built from, in final
 * fields the constructor sets once. Those collaborators are the shared read state, the
 * select-query generator, the source configuration and a metadata querier factory. Of these, only
 * the configuration is exposed through a getter. The partition type it produces is
 * MsSqlServerJdbcPartition, with the default shared and stream state types.
 */
package io.calrovo.integrations.source.mssql;

import io.calrovo.cdk.read.DefaultJdbcSharedState;
import io.calrovo.cdk.read.DefaultJdbcStreamState;
import io.calrovo.cdk.read.JdbcPartitionFactory;

/** The connector's factory of JDBC read partitions. */
public class MsSqlServerJdbcPartitionFactory
        implements JdbcPartitionFactory<DefaultJdbcSharedState, DefaultJdbcStreamState, MsSqlServerJdbcPartition> {
    private final DefaultJdbcSharedState sharedState;
    /**
     * The select-query generator is held as the connector's source operations type.
     */
    private final MsSqlSourceOperations selectQueryGenerator;
    private final MsSqlServerSourceConfiguration config;
    private final MsSqlSourceMetadataQuerier.Factory metadataQuerierFactory;

    public MsSqlServerJdbcPartitionFactory(DefaultJdbcSharedState sharedState, MsSqlSourceOperations selectQueryGenerator,
            MsSqlServerSourceConfiguration config, MsSqlSourceMetadataQuerier.Factory metadataQuerierFactory) {
        this.sharedState = sharedState;
        this.selectQueryGenerator = selectQueryGenerator;
        this.config = config;
        this.metadataQuerierFactory = metadataQuerierFactory;
    }

    public MsSqlServerSourceConfiguration getConfig() {
        return config;
    }
}
