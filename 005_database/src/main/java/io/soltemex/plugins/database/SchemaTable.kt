/*
 * Holds one table's name, columns, indexes and row count as data-class values.
 */
package io.soltemex.plugins.database

data class SchemaTable(
    val name: String,
    val columns: List<SchemaColumn>,
    val indexes: List<SchemaIndex>,
    val rowCount: Long
)
