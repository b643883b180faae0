package io.soltemex.plugins.database

/**
 * SELECT 결과
 */
data class QueryResult(
    val columns: List<String>,
    val columnTypes: List<String>,
    val rows: List<List<String?>>,
    val rowCount: Int,
    val truncated: Boolean,
    val executionTimeMs: Long
) {
    /** Results longer than a reader takes in at a glance also go to a CSV file. */
    val shouldSaveToFile: Boolean get() = rowCount > SAVE_TO_FILE_ROWS

    companion object {
        private const val SAVE_TO_FILE_ROWS = 100
    }
}
