/*
 * Categories rank by declaration order: classify compares ordinals, so DESTRUCTIVE outranks WRITE,
 * which outranks READ.
 */
package io.soltemex.plugins.database

enum class SqlCategory {
    READ,
    WRITE,
    DESTRUCTIVE
}
