package io.calrovo.integrations.source.mssql;

/** A JDBC read partition of the connector (the partition factory's partition type). */
public class MsSqlServerJdbcPartition {
}
