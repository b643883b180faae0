package io.soltemex.plugins.database

/**
 * 스키마 인덱스 정보
 */
data class SchemaIndex(
    val name: String,
    val columns: List<String>,
    val unique: Boolean
)
