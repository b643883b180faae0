/*
 * Registers the database tool with the host. It reports fixed identity values and builds a
 * DatabaseExecutor from the given PluginConfig. It also describes the same five actions in two
 * places: executorMeta gives one risk level per action name plus the executor's overall
 * capabilities, and actions() gives each action's text, risk, capabilities and parameter names.
 * The action names and risk levels are repeated literally in both places, and nothing here
 * compares them, so a change to one must be copied to the other by hand.
 */
package io.soltemex.plugins.database

import io.soltemex.execution.Capability
import io.soltemex.execution.Executor
import io.soltemex.execution.ExecutorMeta
import io.soltemex.execution.RiskLevel
import io.soltemex.execution.StepType
import io.soltemex.plugin.PluginAction
import io.soltemex.plugin.PluginConfig
import io.soltemex.plugin.PluginKind
import io.soltemex.plugin.SoltemexPlugin

/**
 * Database Connector Plugin
 *
 * 직접 JDBC 연결 기반 DB 접근 플러그인입니다.
 * MySQL, MariaDB, PostgreSQL, MSSQL, SQLite를 지원합니다.
 *
 * Features:
 * - **query**: SELECT/SHOW/DESCRIBE 등 읽기 전용 SQL 실행
 * - **execute**: INSERT/UPDATE/DELETE/DDL 실행
 * - **schema**: DB 스키마 정보 (테이블/컬럼/타입/인덱스)
 * - **explain**: 쿼리 실행 계획 분석
 * - **status**: DB 서버 상태 (버전, 연결 수, 문자셋)
 */
class DatabasePlugin : SoltemexPlugin {

    /**
     * The same "database" string is also the first argument of ExecutorMeta below; kinds holds
     * only TOOL.
     */
    override val pluginId: String = "database"
    override val displayName: String = "Database Connector"
    override val version: String = "1.0.0"
    override val kinds: Set<PluginKind> = setOf(PluginKind.TOOL)

    /**
     * Each call builds a new DatabaseExecutor from the given config, and this class keeps no
     * reference to it.
     */
    override fun createExecutor(config: PluginConfig): Executor {
        return DatabaseExecutor(config)
    }

    /**
     * maxRiskLevel is HIGH, which is the highest level in actionDescriptors and is carried only by
     * "execute". The three capabilities here are the union of those the actions ask for, and
     * supportsRollback reports that no rollback is offered.
     */
    override fun executorMeta(): ExecutorMeta = ExecutorMeta(
        "database",
        executorName = "DatabaseExecutor",
        capabilities = setOf(Capability.READ, Capability.WRITE, Capability.EXECUTE),
        supportsRollback = false,
        maxRiskLevel = RiskLevel.HIGH,
        stepType = StepType.PLUGIN,
        description = "JDBC를 통한 데이터베이스 직접 연결. MySQL, MariaDB, " +
                "PostgreSQL, MSSQL, SQLite 지원. " +
                "쿼리 실행, 스키마 조회, 서버 상태 확인.",
        actionDescriptors = mapOf(
            "query" to RiskLevel.LOW,
            "execute" to RiskLevel.HIGH,
            "schema" to RiskLevel.LOW,
            "explain" to RiskLevel.LOW,
            "status" to RiskLevel.LOW
        )
    )

    /**
     * Every action lists host, username and password as required parameters, so connection details
     * travel with each call. Only "status" leaves database optional and needs no sql. "schema"
     * takes no sql but can filter by table. max_rows appears only on "query".
     */
    override fun actions(): List<PluginAction> = listOf(
        PluginAction(
            name = "query",
            description = "Execute a read-only SQL query (SELECT, SHOW, DESCRIBE, EXPLAIN). " +
                    "Returns structured result set with columns, types, and rows. " +
                    "DML/DDL statements are rejected — use 'execute' action instead. " +
                    "Results are limited to max_rows (default 1000); truncated flag indicates more data exists.",
            riskLevel = RiskLevel.LOW,
            requiredCapabilities = setOf(Capability.READ),
            requiredParams = listOf("type", "host", "username", "password", "database", "sql"),
            optionalParams = listOf("port", "max_rows", "connect_timeout", "query_timeout")
        ),
        PluginAction(
            name = "execute",
            description = "Execute a write SQL statement (INSERT, UPDATE, DELETE, CREATE, ALTER, " +
                    "DROP, etc.). Returns affected row count. " +
                    "DESTRUCTIVE operations (DROP, TRUNCATE, DELETE/UPDATE without WHERE) " +
                    "are flagged with CRITICAL risk level. " +
                    "The system will mark sql_category and sql_risk in the result for governance review.",
            riskLevel = RiskLevel.HIGH,
            requiredCapabilities = setOf(Capability.WRITE, Capability.EXECUTE),
            requiredParams = listOf("type", "host", "username", "password", "database", "sql"),
            optionalParams = listOf("port", "connect_timeout", "query_timeout")
        ),
        PluginAction(
            name = "schema",
            description = "Retrieve database schema information: tables, columns, data types, " +
                    "indexes, primary keys, and row counts. " +
                    "Optionally filter by specific table name.",
            riskLevel = RiskLevel.LOW,
            requiredCapabilities = setOf(Capability.READ),
            requiredParams = listOf("type", "host", "username", "password", "database"),
            optionalParams = listOf("port", "table", "connect_timeout")
        ),
        PluginAction(
            name = "explain",
            description = "Analyze query execution plan. Shows how the database engine " +
                    "will execute a given SQL query — useful for performance optimization " +
                    "and index analysis.",
            riskLevel = RiskLevel.LOW,
            requiredCapabilities = setOf(Capability.READ),
            requiredParams = listOf("type", "host", "username", "password", "database", "sql"),
            optionalParams = listOf("port", "connect_timeout", "query_timeout")
        ),
        PluginAction(
            name = "status",
            description = "Check database server status: version, character set, connected users, " +
                    "server variables, uptime. Useful for initial connection verification and health checks.",
            riskLevel = RiskLevel.LOW,
            requiredCapabilities = setOf(Capability.READ),
            requiredParams = listOf("type", "host", "username", "password"),
            optionalParams = listOf("port", "database", "connect_timeout")
        )
    )
}
