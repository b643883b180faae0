/*
 * Opens JDBC connections from connection parameters. createConnection loads the driver class for
 * the type, builds a type-specific URL with timeouts, passes the user and password as properties,
 * and opens the connection in auto-commit mode. For MySQL and MariaDB it then sets the session
 * character set. maskPassword separately hides all but a password's first and last characters for
 * display.
 */
package io.soltemex.plugins.database

import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties

object JdbcConnectionFactory {

    fun createConnection(params: DatabaseConnectionParams): Connection {
        loadDriver(params.type)
        val url = buildJdbcUrl(params)
        val props = buildProperties(params)
        val connection = DriverManager.getConnection(url, props)
        // With auto-commit on, each statement commits on its own without an explicit commit call.
        connection.autoCommit = true
        // MySQL/MariaDB: 연결 직후 문자셋을 utf8mb4로 설정.
        if (params.type == DatabaseType.MYSQL || params.type == DatabaseType.MARIADB) {
            connection.createStatement().use { stmt ->
                stmt.execute("SET NAMES utf8mb4")
            }
        }
        return connection
    }

    fun buildJdbcUrl(params: DatabaseConnectionParams): String {
        return when (params.type) {
            // MySQL Connector/J reads these timeouts in milliseconds, hence the ×1000: a 10 s
            // connect timeout becomes connectTimeout=10000.
            DatabaseType.MYSQL, DatabaseType.MARIADB ->
                "${params.type.urlPrefix}${params.host}:${params.port}/${params.database}" +
                        "?useSSL=false&allowPublicKeyRetrieval=true&connectTimeout=${params.connectTimeoutSec * 1000}" +
                        "&socketTimeout=${params.queryTimeoutSec * 1000}&characterEncoding=UTF-8"
            // The PostgreSQL driver reads these timeouts in seconds, so they pass through
            // unscaled.
            DatabaseType.POSTGRESQL ->
                "${params.type.urlPrefix}${params.host}:${params.port}/${params.database}" +
                        "?connectTimeout=${params.connectTimeoutSec}&socketTimeout=${params.queryTimeoutSec}"
            DatabaseType.MSSQL ->
                "${params.type.urlPrefix}${params.host}:${params.port};databaseName=${params.database}" +
                        ";loginTimeout=${params.connectTimeoutSec};queryTimeout=${params.queryTimeoutSec}" +
                        ";encrypt=false;trustServerCertificate=true"
            // SQLite has no host or port, so database alone forms the target, such as a file path.
            DatabaseType.SQLITE ->
                "${params.type.urlPrefix}${params.database}"
        }
    }

    private fun buildProperties(params: DatabaseConnectionParams): Properties {
        return Properties().apply {
            setProperty("user", params.username)
            setProperty("password", params.password)
        }
    }

    private fun loadDriver(type: DatabaseType) {
        try {
            Class.forName(type.driverClass)
        } catch (e: ClassNotFoundException) {
            throw IllegalStateException(
                "JDBC driver not found: ${type.driverClass}. " +
                        "Ensure the driver JAR is included in the plugin.", e
            )
        }
    }

    fun maskPassword(password: String): String {
        // Two or fewer characters always give "**", e.g. "ab" → "**", while "secret" → "s****t".
        if (password.length <= 2) return "**"
        return "${password.first()}${"*".repeat(password.length - 2)}${password.last()}"
    }
}
