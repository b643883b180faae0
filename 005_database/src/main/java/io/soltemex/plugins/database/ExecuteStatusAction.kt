/*
 * Reads a status snapshot of an open JDBC connection and returns it as a successful step result in
 * both JSON and text form. It is called as a function on a connection: first driver and server
 * metadata, then the catalog list, then a fixed set of server variables and status counters for
 * MySQL or MariaDB. Errors while listing catalogs or running variable queries are discarded, so
 * those entries are left out. The text summary reuses the same metadata and variables map as the
 * JSON.
 */
package io.soltemex.plugins.database

import io.soltemex.execution.ExecutionMeta
import io.soltemex.execution.ExecutionResult
import io.soltemex.execution.StepOutput
import java.sql.Connection
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * DB 상태 조회 Action — JDBC 메타데이터 + 서버 변수 (READ)
 *
 * 실행 결과:
 * - stdout: 제품/드라이버 정보, 사용자, 읽기 전용 여부, 서버 변수
 * - json: { product_name, product_version, driver_name, driver_version, url, username,
 *           max_connections, read_only, databases, server_variables }
 */
class ExecuteStatusAction(
    private val connParams: DatabaseConnectionParams,
    private val stepId: String
) : (Connection) -> ExecutionResult.Success {

    override fun invoke(conn: Connection): ExecutionResult.Success {
        val startTime = System.currentTimeMillis()
        val metadata = conn.metaData

        val statusMap = mutableMapOf<String, JsonElement>()
        statusMap["product_name"] = JsonPrimitive(metadata.databaseProductName)
        statusMap["product_version"] = JsonPrimitive(metadata.databaseProductVersion)
        statusMap["driver_name"] = JsonPrimitive(metadata.driverName)
        statusMap["driver_version"] = JsonPrimitive(metadata.driverVersion)

        // Masks a password parameter up to the next & or ;. For example,
        // "...?user=a&password=x1&ssl=1" becomes "...?user=a&password=***&ssl=1". A null URL
        // becomes an empty string.
        val safeUrl = metadata.url?.replace(Regex("password=[^&;]*"), "password=***") ?: ""
        statusMap["url"] = JsonPrimitive(safeUrl)
        statusMap["username"] = JsonPrimitive(metadata.userName)
        // Under the JDBC contract, 0 means no limit or unknown.
        statusMap["max_connections"] = JsonPrimitive(metadata.maxConnections)
        statusMap["read_only"] = JsonPrimitive(conn.isReadOnly)

        // 데이터베이스 목록
        try {
            val databases = mutableListOf<String>()
            // use closes the catalog result set even if reading a row throws.
            metadata.catalogs.use { rs ->
                while (rs.next()) databases.add(rs.getString(1))
            }
            // Set only when listing succeeds; on failure the key is absent rather than an empty
            // array.
            statusMap["databases"] = JsonArray(databases.map { JsonPrimitive(it) })
        } catch (_: Exception) { }

        // DB 타입별 서버 변수 조회
        val variableQueries = when (connParams.type) {
            // Any other database type runs no queries, so server_variables is omitted.
            DatabaseType.MYSQL, DatabaseType.MARIADB -> listOf(
                "SHOW VARIABLES LIKE 'character_set_server'",
                "SHOW VARIABLES LIKE 'collation_server'",
                "SHOW VARIABLES LIKE 'innodb_buffer_pool_size'",
                "SHOW VARIABLES LIKE 'max_connections'",
                "SHOW STATUS LIKE 'Threads_connected'",
                "SHOW STATUS LIKE 'Uptime'"
            )
            else -> emptyList()
        }

        val variables = mutableMapOf<String, String>()
        for (query in variableQueries) {
            try {
                // Each query gets its own statement, a 5-second timeout and its own try. A query
                // that fails, for example for lack of privilege, skips only its own entries.
                conn.createStatement().use { stmt ->
                    stmt.queryTimeout = 5
                    stmt.executeQuery(query).use { rs ->
                        while (rs.next()) {
                            // SHOW VARIABLES and SHOW STATUS return name in column 1 and value in
                            // column 2. A repeated name overwrites the earlier value.
                            variables[rs.getString(1)] = rs.getString(2)
                        }
                    }
                }
            } catch (_: Exception) { }
        }
        if (variables.isNotEmpty()) {
            statusMap["server_variables"] = JsonObject(variables.mapValues { JsonPrimitive(it.value) })
        }

        // Measured before the text is built, so it covers only the database reads.
        val elapsed = System.currentTimeMillis() - startTime

        // Text output
        val textOutput = buildString {
            appendLine("=== Database Status ===")
            appendLine("Product: ${metadata.databaseProductName} ${metadata.databaseProductVersion}")
            appendLine("Driver: ${metadata.driverName} ${metadata.driverVersion}")
            appendLine("User: ${metadata.userName}")
            appendLine("Read-only: ${conn.isReadOnly}")
            // The text omits the URL, catalog list and max_connections that the JSON carries.
            if (variables.isNotEmpty()) {
                appendLine("\nServer Variables:")
                variables.forEach { (k, v) -> appendLine("  $k = $v") }
            }
        }

        // The exit code is 0 whenever this point is reached.
        return ExecutionResult.Success(
            output = StepOutput(
                stepId = stepId,
                json = statusMap,
                stdout = textOutput,
                exitCode = 0,
                durationMs = elapsed
            ),
            meta = ExecutionMeta.now(stepId)
        )
    }
}
