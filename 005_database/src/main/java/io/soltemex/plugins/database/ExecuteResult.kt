package io.soltemex.plugins.database

/**
 * INSERT/UPDATE/DELETE 결과
 */
data class ExecuteResult(
    val affectedRows: Int,
    val generatedKeys: List<String>,
    val warnings: List<String>,
    val executionTimeMs: Long
)
