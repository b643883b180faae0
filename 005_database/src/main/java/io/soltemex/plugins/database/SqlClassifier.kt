package io.soltemex.plugins.database

/**
 * SQL Classifier
 *
 * SQL 문을 READ/WRITE/DESTRUCTIVE로 분류한다.
 *
 * 분류 규칙:
 * - READ:       SELECT, SHOW, DESCRIBE, DESC, EXPLAIN, USE
 * - DESTRUCTIVE: DROP, TRUNCATE, DELETE without WHERE, UPDATE without WHERE
 * - WRITE:      그 외 모든 문장
 */
object SqlClassifier {

    // A quoted string is matched first and kept, so "--" inside it starts no comment.
    private val COMMENT_LINE = Regex("('[^']*')|--.*$", RegexOption.MULTILINE)
    private val COMMENT_BLOCK = Regex("/\\*.*?\\*/", RegexOption.DOT_MATCHES_ALL)

    /**
     * CTE(WITH ... AS (...)) 문의 실제 DML 키워드를 추출한다.
     * 괄호 ( ) 내부를 스킵하면서 최상위 레벨의 DML 키워드를 찾는다.
     */
    private fun resolveCteDmlKeyword(upper: String): String {
        // Words inside parentheses are skipped, so for "WITH X AS (SELECT 1) DELETE FROM T" this
        // returns DELETE.
        val dmlKeywords = setOf("SELECT", "INSERT", "UPDATE", "DELETE", "MERGE")
        var depth = 0
        val word = StringBuilder()

        for (ch in upper) {
            when {
                ch == '(' -> {
                    depth++
                    word.clear()
                }
                ch == ')' -> {
                    depth--
                    word.clear()
                }
                depth == 0 && ch.isLetterOrDigit() -> {
                    word.append(ch)
                }
                depth == 0 && word.isNotEmpty() -> {
                    val w = word.toString()
                    if (w in dmlKeywords) return w
                    word.clear()
                }
            }
        }
        // 마지막 단어 체크
        if (word.isNotEmpty() && word.toString() in dmlKeywords) return word.toString()
        // "WITH" is in neither keyword set, so the statement falls through to WRITE/MEDIUM.
        return "WITH" // 매칭 실패 시 보수적으로 WRITE 취급
    }

    /**
     * SQL 문 분류
     */
    fun classify(sql: String): SqlClassification {
        // 주석 제거 후 정규화
        val cleaned = sql
            .replace(COMMENT_BLOCK, " ")
            .replace(COMMENT_LINE) { it.groupValues[1].ifEmpty { " " } }
            .trim()
            .uppercase()

        // 여러 문장이 이어진 경우 각 문장을 분류하고 가장 위험한 결과를 사용한다
        val statements = splitStatements(cleaned)
        // Zero or one statement classifies the whole cleaned text. Empty input yields first word
        // "", which is rated WRITE/MEDIUM.
        if (statements.size <= 1) return classifyStatement(cleaned)

        val results = statements.map { classifyStatement(it) }
        // Sorts by category first and then by risk, so "SELECT 1; DROP TABLE T" yields
        // DESTRUCTIVE/CRITICAL.
        val top = results.sortedWith(
            compareBy<SqlClassification>({ it.category.ordinal }, { it.risk.ordinal })
        ).last()
        // Warnings from every statement are kept, not only those of the top one.
        return top.copy(warnings = results.flatMap { it.warnings }.distinct())
    }

    /**
     * 따옴표 밖의 ';' 기준으로 문장을 나눈다.
     */
    private fun splitStatements(upper: String): List<String> {
        val statements = mutableListOf<String>()
        val current = StringBuilder()
        var quote: Char? = null

        for (ch in upper) {
            when {
                // A doubled quote such as 'IT''S' closes and reopens the quote, so a ';' inside it
                // never splits.
                quote != null -> {
                    current.append(ch)
                    if (ch == quote) quote = null
                }
                ch == '\'' || ch == '"' || ch == '`' -> {
                    quote = ch
                    current.append(ch)
                }
                ch == ';' -> {
                    val stmt = current.toString().trim()
                    if (stmt.isNotEmpty()) statements.add(stmt)
                    current.clear()
                }
                else -> current.append(ch)
            }
        }
        val last = current.toString().trim()
        if (last.isNotEmpty()) statements.add(last)
        return statements
    }

    private fun classifyStatement(cleaned: String): SqlClassification {
        // 첫 번째 키워드 추출
        val firstWord = cleaned.trimStart().split(Regex("\\s+")).firstOrNull() ?: ""

        // CTE(WITH ... AS (...)) 처리: 괄호 밖 최상위 레벨의 실제 DML 키워드를 찾는다
        val keyword = if (firstWord == "WITH") {
            resolveCteDmlKeyword(cleaned)
        } else {
            firstWord
        }

        // The destructive check runs before the keyword sets so that DELETE or UPDATE without
        // WHERE becomes DESTRUCTIVE rather than WRITE.
        return when {
            isDestructive(cleaned, keyword) -> classifyDestructive(cleaned, keyword)
            keyword in WRITE_KEYWORDS -> classifyWrite(cleaned, keyword)
            keyword in READ_KEYWORDS -> SqlClassification(SqlCategory.READ, SqlRisk.LOW, keyword)
            else -> SqlClassification(SqlCategory.WRITE, SqlRisk.MEDIUM, keyword)
        }
    }

    /**
     * 읽기 전용 여부
     */
    fun isReadOnly(sql: String): Boolean {
        // With several statements this is true only when every one is READ.
        return classify(sql).category == SqlCategory.READ
    }

    // ============ Internal ============

    private val READ_KEYWORDS = setOf("SELECT", "SHOW", "DESCRIBE", "DESC", "EXPLAIN", "USE")

    private val WRITE_KEYWORDS = setOf(
        "INSERT", "UPDATE", "DELETE", "CREATE", "ALTER", "REPLACE",
        "MERGE", "UPSERT", "CALL", "EXECUTE", "GRANT", "REVOKE",
        "LOAD", "OPTIMIZE", "ANALYZE", "REPAIR", "CHECK",
        "FLUSH", "RESET", "PURGE", "RENAME", "BACKUP", "RESTORE",
        "SET"
    )

    private fun isDestructive(upper: String, keyword: String): Boolean {
        // keyword is the first word, or for a statement starting with WITH its top-level DML
        // keyword.
        if (keyword == "DROP") return true
        if (keyword == "TRUNCATE") return true

        // DELETE without WHERE
        if (keyword == "DELETE" && !hasWhereClause(upper)) return true

        // UPDATE without WHERE
        if (keyword == "UPDATE" && !hasWhereClause(upper)) return true

        return false
    }

    private fun hasWhereClause(upper: String): Boolean {
        // Takes the first WHERE word outside quoted strings and parentheses, so a subquery's or a
        // CTE's WHERE doesn't count. The +5 below skips the word itself.
        val bare = upper.replace(Regex("'[^']*'"), "''")
        val whereIdx = Regex("\\bWHERE\\b").findAll(bare).map { it.range.first }
            .firstOrNull { i -> bare.take(i).count { it == '(' } == bare.take(i).count { it == ')' } } ?: -1
        if (whereIdx < 0) return false

        // WHERE 뒤에 실제 조건이 있는지 확인
        val afterWhere = bare.substring(whereIdx + 5).trim()
        // A condition beginning with 1 or TRUE counts as no filter, so "DELETE FROM T WHERE 1=1"
        // is DESTRUCTIVE.
        return afterWhere.isNotEmpty() && !afterWhere.startsWith("1") && !afterWhere.startsWith("TRUE")
    }

    private fun classifyDestructive(upper: String, keyword: String): SqlClassification {
        val warnings = mutableListOf<String>()
        val trimmed = upper.trimStart().replace(Regex("\\s+"), " ")

        when {
            // DATABASE and SCHEMA are tested before TABLE, and only the first match adds a
            // warning. Other DROP forms get none.
            trimmed.startsWith("DROP DATABASE") || trimmed.startsWith("DROP SCHEMA") ->
                warnings.add("DROP DATABASE: 전체 데이터베이스가 삭제됩니다")
            trimmed.startsWith("DROP TABLE") ->
                warnings.add("DROP TABLE: 테이블과 모든 데이터가 삭제됩니다")
            trimmed.startsWith("TRUNCATE") ->
                warnings.add("TRUNCATE: 테이블의 모든 데이터가 삭제됩니다")
            keyword == "DELETE" ->
                warnings.add("DELETE without WHERE: 테이블의 모든 행이 삭제됩니다")
            keyword == "UPDATE" ->
                warnings.add("UPDATE without WHERE: 테이블의 모든 행이 변경됩니다")
        }

        return SqlClassification(
            category = SqlCategory.DESTRUCTIVE,
            risk = SqlRisk.CRITICAL,
            operationType = keyword,
            warnings = warnings
        )
    }

    private fun classifyWrite(upper: String, keyword: String): SqlClassification {
        // DELETE and UPDATE reach here only when they have a WHERE clause. Unlisted keywords such
        // as CALL or SET get MEDIUM.
        val risk = when (keyword) {
            "CREATE", "INSERT", "REPLACE", "MERGE", "UPSERT" -> SqlRisk.MEDIUM
            "ALTER", "GRANT", "REVOKE", "UPDATE", "DELETE" -> SqlRisk.HIGH
            "OPTIMIZE", "ANALYZE", "REPAIR", "CHECK" -> SqlRisk.LOW
            else -> SqlRisk.MEDIUM
        }

        return SqlClassification(
            category = SqlCategory.WRITE,
            risk = risk,
            operationType = keyword
        )
    }
}
