/*
 * Runs each repair step as one statement on its own connection. Every method resolves the dialect
 * from dbType, opens a fresh connection, executes a single update and closes the connection
 * through try-with-resources. No transaction is managed here, so each statement takes effect under
 * JDBC's default auto-commit mode. The steps depend on order: restore reads the table that backup
 * creates, and cleanup drops that table, so restore only works between backup and cleanup.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbHelper {
    private static final Logger LOG = LoggerFactory.getLogger(DbHelper.class);

    /**
     * Creates the backup table from the matching call elements. The CREATE TABLE and SELECT INTO
     * forms both fail if the table already exists, so cleanup must run before a second backup.
     */
    public static int backup(final String dbType, final String dbHost, final String dbPort, final String dbName,
                             final String dbUser, final String dbPassword) throws SQLException {
        final AbstractDbConnection connectionType = DbConnectionFactory.getConnectionType(dbType);
        try (Connection connection = connectionType.getConnection(dbHost, dbPort, dbName, dbUser, dbPassword)) {
            final PreparedStatement ps = connection.prepareStatement(connectionType.getBackupStatement());

            final int backedUp = ps.executeUpdate();
            LOG.info("{} records have been backed up.", backedUp);
            return backedUp;
        }
    }

    /**
     * The guid is bound to the statement's single placeholder and becomes the new calledproc on
     * every row the dialect's filters select. The method returns how many rows changed.
     */
    public static int repointCalledActivityGuid(final String dbType, final String dbHost, final String dbPort,
                                                final String dbName, final String dbUser, final String dbPassword,
                                                final String guid) throws SQLException {

        final AbstractDbConnection connectionType = DbConnectionFactory.getConnectionType(dbType);
        try (Connection connection = connectionType.getConnection(dbHost, dbPort, dbName, dbUser, dbPassword)) {
            final PreparedStatement ps = connection.prepareStatement(connectionType.getRepointCalledActivityGuidStatement());
            ps.setString(1, guid);

            final int repointed = ps.executeUpdate();
            LOG.info("{} records have been re-pointed to no-op workflow.", repointed);
            return repointed;
        }
    }

    /**
     * Copies the saved calledproc values back onto the rows that match the backup by processid and
     * guid. It needs the backup table to exist.
     */
    public static int restoreCalledActivityFromBackup(final String dbType, final String dbHost, final String dbPort,
                                                      final String dbName, final String dbUser, final String dbPassword)
            throws SQLException {
        final AbstractDbConnection connectionType = DbConnectionFactory.getConnectionType(dbType);
        try (Connection connection = connectionType.getConnection(dbHost, dbPort, dbName, dbUser, dbPassword)) {
            final PreparedStatement ps = connection.prepareStatement(connectionType.getRestoreStatement());

            final int restored = ps.executeUpdate();
            LOG.info("{} records have been restored to call activity backup.", restored);
            return restored;
        }
    }

    /**
     * The update count of the DROP is ignored. The Postgres and SQL Server statements tolerate a
     * missing table, but the Oracle one throws SQLException.
     */
    public static void cleanupCallActivityBackup(final String dbType, final String dbHost, final String dbPort,
                                                 final String dbName, final String dbUser, final String dbPassword)
            throws SQLException {

        final AbstractDbConnection connectionType = DbConnectionFactory.getConnectionType(dbType);
        try (Connection connection = connectionType.getConnection(dbHost, dbPort, dbName, dbUser, dbPassword)) {
            final PreparedStatement ps = connection.prepareStatement(connectionType.getCleanupStatement());

            ps.executeUpdate();
            LOG.info("Call activity backup table has been dropped.");
        }
    }
}
