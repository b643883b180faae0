package io.soltemex.plugins.database

/**
 * 스키마 컬럼 정보
 */
data class SchemaColumn(
    val name: String,
    val type: String,
    val nullable: Boolean,
    val defaultValue: String?,
    val isPrimaryKey: Boolean
)
