/*
 * Converts JDBC ResultSets into an in-memory QueryResult or a CSV file, and turns query, execute
 * and schema results into maps of JSON elements. mapResultSet and streamResultSetToFile convert
 * rows the same way: each column is read once with getObject, a null stays null, a byte array
 * becomes a size marker and anything else becomes its toString. Both use getTypeName for column
 * types, and both consume the cursor, so the ResultSet must sit before its first row and cannot be
 * read again afterwards. The streaming path writes every row to the file and keeps only the first
 * and last 20 rows for a text summary built by formatTableCompact.
 */
package io.soltemex.plugins.database

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.sql.ResultSet
import java.sql.ResultSetMetaData
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * ResultSetMapper — JDBC ResultSet 변환 유틸리티.
 *
 * JDBC ResultSet을 soltemex 포맷(QueryResult)으로 변환하고,
 * 스키마 정보를 JSON으로 변환한다.
 */
object ResultSetMapper {

    /**
     * ResultSet → QueryResult 변환.
     *
     * 각 행의 컬럼 값은 왼쪽에서 오른쪽 순서로 getObject()로 한 번씩 읽는다.
     *
     * @param rs 소스 ResultSet (커서 위치 전)
     * @param maxRows 최대 반환 행 수
     * @param executionTimeMs 실행 시간
     */
    fun mapResultSet(
        rs: ResultSet,
        maxRows: Int,
        executionTimeMs: Long
    ): QueryResult {
        val meta = rs.metaData
        val columnCount = meta.columnCount
        // The JDBC column label is used, so an alias from an AS clause becomes the column name.
        val columns = (1..columnCount).map { meta.getColumnLabel(it) }
        val columnTypes = (1..columnCount).map { getTypeName(meta, it) }

        val rows = mutableListOf<List<String?>>()
        var truncated = false
        var rowCount = 0

        // next() runs before the limit check, so truncated is set only when a row beyond maxRows
        // really exists. With maxRows 2: two rows give truncated false, and three rows give
        // truncated true with two rows kept. A maxRows of 0 or less keeps no rows and marks any
        // non-empty result as truncated.
        while (rs.next()) {
            // 한도를 넘는 행이 남아 있으면 truncated
            if (rowCount >= maxRows) {
                truncated = true
                break
            }
            val row = (1..columnCount).map { col ->
                val obj = rs.getObject(col)
                when {
                    obj == null -> null
                    // Binary content is never copied into the result; only its length in bytes is
                    // reported.
                    obj is ByteArray -> "[BINARY ${obj.size} bytes]"
                    else -> obj.toString()
                }
            }
            rows.add(row)
            rowCount++
        }

        return QueryResult(
            columns = columns,
            columnTypes = columnTypes,
            rows = rows,
            rowCount = rowCount,
            truncated = truncated,
            executionTimeMs = executionTimeMs
        )
    }

    /**
     * QueryResult → Map<String, JsonElement>.
     */
    fun queryResultToJson(result: QueryResult): Map<String, JsonElement> = buildMap {
        put("columns", JsonArray(result.columns.map { JsonPrimitive(it) }))
        put("column_types", JsonArray(result.columnTypes.map { JsonPrimitive(it) }))
        // Each row becomes a nested array in column order.
        put("rows", JsonArray(result.rows.map { row ->
            JsonArray(row.map { cell ->
                if (cell != null) JsonPrimitive(cell) else JsonNull
            })
        }))
        // row_count is the number of rows returned, not the total the query could produce.
        put("row_count", JsonPrimitive(result.rowCount))
        put("truncated", JsonPrimitive(result.truncated))
        put("execution_time_ms", JsonPrimitive(result.executionTimeMs))
    }

    /**
     * ExecuteResult → Map<String, JsonElement>.
     */
    fun executeResultToJson(result: ExecuteResult): Map<String, JsonElement> = buildMap {
        put("affected_rows", JsonPrimitive(result.affectedRows))
        // generated_keys and warnings are left out entirely when empty, so readers must treat a
        // missing key as an empty list.
        if (result.generatedKeys.isNotEmpty()) {
            put("generated_keys", JsonArray(result.generatedKeys.map { JsonPrimitive(it) }))
        }
        if (result.warnings.isNotEmpty()) {
            put("warnings", JsonArray(result.warnings.map { JsonPrimitive(it) }))
        }
        put("execution_time_ms", JsonPrimitive(result.executionTimeMs))
    }

    /**
     * List<SchemaTable> → Map<String, JsonElement>.
     */
    fun schemaToJson(tables: List<SchemaTable>): Map<String, JsonElement> = buildMap {
        put("tables", JsonArray(tables.map { table ->
            buildJsonObject {
                put("name", table.name)
                put("row_count", table.rowCount)
                put("columns", JsonArray(table.columns.map { col ->
                    buildJsonObject {
                        put("name", col.name)
                        put("type", col.type)
                        put("nullable", col.nullable)
                        // The default key appears only when the column has a non-null default
                        // value.
                        col.defaultValue?.let { put("default", it) }
                        put("primary_key", col.isPrimaryKey)
                    }
                }))
                put("indexes", JsonArray(table.indexes.map { idx ->
                    buildJsonObject {
                        put("name", idx.name)
                        put("columns", JsonArray(idx.columns.map { JsonPrimitive(it) }))
                        put("unique", idx.unique)
                    }
                }))
            }
        }))
        // table_count equals the number of entries in the tables array.
        put("table_count", JsonPrimitive(tables.size))
    }

    // ========================================================================
    // 대용량 쿼리 스트리밍
    // ========================================================================

    /**
     * 스트리밍 쿼리 결과.
     */
    data class StreamResult(
        val file: File,
        val totalRows: Int,
        val columns: List<String>,
        val columnTypes: List<String>,
        val summary: String,
        /** inlineThreshold 이내일 때만 채워진다. 이후는 null. */
        val inlineRows: List<List<String?>>?
    )

    /**
     * ResultSet을 파일로 스트리밍하여 저장하고, head+tail 요약을 반환한다.
     *
     * rs.getObject(col)을 col=1..N 순서로 접근한다.
     *
     * @param rs 소스 ResultSet (커서 위치 전)
     * @param outputFile 저장 파일 (CSV)
     * @param executionTimeMs 실행 시간
     * @param onChunk 청크 콜백 — CSV 줄 전송
     * @param inlineThreshold 0이면 미사용, 양수면 전체 행 수가 이 값 이하일 때 행을 inlineRows로 보관
     */
    fun streamResultSetToFile(
        rs: ResultSet,
        outputFile: File,
        executionTimeMs: Long,
        onChunk: ((String) -> Unit)? = null,
        inlineThreshold: Int = 0
    ): StreamResult {
        /**
         * The result of mkdirs is ignored; if the directory cannot be created, FileOutputStream
         * throws instead.
         */
        outputFile.parentFile?.mkdirs()
        val meta = rs.metaData
        val columnCount = meta.columnCount
        val columns = (1..columnCount).map { meta.getColumnLabel(it) }
        val columnTypes = (1..columnCount).map { getTypeName(meta, it) }

        val headRows = mutableListOf<List<String?>>()
        /**
         * Used as a ring buffer: once it holds 20 rows, the oldest is removed before each append.
         */
        val tailRows = ArrayDeque<List<String?>>(20)
        var totalRows = 0
        val headLimit = 20
        val tailLimit = 20

        // 임계값을 넘으면 인라인 행 수집을 중단
        var collectInline = inlineThreshold > 0
        /**
         * Stays null when inlineThreshold is 0 or negative, so no rows are held in memory for
         * inlining.
         */
        val inlineAccum = if (collectInline) mutableListOf<List<String?>>() else null

        /**
         * use closes and flushes the writer even when rs.next or getObject throws partway through.
         */
        BufferedWriter(
            OutputStreamWriter(FileOutputStream(outputFile), Charsets.UTF_8),
            8192
        ).use { writer ->
            // 헤더
            val headerLine = columns.joinToString(",") { escapeCsv(it) }
            writer.write(headerLine)
            writer.newLine()
            // Callback failures are swallowed so that a failing consumer cannot stop the file from
            // being written.
            try { onChunk?.invoke(headerLine + "\n") } catch (_: Exception) {}

            while (rs.next()) {
                val row = (1..columnCount).map { col ->
                    val obj = rs.getObject(col)
                    when {
                        obj == null -> null
                        obj is ByteArray -> "[BINARY ${obj.size} bytes]"
                        else -> obj.toString()
                    }
                }
                // A null cell is written as \N before escaping, which keeps it distinct from an
                // empty string.
                val csvLine = row.map { it ?: "\\N" }.joinToString(",") { escapeCsv(it) }
                writer.write(csvLine)
                writer.newLine()
                try { onChunk?.invoke(csvLine + "\n") } catch (_: Exception) {}

                // The head and tail buffers overlap when there are 40 rows or fewer; the summary
                // code below avoids printing rows twice.
                if (totalRows < headLimit) headRows.add(row)
                if (tailRows.size >= tailLimit) tailRows.removeFirst()
                tailRows.addLast(row)

                // With threshold 3 and 3 rows, all three are kept. A 4th row arrives when
                // totalRows is 3, which turns collection off, so inlineRows ends up null. Rows are
                // inlined only when the total is at most the threshold.
                if (collectInline) {
                    if (totalRows < inlineThreshold) inlineAccum!!.add(row)
                    else collectInline = false
                }
                totalRows++
            }
        }

        val summary = buildString {
            appendLine("(쿼리 결과: ${totalRows}행 × ${columnCount}열, ${executionTimeMs}ms)")
            appendLine(formatTableCompact(columns, headRows))
            // With 50 rows, 10 are reported as skipped and the tail shows rows 31 to 50.
            if (totalRows > headLimit + tailLimit) {
                appendLine("... (${totalRows - headLimit - tailLimit}행 생략)")
                appendLine(formatTableCompact(columns, tailRows.toList()))
            } else if (totalRows > headLimit) {
                // With 25 rows, the tail holds rows 6 to 25; takeLast(5) prints only rows 21 to
                // 25, which the head does not already show.
                val extra = tailRows.takeLast(totalRows - headLimit)
                if (extra.isNotEmpty()) appendLine(formatTableCompact(columns, extra))
            }
            // The absolute path lets the reader of the summary locate the full CSV.
            append("[fullOutputFile:${outputFile.absolutePath}]")
            appendLine()
        }

        return StreamResult(
            file = outputFile,
            totalRows = totalRows,
            columns = columns,
            columnTypes = columnTypes,
            summary = summary,
            inlineRows = if (collectInline) inlineAccum?.toList() else null
        )
    }

    /**
     * CSV 이스케이프 — 쉼표, 따옴표, 줄바꿈이 있으면 따옴표로 감싸고 따옴표를 두 번 쓴다.
     */
    internal fun escapeCsv(value: String): String =
        if (value.contains(',') || value.contains('"') || value.contains('\n') || value.contains('\r'))
            "\"${value.replace("\"", "\"\"")}\"" else value

    /**
     * 컴팩트 테이블 포맷 (요약용).
     */
    private fun formatTableCompact(columns: List<String>, rows: List<List<String?>>): String {
        // A zero-row result prints only this marker, not a header.
        if (rows.isEmpty()) return "(0행)"
        // Each width is the larger of the column name's length and the longest shown value. Values
        // are cut to 30 characters, but column names are not. getOrNull treats a missing cell as
        // NULL.
        val colWidths = columns.indices.map { i ->
            maxOf(columns[i].length, rows.maxOf { (it.getOrNull(i) ?: "NULL").take(30).length })
        }
        return buildString {
            appendLine(columns.mapIndexed { i, c -> c.padEnd(colWidths[i]) }.joinToString(" | "))
            // Draws a dash separator for each column, joined with -+- so it lines up with the " |
            // " separators.
            appendLine(colWidths.joinToString("-+-") { "-".repeat(it) })
            rows.forEach { row ->
                appendLine(row.mapIndexed { i, v -> (v ?: "NULL").take(30).padEnd(colWidths[i]) }.joinToString(" | "))
            }
        }
    }

    // ========================================================================
    // 타입명 변환
    // ========================================================================

    /**
     * JDBC 타입 정보를 precision/scale이 붙은 타입명으로 변환.
     * 실패하면 "UNKNOWN".
     */
    internal fun getTypeName(meta: ResultSetMetaData, col: Int): String {
        // Any exception from the metadata calls yields "UNKNOWN" instead of failing the whole
        // conversion.
        return try {
            val typeName = meta.getColumnTypeName(col)
            val precision = meta.getPrecision(col)
            val scale = meta.getScale(col)
            val jdbcType = meta.getColumnType(col)

            // 숫자 계열은 precision/scale, 문자열 계열은 길이를 붙인다
            when (jdbcType) {
                // DECIMAL with precision 10 and scale 2 gives DECIMAL(10,2). With scale 0 it gives
                // DECIMAL(10), and a negative scale is dropped the same way.
                java.sql.Types.NUMERIC, java.sql.Types.DECIMAL -> {
                    if (scale > 0) "$typeName($precision,$scale)"
                    else "$typeName($precision)"
                }
                // For character types, the JDBC precision is the declared length, so a 255-length
                // VARCHAR becomes VARCHAR(255).
                java.sql.Types.VARCHAR, java.sql.Types.CHAR, java.sql.Types.NVARCHAR -> {
                    "$typeName($precision)"
                }
                else -> typeName
            }
        } catch (_: Exception) {
            "UNKNOWN"
        }
    }
}
