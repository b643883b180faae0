/*
 * Bundles a statement's category, risk, leading keyword and warnings, which default to an empty
 * list.
 */
package io.soltemex.plugins.database

data class SqlClassification(
    val category: SqlCategory,
    val risk: SqlRisk,
    val operationType: String,
    val warnings: List<String> = emptyList()
)
