package io.calrovo.integrations.source.mssql;

import jakarta.inject.Singleton;

/** The connector's metadata querier. */
public class MsSqlSourceMetadataQuerier {
    /** Makes metadata queriers; handed to the partition factory. */
    @Singleton
    public static class Factory {
    }
}
