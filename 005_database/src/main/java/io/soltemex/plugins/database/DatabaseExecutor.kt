/*
 * Runs one database plugin step over JDBC by routing its action to a handler that opens a fresh
 * connection, does the work and closes the connection. The query and execute handlers first split
 * the sql parameter into statements and, when there are several, call themselves once per
 * statement and join the outputs. Each single statement is then classified: query and explain
 * accept only READ statements, and execute holds back DESTRUCTIVE ones unless _confirmed is
 * "true". Connection settings come from the same params map on every call, and any exception
 * thrown along the way becomes a DB_ERROR failure in execute.
 */
package io.soltemex.plugins.database

import io.soltemex.execution.CancelReason
import io.soltemex.execution.ExecutionContext
import io.soltemex.execution.ExecutionError
import io.soltemex.execution.ExecutionMeta
import io.soltemex.execution.ExecutionResult
import io.soltemex.execution.ExecutionStep
import io.soltemex.execution.Executor
import io.soltemex.execution.StepOutput
import io.soltemex.plugin.PluginConfig

import java.sql.Connection
import java.sql.Statement

/**
 * DatabaseExecutor - JDBC-based SQL execution
 *
 * Executes: PluginStep("database", action, params)
 *
 * Actions:
 *   - query: SELECT queries only (read-only enforced)
 *   - execute: INSERT, UPDATE, DELETE, DDL (with side-effect guard)
 *   - schema: Database structure exploration
 *   - explain: Query execution plan analysis
 *   - status: Connection health + active connections
 *
 * Safety:
 *   - query and execute SQL is classified via SqlClassifier
 *   - DESTRUCTIVE operations are blocked unless confirmed
 *   - A connection is opened per call and closed afterward
 */
class DatabaseExecutor(
    private val config: PluginConfig
) : Executor {

    /**
     * Checks the step kind, dispatches on the action name, and converts every exception from a
     * handler into an external-service failure. That includes the wrong-port
     * IllegalArgumentException thrown while parsing connection params.
     */
    override suspend fun execute(step: ExecutionStep, context: ExecutionContext): ExecutionResult {
        // Both a non-plugin step and a plugin step for another plugin id get the same INVALID_STEP
        // failure, matching canHandle.
        if (step !is ExecutionStep.PluginStep || step.pluginId != "database") {
            return ExecutionResult.Failure(
                error = ExecutionError.contractViolation("INVALID_STEP", "Not a database plugin step"),
                meta = ExecutionMeta.now(step.stepId)
            )
        }

        // The action and params are read here so the catch block can still reach params["sql"]
        // when building its hint.
        val action = step.action
        val params = step.params

        return try {
            when (action) {
                "query" -> executeQuery(step.stepId, params, context)
                "execute" -> executeUpdate(step.stepId, params)
                "schema" -> executeSchema(step.stepId, params)
                "explain" -> executeExplain(step.stepId, params)
                "status" -> executeStatus(step.stepId, params)
                else -> ExecutionResult.Failure(
                    error = ExecutionError.contractViolation("UNKNOWN_ACTION", "Unknown action: $action"),
                    meta = ExecutionMeta.now(step.stepId)
                )
            }
        } catch (e: Exception) {
            // A driver exception with a null message still yields a readable error text.
            val errMsg = e.message ?: "Unknown database error"
            // Help the LLM understand how to fix the SQL
            val hint = if (errMsg.contains("syntax", ignoreCase = true)) {
                // The hint is added only when the message mentions syntax and the raw sql contains
                // a semicolon. The semicolon test is plain text, so one inside a quoted string
                // also counts.
                val sql = params["sql"]
                if (sql != null && sql.contains(";")) {
                    " Execute ONE SQL statement per call. Split multiple statements into separate PLUGIN calls."
                } else ""
            } else ""
            ExecutionResult.Failure(
                error = ExecutionError.externalServiceError("DB_ERROR", "$errMsg$hint"),
                meta = ExecutionMeta.now(step.stepId)
            )
        }
    }

    /**
     * Always returns true; the executor keeps no per-execution state that cancel could act on.
     */
    override suspend fun cancel(executionId: String, reason: CancelReason): Boolean = true
    override fun canHandle(step: ExecutionStep): Boolean =
        step is ExecutionStep.PluginStep && step.pluginId == "database"

    // ══════════════════════════════════════════════════════════
    // MULTI-STATEMENT SPLITTING
    // ══════════════════════════════════════════════════════════

    /**
     * Split SQL on semicolons outside quotes and comments into trimmed, non-empty statements.
     * Single statement returns listOf(sql) — no behavior change.
     */
    private fun splitMultiSql(sql: String): List<String> =
        SQL_TOKEN.findAll(sql).fold(mutableListOf(StringBuilder())) { parts, token ->
            parts.apply { if (token.value == ";") add(StringBuilder()) else last().append(token.value) }
        }.map { it.toString().trim() }.filter { it.isNotEmpty() }

    // ══════════════════════════════════════════════════════════
    // QUERY — SELECT only (return results)
    // ══════════════════════════════════════════════════════════

    private fun executeQuery(
        stepId: String,
        params: Map<String, String>,
        context: ExecutionContext
    ): ExecutionResult {
        // A missing sql key logs the param keys and short value previews, with the password
        // masked, before returning MISSING_PARAM.
        val sql = params["sql"] ?: run {
            println("[DB-PLUGIN] MISSING sql in query — keys: ${params.keys}, values: ${params.entries.joinToString { "${it.key}=${if (it.key == "password") JdbcConnectionFactory.maskPassword(it.value) else it.value.take(30)}" }}")
            return missingParam(stepId, "sql")
        }

        // Multi-statement splitting
        val statements = splitMultiSql(sql)
        // With several statements, each one re-enters executeQuery on its own. It is then
        // classified and run on its own connection with sub step id stepId_s0, stepId_s1 and so
        // on. For "SELECT 1; SELECT 2" the output holds two headed blocks, and the duration is the
        // sum of the two.
        if (statements.size > 1) {
            val allResults = StringBuilder()
            var totalMs = 0L
            for ((index, stmt) in statements.withIndex()) {
                val subParams = params.toMutableMap().apply { put("sql", stmt) }
                val subResult = executeQuery("${stepId}_s$index", subParams, context)
                // The first failing statement is returned as is, and the output already gathered
                // from earlier statements is dropped.
                if (subResult !is ExecutionResult.Success) return subResult // abort tail on failure
                allResults.appendLine("--- Statement ${index + 1}: $stmt ---")
                allResults.appendLine(subResult.output.stdout)
                totalMs += subResult.output.durationMs
            }
            return ExecutionResult.Success(
                output = StepOutput(
                    stepId = stepId,
                    stdout = allResults.toString(),
                    exitCode = 0,
                    durationMs = totalMs
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }

        // Enforce read-only for query action
        val classification = SqlClassifier.classify(sql)
        // Anything not classified READ is refused before a connection is opened.
        if (classification.category != SqlCategory.READ) {
            return ExecutionResult.Failure(
                error = ExecutionError.contractViolation(
                    "READ_ONLY_VIOLATION",
                    "query action only allows SELECT/SHOW/DESCRIBE/EXPLAIN. " +
                            "This SQL is classified as ${classification.category} (${classification.operationType}). " +
                            "Use the 'execute' action for write operations."
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }

        // A missing or non-numeric max_rows falls back to 1000.
        val maxRows = params["max_rows"]?.toIntOrNull() ?: DEFAULT_MAX_ROWS
        val outputDir = params["_outputDir"]

        // Returns MISSING_CONNECTION when type, host, username or password is absent, or when the
        // type string is not recognised.
        val connParams = parseConnectionParams(params) ?: return missingConnParam(stepId)

        return withConnection(connParams) { conn ->
            val stmt = conn.prepareStatement(sql)
            // The JDBC query timeout is in seconds and defaults to 30.
            stmt.queryTimeout = connParams.queryTimeoutSec
            // Asks the driver for one row more than max_rows, so max_rows=1000 sets a limit of
            // 1001. At Int.MAX_VALUE adding one would overflow, so the limit is set to 0, which
            // JDBC treats as no limit.
            stmt.maxRows = if (maxRows < Int.MAX_VALUE) maxRows + 1 else 0

            // The timing covers the query and reading all rows, but not formatting or saving the
            // result.
            val startTime = System.currentTimeMillis()
            val rs = stmt.executeQuery()
            val columns = QueryResultHandler.getColumns(rs)
            val rows = QueryResultHandler.collectRows(rs, maxRows)
            val elapsed = System.currentTimeMillis() - startTime

            val queryResult = QueryResultHandler.buildResult(columns, rows, elapsed)

            // The result set is closed after its columns and rows have been read into memory.
            rs.close()

            val warnings = mutableListOf<String>()
            // Warnings are read before stmt.close(), because JDBC throws when getWarnings is
            // called on a closed statement.
            collectSqlWarnings(stmt, warnings)
            stmt.close()

            // Build output string
            val stdout = formatQueryOutput(queryResult)

            // Large result → save to file
            val filePath = if (queryResult.shouldSaveToFile && outputDir != null) {
                val csvContent = QueryResultHandler.toCsv(queryResult)
                val filename = QueryResultHandler.generateFilename(connParams.host, connParams.database)
                QueryResultHandler.saveToFile(outputDir, stepId, csvContent, filename)
            } else null

            ExecutionResult.Success(
                output = StepOutput(
                    stepId = stepId,
                    stdout = if (filePath != null) "${stdout}\n[RESULT SAVED TO: $filePath]" else stdout,
                    exitCode = 0,
                    durationMs = elapsed,
                    warnings = warnings
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }
    }

    // ══════════════════════════════════════════════════════════
    // EXECUTE — INSERT/UPDATE/DELETE/DDL (modify data)
    // ══════════════════════════════════════════════════════════

    private fun executeUpdate(
        stepId: String,
        params: Map<String, String>
    ): ExecutionResult {
        // Same missing-sql handling as query, but only the key names are logged.
        val sql = params["sql"] ?: run {
            println("[DB-PLUGIN] MISSING sql in execute — keys: ${params.keys}")
            return missingParam(stepId, "sql")
        }

        // Multi-statement splitting
        val statements = splitMultiSql(sql)
        // Runs each statement through executeUpdate in turn, and each one is classified and
        // confirmed separately.
        if (statements.size > 1) {
            val allResults = StringBuilder()
            var lastResult: ExecutionResult? = null
            var totalMs = 0L
            for ((index, stmt) in statements.withIndex()) {
                val subParams = params.toMutableMap().apply { put("sql", stmt) }
                val subResult = executeUpdate("${stepId}_s$index", subParams)
                // A Failure from any statement is returned at once, and the earlier statements'
                // output is dropped.
                if (subResult !is ExecutionResult.Success) return subResult // abort tail on failure
                allResults.appendLine("--- Statement ${index + 1}: $stmt ---")
                allResults.appendLine(subResult.output.stdout)
                lastResult = subResult
                totalMs += subResult.output.durationMs
                // A statement held back by the destructive guard comes back as a Success with exit
                // code 1. Its block message is kept and the remaining statements are skipped.
                if (subResult.output.exitCode != 0) break // a blocked statement stops the tail
            }
            // The combined exit code is that of the last statement run, so a blocked statement
            // surfaces as 1.
            return ExecutionResult.Success(
                output = StepOutput(
                    stepId = stepId,
                    stdout = allResults.toString(),
                    exitCode = (lastResult as? ExecutionResult.Success)?.output?.exitCode ?: 0,
                    durationMs = totalMs
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }

        // Classify SQL; destructive operations require explicit confirmation
        val classification = SqlClassifier.classify(sql)
        // Only the exact string "true" counts as confirmation; "TRUE" or "yes" do not.
        val confirmed = params["_confirmed"] == "true"
        // The guard runs before connection params are parsed, so a blocked statement never opens a
        // connection.
        if (classification.category == SqlCategory.DESTRUCTIVE && !confirmed) {
            println("[SIDE-EFFECT-GUARD] BLOCKED_NO_CONSENT: ${sql.take(100)}")
            // The block is reported as a Success with exit code 1 and zero duration, not as a
            // Failure, and the classifier's warnings are copied into the output.
            return ExecutionResult.Success(
                output = StepOutput(
                    stepId = stepId,
                    json = emptyMap(),
                    stdout = "⚠ DESTRUCTIVE OPERATION BLOCKED: ${classification.warnings.joinToString("; ")}\n" +
                            "This ${classification.operationType} operation is classified as ${classification.risk} risk.\n" +
                            "The operation was NOT executed to prevent data loss.\n" +
                            "User confirmation is required. Report to the user that this destructive operation needs explicit consent.",
                    exitCode = 1,
                    warnings = classification.warnings,
                    durationMs = 0
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }

        val connParams = parseConnectionParams(params) ?: return missingConnParam(stepId)

        // The update work is handed to withConnection as the connection block, so the connection
        // is closed however it ends.
        return withConnection(connParams, ExecuteUpdateAction(connParams, sql, classification, this, stepId, params))
    }

    // ══════════════════════════════════════════════════════════
    // SCHEMA — Database structure exploration
    // ══════════════════════════════════════════════════════════

    private fun executeSchema(
        stepId: String,
        params: Map<String, String>
    ): ExecutionResult {
        // An absent table param is passed on as null to the schema explorer.
        val connParams = parseConnectionParams(params) ?: return missingConnParam(stepId)
        val targetTable = params["table"]

        return withConnection(connParams) { conn ->
            val schemaInfo = SchemaExplorer.explore(conn, targetTable)
            val formatted = SchemaExplorer.formatForDisplay(schemaInfo)

            ExecutionResult.Success(
                output = StepOutput(
                    stepId = stepId,
                    stdout = formatted,
                    exitCode = 0
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }
    }

    // ══════════════════════════════════════════════════════════
    // EXPLAIN — Query execution plan
    // ══════════════════════════════════════════════════════════

    private fun executeExplain(
        stepId: String,
        params: Map<String, String>
    ): ExecutionResult {
        // Same missing-sql handling as the other actions.
        val sql = params["sql"] ?: run {
            println("[DB-PLUGIN] MISSING sql in explain — keys: ${params.keys}")
            return missingParam(stepId, "sql")
        }

        // Clean SQL; only a single read-only statement may be explained
        val cleanedSql = sql.trim().removeSuffix(";")
        // Only one trailing semicolon is removed before checking. For "SELECT 1; SELECT 2" two
        // statements remain, so the call is refused.
        if (splitMultiSql(cleanedSql).size > 1) {
            return ExecutionResult.Failure(
                error = ExecutionError.contractViolation(
                    "MULTI_STATEMENT",
                    "explain action accepts exactly ONE SQL statement."
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }
        // The cleaned text is classified and prefixed with EXPLAIN, so "SELECT 1;" runs as
        // "EXPLAIN SELECT 1".
        val classification = SqlClassifier.classify(cleanedSql)
        if (classification.category != SqlCategory.READ) {
            return ExecutionResult.Failure(
                error = ExecutionError.contractViolation(
                    "READ_ONLY_VIOLATION",
                    "explain action only allows SELECT/SHOW/DESCRIBE statements. " +
                            "This SQL is classified as ${classification.category} (${classification.operationType})."
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }

        // Connection params are parsed only after the SQL checks pass.
        val connParams = parseConnectionParams(params) ?: return missingConnParam(stepId)
        // Here max_rows reaches collectRows alone; unlike query, no row limit is set on the
        // statement.
        val maxRows = params["max_rows"]?.toIntOrNull() ?: DEFAULT_MAX_ROWS

        return withConnection(connParams) { conn ->
            val startTime = System.currentTimeMillis()

            // Prepend EXPLAIN
            val explainSql = "EXPLAIN $cleanedSql"

            // The plan query uses the same seconds-based timeout as query.
            val stmt = conn.prepareStatement(explainSql)
            stmt.queryTimeout = connParams.queryTimeoutSec

            val rs = stmt.executeQuery()
            val columns = QueryResultHandler.getColumns(rs)
            val rows = QueryResultHandler.collectRows(rs, maxRows)
            val elapsed = System.currentTimeMillis() - startTime

            // Both handles are closed before the result is built; statement warnings are not
            // collected for explain.
            rs.close()
            stmt.close()

            val result = QueryResultHandler.buildResult(columns, rows, elapsed)

            ExecutionResult.Success(
                output = StepOutput(
                    stepId = stepId,
                    stdout = "=== EXECUTION PLAN ===\n${formatQueryOutput(result)}",
                    exitCode = 0,
                    durationMs = elapsed
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }
    }

    // ══════════════════════════════════════════════════════════
    // STATUS — Connection health
    // ══════════════════════════════════════════════════════════

    private fun executeStatus(
        stepId: String,
        params: Map<String, String>
    ): ExecutionResult {
        // Status needs the same connection params as every other action.
        val connParams = parseConnectionParams(params) ?: return missingConnParam(stepId)

        // The status work is passed to withConnection, so its connection is closed afterwards.
        return withConnection(connParams, ExecuteStatusAction(connParams, stepId))
    }

    // ══════════════════════════════════════════════════════════
    // HELPERS
    // ══════════════════════════════════════════════════════════

    /**
     * Parse connection parameters from PluginStep params.
     */
    private fun parseConnectionParams(params: Map<String, String>): DatabaseConnectionParams? {
        // Each required key short-circuits to null, which callers turn into MISSING_CONNECTION.
        val typeStr = params["type"] ?: return null
        // An unrecognised type string is treated the same as a missing one.
        val type = DatabaseType.fromString(typeStr) ?: return null
        val host = params["host"] ?: return null
        val username = params["username"] ?: return null
        val password = params["password"] ?: return null
        // A missing database param becomes an empty string rather than failing.
        val database = params["database"] ?: ""
        // A missing or non-numeric port uses the type's default port.
        val port = params["port"]?.toIntOrNull() ?: type.defaultPort
        // Both timeouts are in seconds: 10 to connect and 30 per query unless overridden.
        val connectTimeout = params["connect_timeout"]?.toIntOrNull() ?: DEFAULT_CONNECT_TIMEOUT
        val queryTimeout = params["query_timeout"]?.toIntOrNull() ?: DEFAULT_QUERY_TIMEOUT

        // Block known web/REST API ports — database plugin uses JDBC, not HTTP
        if (port in WEB_API_PORTS && port !in KNOWN_DB_PORTS) {
            // The guard logs before throwing so the blocked host and port show up in the console.
            println("[DATABASE-GUARD] BLOCKED: port $port is a web/REST API port, not a database port. host=$host database=$database")
            // Port 8080 is in the web set and not in the database set, so it throws. Port 3306
            // passes. The exception propagates to execute, which returns it as DB_ERROR.
            throw IllegalArgumentException(
                "WRONG TOOL: Port $port on $host is a web/REST API server, NOT a database. " +
                "The database plugin connects via JDBC (MySQL/PostgreSQL protocol) and cannot connect to HTTP servers. " +
                "To access REST APIs, use shell_run with curl: curl -s \"http://$host:$port/api/...\" | jq . " +
                "Standard database ports: MySQL=3306, PostgreSQL=5432, MSSQL=1433."
            )
        }

        // The params are built only after the port guard, so every returned object has passed it.
        return DatabaseConnectionParams(
            type = type,
            host = host,
            port = port,
            database = database,
            username = username,
            password = password,
            connectTimeoutSec = connectTimeout,
            queryTimeoutSec = queryTimeout
        )
    }

    /**
     * Execute a block with a database connection, auto-closing it afterward.
     */
    private fun <T> withConnection(params: DatabaseConnectionParams, block: (Connection) -> T): T {
        // The password is masked before it reaches the log line.
        println("[DATABASE] Connecting: ${params.type} ${params.host}:${params.port}/${params.database} user=${params.username} pw=${JdbcConnectionFactory.maskPassword(params.password)}")
        // The connection is opened outside the try, so a failed connect throws straight to the
        // caller with nothing to close.
        val conn = JdbcConnectionFactory.createConnection(params)
        // The connection is closed in finally whether the block returns or throws.
        return try {
            block(conn)
        } finally {
            // Close errors are swallowed so they cannot replace the block's result or its
            // exception.
            try { conn.close() } catch (_: Exception) {}
        }
    }

    /**
     * Format query result as ASCII table for STDOUT.
     */
    internal fun formatQueryOutput(result: QueryResult): String = buildString {
        // A result with no columns prints only this marker, without row count or timing.
        if (result.columns.isEmpty()) {
            appendLine("(empty result set)")
            return@buildString
        }

        // Calculate column widths
        val widths = result.columns.mapIndexed { i, col ->
            val dataMax = result.rows.maxOfOrNull { row -> (row.getOrNull(i) ?: "NULL").length } ?: 0
            // Each width is the longest of the header, the cell texts with null shown as NULL, and
            // 4, capped at 50. A column "id" holding "7" and "12" gets width 4.
            maxOf(col.length, dataMax, 4).coerceAtMost(50)
        }

        // Header
        val header = result.columns.mapIndexed { i, col -> col.padEnd(widths[i]) }.joinToString(" | ")
        // The header cells are padded to the column widths and joined with " | ".
        appendLine(header)
        // The separator uses "-+-" so its plus signs fall under the " | " joins in the header and
        // rows.
        appendLine(widths.joinToString("-+-") { "-".repeat(it) })

        // Data rows
        for (row in result.rows) {
            // Cells are padded to the same widths as the header so the columns line up.
            val line = row.mapIndexed { i, v ->
                val s = v ?: "NULL"
                // Cell text is cut to 50 characters to match the width cap.
                s.take(50).padEnd(widths[i])
            }.joinToString(" | ")
            appendLine(line)
        }

        // A blank line separates the table from the summary lines.
        appendLine()
        // The count shown is rowCount from the result, which comes from
        // QueryResultHandler.buildResult.
        appendLine("${result.rowCount} row(s)")
        // The truncation note appears only when the result is flagged as truncated.
        if (result.truncated) {
            appendLine("(result truncated — more rows available)")
        }
        // The time shown is the measured execution time stored in the result.
        appendLine("Execution time: ${result.executionTimeMs}ms")
    }

    /**
     * Collect up to 10 SQL warnings from a statement.
     */
    internal fun collectSqlWarnings(stmt: Statement, out: MutableList<String>) {
        // Follows the JDBC warning chain from the statement's first warning.
        var warning = stmt.warnings
        var count = 0
        // At most 10 messages are added, even if the chain is longer.
        while (warning != null && count < 10) {
            // A warning with no message is recorded as "Unknown warning".
            out.add(warning.message ?: "Unknown warning")
            warning = warning.nextWarning
            count++
        }
    }

    // ══════════════════════════════════════════════════════════
    // ERROR HANDLING
    // ══════════════════════════════════════════════════════════

    private fun missingParam(stepId: String, param: String): ExecutionResult.Failure {
        // The usage text names the sql parameter whichever param is missing.
        return ExecutionResult.Failure(
            error = ExecutionError.contractViolation("MISSING_PARAM", "Required parameter missing: $param. Usage: PLUGIN: database query {type=mysql, host=..., sql=\"SELECT ...\"} — the 'sql' parameter must contain exactly ONE SQL statement."),
            meta = ExecutionMeta.now(stepId)
        )
    }

    /**
     * Returned for any missing required key and for an unknown database type.
     */
    private fun missingConnParam(stepId: String): ExecutionResult.Failure {
        // The message lists the required connection keys and the supported database types.
        return ExecutionResult.Failure(
            error = ExecutionError.contractViolation(
                "MISSING_CONNECTION",
                "Required connection parameters: type, host, username, password. " +
                        "Supported types: mysql, mariadb, postgresql, mssql, sqlite"
            ),
            meta = ExecutionMeta.now(stepId)
        )
    }

    /**
     * Timeouts are in seconds, and DEFAULT_MAX_ROWS is the row limit used by query and explain.
     */
    companion object {
        /**
         * Default number of rows that query and explain read when max_rows is not given.
         */
        internal const val DEFAULT_MAX_ROWS = 1000
        /**
         * Used when connect_timeout is missing or not a number.
         */
        private const val DEFAULT_CONNECT_TIMEOUT = 10
        /**
         * Used when query_timeout is missing or not a number.
         */
        private const val DEFAULT_QUERY_TIMEOUT = 30

        // A quoted string or identifier, a comment, or any one other character
        private val SQL_TOKEN = Regex("""'[^']*'|"[^"]*"|`[^`]*`|--[^\n]*|/\*[\s\S]*?\*/|[\s\S]""")

        // Ports typically used by web/REST API servers
        private val WEB_API_PORTS = setOf(
            80, 443, 3000, 3001, 5000, 5173, 5777, 8000, 8080, 8443,
            8777, 8888, 9000, 9090, 9091, 9200, 9300
        )

        // Ports known to serve databases
        private val KNOWN_DB_PORTS = setOf(3306, 5432, 1433, 63306, 33060)
    }
}
