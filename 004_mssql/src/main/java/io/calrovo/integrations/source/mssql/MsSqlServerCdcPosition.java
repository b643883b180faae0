package io.calrovo.integrations.source.mssql;

/** A change-data-capture position of the connector (the CDC operations' position type). */
public class MsSqlServerCdcPosition {
}
