/*
 * Declaration order matters: for multi-statement SQL, classify breaks category ties by risk
 * ordinal, so CRITICAL wins.
 */
package io.soltemex.plugins.database

enum class SqlRisk {
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL
}
