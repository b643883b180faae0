package io.soltemex.plugins.database

import java.io.File
import java.sql.ResultSet

/**
 * query/explain 결과 처리 — ResultSetMapper의 타입명·행 변환·CSV 이스케이프를 그대로 쓴다.
 */
object QueryResultHandler {

    /** (label, type name) of each column, in result order. */
    fun getColumns(rs: ResultSet): List<Pair<String, String>> {
        val meta = rs.metaData
        return (1..meta.columnCount).map { meta.getColumnLabel(it) to ResultSetMapper.getTypeName(meta, it) }
    }

    /** Up to maxRows rows, and whether more rows were left. */
    fun collectRows(rs: ResultSet, maxRows: Int): Pair<List<List<String?>>, Boolean> =
        ResultSetMapper.mapResultSet(rs, maxRows, 0).let { it.rows to it.truncated }

    fun buildResult(
        columns: List<Pair<String, String>>,
        rows: Pair<List<List<String?>>, Boolean>,
        executionTimeMs: Long
    ): QueryResult = QueryResult(
        columns = columns.map { it.first },
        columnTypes = columns.map { it.second },
        rows = rows.first,
        rowCount = rows.first.size,
        truncated = rows.second,
        executionTimeMs = executionTimeMs
    )

    /** Header line, then one line a row; SQL NULL is written as \N, as in streamed results. */
    fun toCsv(result: QueryResult): String = buildString {
        appendLine(result.columns.joinToString(",") { ResultSetMapper.escapeCsv(it) })
        result.rows.forEach { row -> appendLine(row.joinToString(",") { ResultSetMapper.escapeCsv(it ?: "\\N") }) }
    }

    fun generateFilename(host: String, database: String): String {
        val base = "${host}_${database}".replace(Regex("[^A-Za-z0-9._-]"), "_")
        return "query_${base}_${System.currentTimeMillis()}.csv"
    }

    /** Writes the CSV into outputDir/stepId/ and returns the file's absolute path. */
    fun saveToFile(outputDir: String, stepId: String, content: String, filename: String): String {
        val file = File(File(outputDir, stepId), filename)
        file.parentFile.mkdirs()
        file.writeText(content, Charsets.UTF_8)
        return file.absolutePath
    }
}
