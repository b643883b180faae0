/*
 * Each supported database kind carries its JDBC driver class, default port and URL prefix.
 */
package io.soltemex.plugins.database

/**
 * 데이터베이스 종류
 */
enum class DatabaseType(val driverClass: String, val defaultPort: Int, val urlPrefix: String) {
    MYSQL("com.mysql.cj.jdbc.Driver", 3306, "jdbc:mysql://"),
    MARIADB("com.mysql.cj.jdbc.Driver", 3306, "jdbc:mysql://"),
    POSTGRESQL("org.postgresql.Driver", 5432, "jdbc:postgresql://"),
    MSSQL("com.microsoft.sqlserver.jdbc.SQLServerDriver", 1433, "jdbc:sqlserver://"),
    SQLITE("org.sqlite.JDBC", 0, "jdbc:sqlite:");

    companion object {
        /**
         * Matches the constant name case-insensitively, so "mysql" gives MYSQL; an unknown name
         * gives null.
         */
        fun fromString(type: String): DatabaseType? {
            return entries.firstOrNull { it.name.equals(type, ignoreCase = true) }
        }
    }
}
