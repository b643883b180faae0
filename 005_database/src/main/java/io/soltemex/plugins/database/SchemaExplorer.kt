/*
 * Reads table structure through JDBC metadata and renders it as text. explore first collects the
 * names of tables in the connection's current catalog and schema. For each name it reads the
 * primary key columns, the columns, the indexes and a COUNT(*) row count, giving one SchemaTable
 * per name in the order the driver listed them. formatForDisplay turns that list into a plain text
 * report with one block per table.
 */
package io.soltemex.plugins.database

import java.sql.Connection
import java.sql.DatabaseMetaData

/**
 * 스키마 탐색 — JDBC 메타데이터로 테이블/컬럼/키/인덱스/행 수를 읽는다.
 */
object SchemaExplorer {

    /** Tables of the connection's current catalog and schema; only [table] when it is given. */
    fun explore(conn: Connection, table: String?): List<SchemaTable> {
        val meta = conn.metaData
        val catalog = conn.catalog
        val schema = conn.schema
        val names = mutableListOf<String>()
        // The name goes in as a JDBC pattern, so % lists every table and an underscore in a given
        // name matches any single character; a null catalog or schema does not narrow the search.
        meta.getTables(catalog, schema, table ?: "%", arrayOf("TABLE")).use { rs ->
            while (rs.next()) names.add(rs.getString("TABLE_NAME"))
        }
        return names.map { name ->
            val keys = mutableSetOf<String>()
            // Keys are read before the columns so each column can be marked as part of the primary
            // key.
            meta.getPrimaryKeys(catalog, schema, name).use { rs -> while (rs.next()) keys.add(rs.getString("COLUMN_NAME")) }
            val columns = mutableListOf<SchemaColumn>()
            meta.getColumns(catalog, schema, name, "%").use { rs ->
                while (rs.next()) {
                    val column = rs.getString("COLUMN_NAME")
                    columns.add(
                        SchemaColumn(
                            name = column,
                            type = rs.getString("TYPE_NAME"),
                            nullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
                            defaultValue = rs.getString("COLUMN_DEF"),
                            isPrimaryKey = column in keys
                        )
                    )
                }
            }
            SchemaTable(name, columns, readIndexes(meta, catalog, schema, name), countRows(conn, name))
        }
    }

    private fun readIndexes(meta: DatabaseMetaData, catalog: String?, schema: String?, table: String): List<SchemaIndex> {
        val columns = linkedMapOf<String, MutableList<String>>()
        val unique = mutableMapOf<String, Boolean>()
        // unique=false asks for all indexes, not only unique ones, and approximate=true lets the
        // driver give approximate statistics.
        meta.getIndexInfo(catalog, schema, table, false, true).use { rs ->
            while (rs.next()) {
                // Table statistics rows carry no index name.
                val index = rs.getString("INDEX_NAME") ?: continue
                // A multi-column index arrives as several rows with one name; the linked map keeps
                // the order in which indexes first appear and appends each column in row order.
                columns.getOrPut(index) { mutableListOf() }.add(rs.getString("COLUMN_NAME"))
                unique[index] = !rs.getBoolean("NON_UNIQUE")
            }
        }
        return columns.map { (name, cols) -> SchemaIndex(name, cols, unique.getValue(name)) }
    }

    /** Row count, or -1 when the table cannot be counted. */
    private fun countRows(conn: Connection, table: String): Long {
        // Drivers report a space when they cannot quote, and trim makes that empty, so the name is
        // then used bare. Otherwise each quote in the name is doubled, so my"t becomes "my""t".
        val quote = conn.metaData.identifierQuoteString.trim()
        val quoted = quote + table.replace(quote, quote + quote) + quote
        return try {
            conn.createStatement().use { stmt ->
                stmt.executeQuery("SELECT COUNT(*) FROM $quoted").use { rs -> if (rs.next()) rs.getLong(1) else -1 }
            }
        } catch (_: Exception) {
            -1
        }
    }

    fun formatForDisplay(tables: List<SchemaTable>): String = buildString {
        appendLine("=== DATABASE SCHEMA (${tables.size} table(s)) ===")
        if (tables.isEmpty()) appendLine("(no tables found)")
        for (table in tables) {
            appendLine()
            appendLine("Table: ${table.name} (${if (table.rowCount >= 0) "${table.rowCount} rows" else "row count unknown"})")
            appendLine("  Columns:")
            for (col in table.columns) {
                val flags = listOfNotNull(
                    if (col.isPrimaryKey) "PRIMARY KEY" else null,
                    if (col.nullable) "NULL" else "NOT NULL",
                    col.defaultValue?.let { "DEFAULT $it" }
                )
                appendLine("    ${col.name} ${col.type} ${flags.joinToString(" ")}")
            }
            if (table.indexes.isNotEmpty()) {
                appendLine("  Indexes:")
                table.indexes.forEach { appendLine("    ${it.name} (${it.columns.joinToString(", ")})${if (it.unique) " UNIQUE" else ""}") }
            }
        }
    }
}
