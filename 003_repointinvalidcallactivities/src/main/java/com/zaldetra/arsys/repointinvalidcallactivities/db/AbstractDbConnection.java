/*
 * Opens JDBC connections for one database dialect and supplies that dialect's SQL for four steps:
 * backup, re-point, restore and drop of the call-element backup. Each subclass provides a driver
 * class name and a URL template with <DBHOST>, <DBPORT> and <DBNAME> placeholders. getConnection
 * loads the driver, fills in the template and connects.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDbConnection {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractDbConnection.class);

    public abstract String getJdbcClassName();

    public abstract String getConnectionTemplate();

    public abstract String getRepointCalledActivityGuidStatement();

    public abstract String getBackupStatement();

    public abstract String getRestoreStatement();

    public abstract String getCleanupStatement();

    public Connection getConnection(final String host, final String port, final String dbName, final String user, final String password) {
        Connection connection = null;
        try {
            Class.forName(getJdbcClassName());
            final String connectionUrl = getConnectionTemplate()
                    .replace("<DBHOST>", host)
                    .replace("<DBPORT>", port)
                    .replace("<DBNAME>", dbName);
            connection = DriverManager.getConnection(connectionUrl, user, password);
        } catch (ClassNotFoundException e) {
            LOG.error("Cannot load " + getJdbcClassName() + " jdbc driver", e);
            throw new IllegalStateException("Cannot load " + getJdbcClassName() + " jdbc driver", e);
        } catch (SQLException e) {
            LOG.error("Failed to connect to database", e);
            throw new IllegalStateException("Failed to connect to database", e);
        }

        return connection;
    }
}
