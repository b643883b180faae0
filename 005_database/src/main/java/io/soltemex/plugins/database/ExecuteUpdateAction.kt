/*
 * Runs one write statement on a Connection handed in by the caller and turns the outcome into a
 * step result. The single Statement created takes one of two paths. If the driver reports a result
 * set, the rows are mapped the way a query's would be. Otherwise the update count, generated keys
 * and SQL warnings become an ExecuteResult, and the text output may gain auto-verify lines from
 * extra queries on the same connection. Both paths add sql_category and sql_risk from the
 * classification, and only the statements made here are closed.
 */
package io.soltemex.plugins.database

import io.soltemex.execution.ExecutionMeta
import io.soltemex.execution.ExecutionResult
import io.soltemex.execution.StepOutput
import java.sql.Connection
import java.sql.Statement
import kotlinx.serialization.json.JsonPrimitive

/**
 * execute() — DML/DDL 실행
 */
internal class ExecuteUpdateAction(
    private val connParams: DatabaseConnectionParams,
    private val sql: String,
    private val classification: SqlClassification,
    private val executor: DatabaseExecutor,
    private val stepId: String,
    private val queryParams: Map<String, String>
) : (Connection) -> ExecutionResult.Success {
    override fun invoke(conn: Connection): ExecutionResult.Success {
        val startTime = System.currentTimeMillis()

        conn.createStatement().use { stmt ->
            stmt.queryTimeout = connParams.queryTimeoutSec

            // Keys are asked for on INSERTs alone; one with its own RETURNING clause already returns its rows.
            val keys = classification.operationType == "INSERT" && !Regex("""\bRETURNING\b""", RegexOption.IGNORE_CASE).containsMatchIn(sql)
            // A true result means the first result is a ResultSet, for example an INSERT ...
            // RETURNING; otherwise an update count is read below.
            val hasResultSet = stmt.execute(sql, if (keys) Statement.RETURN_GENERATED_KEYS else Statement.NO_GENERATED_KEYS)
            // Timing stops here, so mapping, key reading and the auto-verify queries are not
            // counted in durationMs.
            val executionTimeMs = System.currentTimeMillis() - startTime

            // Returning inside use closes both the ResultSet and the Statement. This branch
            // reports only the classification warnings, with no generated keys or driver warnings.
            if (hasResultSet) {
                // execute()가 ResultSet을 반환한 경우
                return stmt.resultSet.use { rs ->
                    val maxRows = queryParams["max_rows"]?.toIntOrNull() ?: DatabaseExecutor.DEFAULT_MAX_ROWS
                    val queryResult = ResultSetMapper.mapResultSet(rs, maxRows, executionTimeMs)
                    val data = ResultSetMapper.queryResultToJson(queryResult).toMutableMap()
                    data["sql_category"] = JsonPrimitive(classification.category.name)
                    data["sql_risk"] = JsonPrimitive(classification.risk.name)

                    val stdout = executor.formatQueryOutput(queryResult)
                    ExecutionResult.Success(
                        output = StepOutput(
                            stepId = stepId,
                            json = data,
                            stdout = stdout,
                            warnings = classification.warnings,
                            durationMs = executionTimeMs
                        ),
                        meta = ExecutionMeta.now(stepId)
                    )
                }
            }

            // 일반 경우: UPDATE_COUNT
            val affectedRows = stmt.updateCount

            // Generated keys (AUTO_INCREMENT 등)
            val generatedKeys = mutableListOf<String>()
            // Only column 1 of each key row is kept, as a string. Any exception leaves the list
            // empty instead of failing the step.
            try {
                stmt.generatedKeys?.use { gkRs ->
                    while (gkRs.next()) {
                        generatedKeys.add(gkRs.getString(1))
                    }
                }
            } catch (_: Exception) {
                // 조회 실패 시 무시
            }

            // SQL 경고 수집
            val warnings = classification.warnings.toMutableList()
            // The copy made by toMutableList starts with the classification warnings and is handed
            // to collectSqlWarnings with the statement, leaving classification.warnings unchanged.
            executor.collectSqlWarnings(stmt, warnings)

            val executeResult = ExecuteResult(
                affectedRows = affectedRows,
                generatedKeys = generatedKeys,
                warnings = warnings,
                executionTimeMs = executionTimeMs
            )

            val data = ResultSetMapper.executeResultToJson(executeResult).toMutableMap()
            data["sql_category"] = JsonPrimitive(classification.category.name)
            data["sql_risk"] = JsonPrimitive(classification.risk.name)

            // stdout 포맷팅
            val stdout = buildString {
                appendLine("Affected rows: $affectedRows")

                // 0행 영향 경고
                if (affectedRows == 0 && classification.category == SqlCategory.WRITE) {
                    // This notice appears only for WRITE; other categories with a zero count print
                    // just the count.
                    appendLine("⚠ ZERO ROWS AFFECTED: The WHERE condition matched no rows.")
                    appendLine("This is not an error. Report '0 rows affected' to the user. Do NOT retry.")
                }

                appendLine("Category: ${classification.category}, Risk: ${classification.risk}")
                if (warnings.isNotEmpty()) {
                    appendLine("Warnings:")
                    warnings.forEach { appendLine("  - $it") }
                }
                appendLine("Execution time: ${executionTimeMs}ms")

                // Auto-verify: SET 문 후 자동 검증
                val sqlTrimmed = sql.trim()
                // The pattern needs GLOBAL, SESSION or an @@global./@@session. prefix, so a plain
                // "SET x = 1" is skipped. For example, "SET GLOBAL max_connections = 200" yields
                // max_connections. Any failure of the check only drops the line.
                val setMatch = Regex(
                    """SET\s+(?:GLOBAL\s+|SESSION\s+|@@(?:global|session)\.)(\w+)\s*=""",
                    RegexOption.IGNORE_CASE
                ).find(sqlTrimmed)
                if (setMatch != null) {
                    val varName = setMatch.groupValues[1]
                    try {
                        conn.createStatement().use { verifyStmt ->
                            verifyStmt.executeQuery("SHOW VARIABLES LIKE '$varName'").use { vrs ->
                                if (vrs.next()) appendLine("[AUTO-VERIFY] ${vrs.getString(1)} = ${vrs.getString(2)}")
                            }
                        }
                    } catch (_: Exception) { }
                }

                // Auto-verify: CREATE/ALTER TABLE 후 SHOW CREATE TABLE
                val ddlMatch = Regex(
                    """(?:CREATE|ALTER)\s+TABLE\s+(?:IF\s+(?:NOT\s+)?EXISTS\s+)?(?:`?\w+`?\.)?`?(\w+)`?""",
                    RegexOption.IGNORE_CASE
                ).find(sqlTrimmed)
                // find alone could match anywhere in the statement, but the second test requires
                // the trimmed SQL to start with CREATE or ALTER TABLE. Because . does not cross
                // line breaks here, only single-line statements pass. For example, "ALTER TABLE
                // shop.orders ADD c INT" yields orders.
                if (ddlMatch != null && Regex("""(?i)(CREATE|ALTER)\s+TABLE\s+.*""").matches(sqlTrimmed)) {
                    val tableName = ddlMatch.groupValues[1]
                    try {
                        conn.createStatement().use { verifyStmt ->
                            verifyStmt.executeQuery("SHOW CREATE TABLE `$tableName`").use { vrs ->
                                if (vrs.next()) {
                                    // Column 2 holds the DDL text. Beyond 2000 characters it is
                                    // cut to the first 2000, with "..." appended.
                                    val ddl = vrs.getString(2)
                                    if (ddl.length <= 2000) {
                                        appendLine("[AUTO-VERIFY] Table structure:\n$ddl")
                                    } else {
                                        appendLine("[AUTO-VERIFY] Table structure (truncated):\n${ddl.take(2000)}...")
                                    }
                                }
                            }
                        }
                    } catch (_: Exception) { }
                }
            }

            // Unlike the result-set branch, this result carries the combined warning list.
            return ExecutionResult.Success(
                output = StepOutput(
                    stepId = stepId,
                    json = data,
                    stdout = stdout,
                    warnings = warnings,
                    durationMs = executionTimeMs
                ),
                meta = ExecutionMeta.now(stepId)
            )
        }
    }
}
