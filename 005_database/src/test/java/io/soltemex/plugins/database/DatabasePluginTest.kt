/*
 * Drives the database plugin end to end. Each helper call builds a plugin step with id s1, runs it
 * through the plugin's executor, and reads either the Success output or the Failure error code.
 * SQLite needs only a file in the temporary directory, while the PostgreSQL and MariaDB cases
 * expect local servers with a test database. Most tests first rebuild table p005_t through the
 * execute action. They then check the text and JSON each action returns, the confirmation rule for
 * destructive SQL, the guards that refuse bad steps, and the classifier's category, risk and
 * operation type.
 */
package io.soltemex.plugins.database

import io.soltemex.execution.ExecutionContext
import io.soltemex.execution.ExecutionResult
import io.soltemex.execution.ExecutionStep
import io.soltemex.plugin.PluginConfig
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource
import java.nio.file.Path

/** Runs steps the way the platform does: plugin → executor → PluginStep. Needs the README's PostgreSQL and MariaDB. */
class DatabasePluginTest {

    @TempDir
    lateinit var dir: Path

    private val plugin = DatabasePlugin()
    private val executor = plugin.createExecutor(PluginConfig())

    /**
     * Any type other than sqlite and postgresql, here mariadb, uses the root account; no port key
     * is set here, only the wrong tool check adds one.
     */
    private fun conn(db: String) = when (db) {
        "sqlite" -> mapOf("type" to db, "host" to "local", "username" to "", "password" to "", "database" to "$dir/t.db")
        "postgresql" -> mapOf("type" to db, "host" to "127.0.0.1", "username" to "postgres", "password" to "", "database" to "test")
        else -> mapOf("type" to db, "host" to "127.0.0.1", "username" to "root", "password" to "", "database" to "test")
    }

    private fun run(db: String, action: String, vararg extra: Pair<String, String>): ExecutionResult = runBlocking {
        // Extra pairs are added after the base map, so an extra key replaces the base one;
        // runBlocking waits for the result.
        executor.execute(ExecutionStep.PluginStep("s1", "database", action, conn(db) + extra), ExecutionContext())
    }

    private fun out(result: ExecutionResult) = (result as ExecutionResult.Success).output

    private fun code(result: ExecutionResult) = (result as ExecutionResult.Failure).error.code

    /** Fresh p005_t with rows 1..3, made through execute's multi-statement split. */
    private fun setUp(db: String): ExecutionResult {
        // Dropping needs _confirmed, as the confirmation test shows; the result is ignored, and IF
        // EXISTS lets a missing table pass.
        run(db, "execute", "sql" to "DROP TABLE IF EXISTS p005_t", "_confirmed" to "true")
        // Three statements in one string, split by the execute action, insert ids 1 and 2 and
        // leave note NULL.
        return run(
            db, "execute", "sql" to "CREATE TABLE p005_t (id INT PRIMARY KEY, name VARCHAR(20) NOT NULL, note VARCHAR(20)); " +
                "CREATE INDEX p005_t_name ON p005_t (name); INSERT INTO p005_t (id, name) VALUES (1, 'a'), (2, 'b')"
        )
    }

    @Test
    fun describesItself() {
        // Each action's risk level must match the executor metadata's descriptor map, keyed by
        // action name.
        assertEquals(plugin.actions().associate { it.name to it.riskLevel }, plugin.executorMeta().actionDescriptors)
        assertEquals(listOf("query", "execute", "schema", "explain", "status"), plugin.actions().map { it.name })
    }

    @ParameterizedTest
    @ValueSource(strings = ["sqlite", "postgresql", "mariadb"])
    fun executeRunsStatementsInOrderAndReportsCategory(db: String) {
        assertTrue(out(setUp(db)).stdout.contains("--- Statement 3: INSERT"))
        // The semicolon inside the quoted 'c;d' must not split the statement, so exactly one row
        // is affected and it is classed WRITE with MEDIUM risk.
        val insert = out(run(db, "execute", "sql" to "INSERT INTO p005_t (id, name) VALUES (3, 'c;d')"))
        assertTrue(insert.stdout.contains("Affected rows: 1"), insert.stdout)
        assertEquals(JsonPrimitive("WRITE"), insert.json["sql_category"])
        assertEquals(JsonPrimitive("MEDIUM"), insert.json["sql_risk"])
    }

    @ParameterizedTest
    @ValueSource(strings = ["postgresql", "mariadb"])
    fun insertReportsGeneratedKeys(db: String) {
        run(db, "execute", "sql" to "DROP TABLE IF EXISTS p005_g", "_confirmed" to "true")
        run(db, "execute", "sql" to "CREATE TABLE p005_g (id ${if (db == "mariadb") "INT AUTO_INCREMENT" else "SERIAL"} PRIMARY KEY, name VARCHAR(9))")
        val keys = out(run(db, "execute", "sql" to "INSERT INTO p005_g (name) VALUES ('a'), ('b')")).json["generated_keys"]
        // Two inserted rows in a fresh table give keys 1 and 2, reported as a JSON array of
        // strings.
        assertEquals("[\"1\",\"2\"]", keys.toString())
    }

    @ParameterizedTest
    @ValueSource(strings = ["sqlite", "postgresql", "mariadb"])
    fun queryPrintsRowsUpToMaxRows(db: String) {
        setUp(db)
        // With max_rows at Int.MAX_VALUE both rows print, note prints as NULL, and nothing is cut.
        val all = out(run(db, "query", "sql" to "SELECT id, name, note FROM p005_t ORDER BY id", "max_rows" to "${Int.MAX_VALUE}")).stdout
        assertTrue(all.contains("2 row(s)") && all.contains("NULL") && !all.contains("truncated"), all)
        // max_rows 1 against two rows prints one row and the truncation notice.
        val cut = out(run(db, "query", "sql" to "SELECT id FROM p005_t", "max_rows" to "1")).stdout
        assertTrue(cut.contains("1 row(s)") && cut.contains("(result truncated"), cut)
    }

    @Test
    fun queryOfMoreThan100RowsIsSavedAsCsv() {
        // The recursive query yields x from 1 to 101, one row more than 100, with n always NULL.
        val sql = "WITH RECURSIVE c(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM c WHERE x < 101) SELECT x, NULL AS n FROM c"
        val text = out(run("sqlite", "query", "sql" to sql, "_outputDir" to "$dir/out")).stdout
        val csv = Path.of(text.substringAfter("[RESULT SAVED TO: ").substringBefore("]")).toFile().readLines()
        // NULL is written as \N by QueryResultHandler.toCsv, and the header plus 101 rows makes
        // 102 lines.
        assertEquals(listOf("x,n", "1,\\N"), csv.take(2))
        assertEquals(102, csv.size)
    }

    @ParameterizedTest
    @ValueSource(strings = ["sqlite", "postgresql", "mariadb"])
    fun schemaListsColumnsKeyAndIndex(db: String) {
        setUp(db)
        // The table filter limits output to p005_t, whose count shows the two rows from setUp.
        val text = out(run(db, "schema", "table" to "p005_t")).stdout
        assertTrue(text.contains("Table: p005_t (2 rows)"), text)
        // \w+ accepts whatever type name each server reports; only the PRIMARY KEY and NOT NULL
        // flags are fixed.
        assertTrue(Regex("""id \w+ PRIMARY KEY""").containsMatchIn(text) && Regex("""name \w+ NOT NULL""").containsMatchIn(text), text)
        assertTrue(text.contains("p005_t_name (name)"), text)
    }

    @ParameterizedTest
    @ValueSource(strings = ["sqlite", "postgresql", "mariadb"])
    fun explainPrintsPlan(db: String) {
        setUp(db)
        // A single statement with a trailing semicolon passes, unlike the two statements refused
        // as MULTI_STATEMENT below.
        val text = out(run(db, "explain", "sql" to "SELECT * FROM p005_t WHERE id = 1;")).stdout
        assertTrue(text.startsWith("=== EXECUTION PLAN ===") && !text.contains("(empty result set)"), text)
    }

    @ParameterizedTest
    @ValueSource(strings = ["sqlite", "postgresql", "mariadb"])
    fun statusReportsServer(db: String) {
        val status = out(run(db, "status"))
        assertTrue(status.stdout.contains("Product: "), status.stdout)
        // Only MariaDB must show server variables in both the text and the JSON; for SQLite and
        // PostgreSQL the two must not both be present.
        assertEquals(db == "mariadb", status.stdout.contains("Server Variables:") && "server_variables" in status.json)
    }

    @Test
    fun destructiveStatementNeedsConfirmation() {
        setUp("sqlite")
        // A blocked statement still returns Success, marked by exit code 1 rather than a Failure.
        val blocked = out(run("sqlite", "execute", "sql" to "DROP TABLE p005_t"))
        assertEquals(1, blocked.exitCode)
        // The DELETE without WHERE blocks the whole batch, so the INSERT of id 9 never runs and
        // the next query still finds 2 rows.
        val blockedFirst = out(run("sqlite", "execute", "sql" to "DELETE FROM p005_t; INSERT INTO p005_t (id, name) VALUES (9, 'z')"))
        assertEquals(1, blockedFirst.exitCode)
        assertTrue(out(run("sqlite", "query", "sql" to "SELECT * FROM p005_t")).stdout.contains("2 row(s)"))
        run("sqlite", "execute", "sql" to "DROP TABLE p005_t", "_confirmed" to "true")
        assertEquals("DB_ERROR", code(run("sqlite", "query", "sql" to "SELECT * FROM p005_t")))
    }

    @Test
    fun guardsRefuseBadSteps() {
        // The fresh SQLite file has no p005_t, so READ_ONLY_VIOLATION shows the query action
        // refuses a DELETE before touching the database.
        assertEquals("READ_ONLY_VIOLATION", code(run("sqlite", "query", "sql" to "DELETE FROM p005_t WHERE id = 1")))
        assertEquals("MISSING_PARAM", code(run("sqlite", "query")))
        assertEquals("MULTI_STATEMENT", code(run("sqlite", "explain", "sql" to "SELECT 1; SELECT 2")))
        assertEquals("UNKNOWN_ACTION", code(run("sqlite", "drop")))
        val web = run("postgresql", "query", "sql" to "SELECT 1", "port" to "8080") as ExecutionResult.Failure
        assertTrue(web.error.message.startsWith("WRONG TOOL"), web.error.message)
    }

    @Test
    fun classifierRules() {
        fun c(sql: String) = SqlClassifier.classify(sql).let { "${it.category}/${it.risk}/${it.operationType}" }
        assertEquals("READ/LOW/SELECT", c("/* note */ -- line\n select 1"))
        // A DELETE with no WHERE, or an UPDATE whose only condition is 1=1, is
        // DESTRUCTIVE/CRITICAL, while a real top-level condition, also after a WITH clause, gives
        // WRITE/HIGH.
        assertEquals("DESTRUCTIVE/CRITICAL/DELETE", c("DELETE FROM t"))
        assertEquals("DESTRUCTIVE/CRITICAL/UPDATE", c("UPDATE t SET a = 1 WHERE 1=1"))
        assertEquals("WRITE/HIGH/DELETE", c("DELETE FROM t WHERE id = 1"))
        assertEquals("WRITE/HIGH/DELETE", c("WITH x AS (SELECT 1) DELETE FROM t WHERE id = 1"))
        // A WHERE found only inside the CTE, a comment, a subquery or a string literal does not
        // count, so these stay destructive.
        assertEquals("DESTRUCTIVE/CRITICAL/DELETE", c("WITH x AS (SELECT 1 FROM u WHERE a = 1) DELETE FROM t"))
        assertEquals("DESTRUCTIVE/CRITICAL/DELETE", c("DELETE\tFROM t -- WHERE id = 1"))
        assertEquals("DESTRUCTIVE/CRITICAL/UPDATE", c("UPDATE t\nSET a = (SELECT b FROM u WHERE u.id = 1)"))
        assertEquals("DESTRUCTIVE/CRITICAL/UPDATE", c("UPDATE t SET a = 'no where'"))
        assertEquals("WRITE/HIGH/UPDATE", c("UPDATE t SET a = ':(' WHERE id = 1"))
        // The ';' in quotes does not split, and the DROP after the real semicolon decides the
        // result.
        assertEquals("DESTRUCTIVE/CRITICAL/DROP", c("SELECT ';'; DROP TABLE t"))
        assertEquals("WRITE/LOW/ANALYZE", c("ANALYZE t"))
        assertEquals(listOf("TRUNCATE: 테이블의 모든 데이터가 삭제됩니다"), SqlClassifier.classify("TRUNCATE TABLE t").warnings)
    }
}
