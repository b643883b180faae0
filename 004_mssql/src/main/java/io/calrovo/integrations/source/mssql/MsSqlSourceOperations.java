package io.calrovo.integrations.source.mssql;

import jakarta.inject.Singleton;

/** The connector's source operations, handed to the partition factory as its select query generator. */
@Singleton
public class MsSqlSourceOperations {
}
