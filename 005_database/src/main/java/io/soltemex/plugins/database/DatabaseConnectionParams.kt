package io.soltemex.plugins.database

/**
 * 연결 파라미터. Timeouts are in seconds; JdbcConnectionFactory converts them where a driver wants
 * milliseconds.
 */
data class DatabaseConnectionParams(
    val type: DatabaseType,
    val host: String,
    val port: Int,
    val database: String,
    val username: String,
    val password: String,
    val connectTimeoutSec: Int,
    val queryTimeoutSec: Int
)
