package net.mivalin.elmbridge.obd

import kotlin.math.abs

/**
 * Evaluates custom PID formulas against the raw response bytes of a read.
 *
 * A formula is plain arithmetic over the hex bytes `A`-`H` plus `signed()`.
 */
object Formula {
    /** Outcome of applying one formula to one hex string: a computed [value] on success, or `ok=false`
     *  with no value when the formula or the response could not be evaluated. */
    data class Result(val ok: Boolean, val value: Double?)

    /**
     * Anchored so that only a whole single-letter token from A to H counts as a byte variable.
     */
    private val ident = Regex("^[A-H]$")

    /** Whether [formula] tokenizes into the formula grammar. */
    fun accepts(formula: String): Boolean = tokenize(formula) != null

    /**
     * Appends up to 40 custom PID reads from [reads] to [snapshot] as rows. Reads of modes 04/08 or
     * without a pid are skipped; a pid that already has a value in the snapshot is only added again
     * when its formula evaluates.
     */
    fun merge(snapshot: List<Map<String, Any?>>, reads: Any?): List<Map<String, Any?>> {
        // Anything other than a list leaves the snapshot unchanged and returns that same list.
        if (reads !is List<*>) return snapshot
        val rows = snapshot.toMutableList()
        val known = mutableSetOf<String>()
        for (row in rows) {
            (row["pid"] as? String)?.let { pid ->
                val up = pid.uppercase()
                // Only pids that already carry a value block later failed reads. Keys are
                // uppercased to match the read pids.
                if (present(row)) known.add(up)
            }
        }
        // The cap counts every entry, so non-map entries also use up one of the 40 slots.
        for (item in reads.take(40)) {
            if (item !is Map<*, *>) continue
            @Suppress("UNCHECKED_CAST") val item = item as Map<String, Any?>
            val mode = item["mode"]?.toString()?.trim()?.uppercase() ?: ""
            val pid = item["pid"]?.toString()?.trim()?.uppercase() ?: ""
            if (mode == "04" || mode == "08" || pid.isEmpty()) continue
            val r = apply(item["formula"]?.toString() ?: "", item["data_hex"]?.toString() ?: "")
            // A failed read never adds a row for a pid that already has a value.
            if (!r.ok && pid in known) continue
            rows.add(mapOf(
                "pid" to pid,
                "name" to (item["name"]?.toString() ?: pid),
                "value" to r.value?.let { jsonNumber(it) },
                "unit" to (item["unit"]?.toString() ?: ""),
                "raw" to (item["data_hex"]?.toString()?.uppercase() ?: ""),
                "status" to if (r.ok) "ok" else "unsupported",
                "custom" to true,
            ))
            // Once a pid evaluates, later failing reads of it are dropped, but later successful
            // ones are still appended as extra rows.
            if (r.ok) known.add(pid)
        }
        return rows
    }

    /** Whether a read row carries a value: not `unsupported` and with a non-null, non-empty value. */
    fun present(row: Map<String, Any?>): Boolean {
        if ((row["status"] as? String) == "unsupported") return false
        val v = row["value"] ?: return false
        return v != ""
    }

    /**
     * Lexes a trimmed formula into tokens: whitespace runs are dropped, the word `signed` is one token,
     * `A`-`H` are single tokens, digit runs with an optional decimal part are numbers and each operator
     * or parenthesis is its own token. Returns null when a character matches no token or when no token
     * remains.
     */
    private fun tokenize(formula: String): List<String>? {
        val src = formula.trim()
        if (src.isEmpty()) return null
        val tokenRegex = Regex("""\s+|signed|[A-H]|\d+(?:\.\d+)?|[-+*/()]""")
        val tokens = mutableListOf<String>()
        val rebuilt = StringBuilder()
        for (match in tokenRegex.findAll(src)) {
            // A gap between matches means a character no token covers.
            if (match.range.first != rebuilt.length) return null
            rebuilt.append(match.value)
            if (!match.value.isBlank()) {
                tokens.add(if (match.value.equals("signed", ignoreCase = true)) "signed" else match.value)
            }
        }
        // The equality catches unmatched characters after the last match, which the gap check
        // never sees.
        return if (rebuilt.toString() == src && tokens.isNotEmpty()) tokens else null
    }

    /** Applies [formula] to the bytes of [hex]; `ok` is false when either is malformed, a byte is
     *  missing, no byte is read or the result is not finite. */
    fun apply(formula: String, hex: String): Result {
        val bytes = bytes(hex) ?: return Result(false, null)
        val tokens = tokenize(formula) ?: return Result(false, null)
        val p = Parser(tokens, bytes)
        val v = p.parseExpression()
        // Leftover tokens mean the input was not a single expression. For example, "A B" stops
        // after A. A formula with no byte, such as "1+2", is rejected.
        return if (p.failed || !p.usedByte || p.pos < p.tokens.size || !v.isFinite())
            Result(false, null) else Result(true, v)
    }

    /** Whitespace-stripped hex -> byte list, or null when the string isn't valid even-length hex. */
    fun bytes(hex: String): List<Int>? {
        val clean = hex.uppercase().replace("\\s+".toRegex(), "")
        // Empty hex is a valid but empty response. Any byte reference then fails in the parser.
        if (clean.isEmpty()) return emptyList()
        if (clean.length % 2 != 0 || !clean.all { it in "0123456789ABCDEF" }) return null
        // For example, "1a ff" becomes [26, 255].
        return clean.chunked(2).map { it.toInt(16) }
    }

    /** Recursive-descent evaluator over a fixed token list:
     *  expression := term (('+'|'-') term)*, term := factor (('*'|'/') factor)*, factor := ('+'|'-')
     *  factor | '(' expression ')' | signed byte | byte | number. Any malformed token or a division
     *  by zero sets [failed]; [usedByte] records whether a byte variable was read. */
    class Parser(
        val tokens: List<String>,
        private val bytes: List<Int>,
    ) {
        var pos = 0
        var failed = false
        var usedByte = false

        private fun peek(): String? = tokens.getOrNull(pos)
        /**
         * Reading past the end yields "" but still advances pos.
         */
        private fun take(): String = tokens.getOrElse(pos++) { "" }
        private fun isOp(vararg ops: String) = peek() in ops

        fun parseExpression(): Double {
            var v = parseTerm()
            while (!failed && isOp("+", "-")) {
                val op = take(); val rhs = parseTerm()
                v = if (op == "+") v + rhs else v - rhs
            }
            return v
        }

        private fun parseTerm(): Double {
            var v = parseFactor()
            while (!failed && isOp("*", "/")) {
                val op = take(); val rhs = parseFactor()
                // This also catches -0.0, because it compares equal to 0.0.
                if (op == "/" && rhs == 0.0) { failed = true; return 0.0 }
                v = if (op == "*") v * rhs else v / rhs
            }
            return v
        }

        private fun parseFactor(): Double {
            if (failed) return 0.0
            // Unary `+`/`-` on a factor.
            when {
                // Unary signs recurse, so "--A" is accepted and equals A.
                isOp("+") -> { take(); return parseFactor() }
                isOp("-") -> { take(); return -parseFactor() }
                isOp("(") -> { take(); val v = parseExpression()
                    if (!isOp(")")) { failed = true; return 0.0 }; take(); return v }
                isOp("signed") -> {
                    take()
                    if (!isOp("(")) { failed = true; return 0.0 }; take()
                    val b = byteValue()
                    if (!isOp(")")) { failed = true; return 0.0 }; take()
                    // Two's complement of one byte. For example, 0xF0 = 240 becomes -16.
                    return if (b >= 128) b - 256 else b
                }
                else -> {
                    val t = peek()
                    if (t != null && ident.matches(t)) { take(); return byteValueNamed(t) }
                    if (t != null && t.toDoubleOrNull() != null) { take(); return t.toDouble() }
                    failed = true; return 0.0  // unexpected token — a malformed formula
                }
            }
        }

        private fun byteValue(): Double {
            val t = peek()
            if (t == null || !ident.matches(t)) { failed = true; return 0.0 }
            take(); return byteValueNamed(t)
        }

        /** `A`-`H` -> [0,255]; an index past the supplied bytes means too short a response (`!ok`). */
        private fun byteValueNamed(name: String): Double {
            // Character arithmetic maps the letter to an index: 'C' - 'A' = 2.
            val idx = name[0] - 'A'
            // Set before the bounds check, so a byte past the response still counts as used. The
            // read then fails anyway.
            usedByte = true
            if (idx in bytes.indices) return bytes[idx].toDouble()
            failed = true; return 0.0
        }
    }
}

/** An integer-valued finite result below 1e15 renders as an `Int` (or `Long` outside the `Int`
 *  range) instead of a `Double`. */
fun jsonNumber(value: Double): Number {
    // NaN and the infinities fail this test and are returned unchanged.
    if (abs(value) <= Double.MAX_VALUE) {
        val l = value.toLong()
        // Below 1e15 the conversion is exact. For example, 42.0 becomes 42, 3e9 becomes
        // 3000000000L, and 2.5 stays a Double.
        if (value == l.toDouble() && abs(value) < 1e15) {
            return if (l in Int.MIN_VALUE..Int.MAX_VALUE) l.toInt() else l
        }
    }
    return value
}
