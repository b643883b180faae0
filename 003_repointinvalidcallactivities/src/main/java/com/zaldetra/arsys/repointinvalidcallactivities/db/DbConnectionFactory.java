/*
 * Maps a case-insensitive type name ("postgres", "oracle" or "mssql") to a new dialect object, and
 * rejects any other name with IllegalArgumentException.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.db;

public class DbConnectionFactory {
    public static AbstractDbConnection getConnectionType(final String type) {

        // A null type throws NullPointerException here.
        switch (type.toLowerCase()) {
            case "postgres":
                return new PostgresConnection();
            case "oracle":
                return new OracleConnection();
            case "mssql":
                return new MsSqlConnection();
            default:
                throw new IllegalArgumentException("Unsupported database type: " + type);
        }
    }

}
