package io.soltemex.plugins.database

/**
 * SELECT 결과
 */
data class QueryResult(
    val columns: List<String>,
    val columnTypes: List<String>,
    val rows: List<List<String>>,
    val rowCount: Int,
    val truncated: Boolean,
    val executionTimeMs: Long
)
