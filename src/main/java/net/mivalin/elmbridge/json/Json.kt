/*
 * parse runs a Parser whose single index only moves forward through the text. value() dispatches
 * on the current character to obj, arr, str, word or num, and each of these leaves the index just
 * past what it read. parse then allows nothing but whitespace after the value. encode recurses
 * through write, and quote escapes both keys and string values.
 */
package net.mivalin.elmbridge.json

/**
 * Minimal JSON reader and writer for the app's stored files, bundled tables and HTTP bodies.
 * [parse] gives maps (insertion-ordered, string keys), lists, strings, booleans, null and numbers
 * (Int where the value fits, else Long, else Double); [encode] writes the same shapes back.
 */
object Json {
    fun parse(text: String): Any? {
        val p = Parser(text)
        p.space()
        val v = p.value()
        p.space()
        // For example, "{} x" reads the object, skips the space and fails with "trailing
        // characters at 3".
        if (p.i != text.length) p.fail("trailing characters")
        return v
    }

    fun encode(value: Any?): String = StringBuilder().also { write(it, value) }.toString()

    private fun write(out: StringBuilder, v: Any?) {
        when (v) {
            null -> out.append("null")
            is String -> quote(out, v)
            is Boolean -> out.append(v)
            is Double -> if (v.isFinite()) out.append(v) else out.append("null")
            is Float -> if (v.isFinite()) out.append(v) else out.append("null")
            is Number -> out.append(v)
            is Map<*, *> -> {
                out.append('{')
                var first = true
                for ((k, x) in v) {
                    if (!first) out.append(',')
                    first = false
                    // Keys go through toString, so a map with non-string keys still writes; for
                    // example, the key 1 becomes "1".
                    quote(out, k.toString())
                    out.append(':')
                    write(out, x)
                }
                out.append('}')
            }
            is Iterable<*> -> {
                out.append('[')
                v.forEachIndexed { i, x -> if (i > 0) out.append(','); write(out, x) }
                out.append(']')
            }
            is Array<*> -> write(out, v.asList())
            is IntArray -> write(out, v.asList())
            is LongArray -> write(out, v.asList())
            is DoubleArray -> write(out, v.asList())
            else -> quote(out, v.toString())
        }
    }

    private fun quote(out: StringBuilder, s: String) {
        out.append('"')
        for (c in s) {
            when (c) {
                '"' -> out.append("\\\"")
                '\\' -> out.append("\\\\")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '\t' -> out.append("\\t")
                '\b' -> out.append("\\b")
                '\u000C' -> out.append("\\f")
                else -> if (c < ' ') out.append(String.format("\\u%04x", c.code)) else out.append(c)
            }
        }
        out.append('"')
    }

    private class Parser(val s: String) {
        var i = 0

        /**
         * The index in the message is where reading stopped, for example "JSON: expected key at
         * 1".
         */
        fun fail(msg: String): Nothing = throw IllegalArgumentException("JSON: $msg at $i")

        fun space() {
            while (i < s.length && s[i].isWhitespace()) i++
        }

        fun value(): Any? {
            // An empty text fails here with "unexpected end at 0".
            if (i >= s.length) fail("unexpected end")
            return when (val c = s[i]) {
                '{' -> obj()
                '[' -> arr()
                '"' -> str()
                't' -> word("true", true)
                'f' -> word("false", false)
                'n' -> word("null", null)
                else -> if (c == '-' || c.isDigit()) num() else fail("unexpected '$c'")
            }
        }

        private fun word(w: String, v: Any?): Any? {
            // The whole literal must match, so "tru" fails here, while "truex" passes here and
            // then fails in parse as trailing characters.
            if (!s.startsWith(w, i)) fail("bad literal")
            i += w.length
            return v
        }

        private fun obj(): Map<String, Any?> {
            val m = LinkedHashMap<String, Any?>()
            i++
            space()
            // An empty object is handled before the loop because the loop expects a key first; a
            // trailing comma, as in {"a":1,}, fails with "expected key".
            if (i < s.length && s[i] == '}') { i++; return m }
            while (true) {
                space()
                if (i >= s.length || s[i] != '"') fail("expected key")
                val k = str()
                space()
                if (i >= s.length || s[i] != ':') fail("expected ':'")
                i++
                space()
                // A repeated key overwrites the earlier value but keeps the key's first position
                // in the map.
                m[k] = value()
                space()
                if (i >= s.length) fail("unexpected end")
                when (s[i++]) {
                    ',' -> continue
                    '}' -> return m
                    else -> fail("expected ',' or '}'")
                }
            }
        }

        private fun arr(): List<Any?> {
            val l = ArrayList<Any?>()
            i++
            space()
            // In the same way, [] returns at once, while [1,] fails in value() on the ']'.
            if (i < s.length && s[i] == ']') { i++; return l }
            while (true) {
                space()
                l.add(value())
                space()
                if (i >= s.length) fail("unexpected end")
                when (s[i++]) {
                    ',' -> continue
                    ']' -> return l
                    else -> fail("expected ',' or ']'")
                }
            }
        }

        private fun str(): String {
            val b = StringBuilder()
            i++
            while (true) {
                if (i >= s.length) fail("unterminated string")
                // Unescaped control characters are copied through unchanged.
                val c = s[i++]
                when (c) {
                    '"' -> return b.toString()
                    '\\' -> {
                        if (i >= s.length) fail("bad escape")
                        when (val e = s[i++]) {
                            '"', '\\', '/' -> b.append(e)
                            'n' -> b.append('\n')
                            'r' -> b.append('\r')
                            't' -> b.append('\t')
                            'b' -> b.append('\b')
                            'f' -> b.append('\u000C')
                            'u' -> {
                                // Exactly four hex digits must follow; a non-hex digit makes toInt
                                // throw NumberFormatException, which is itself an
                                // IllegalArgumentException. A surrogate pair arrives as two
                                // escapes, each appended as one char.
                                if (i + 4 > s.length) fail("bad \\u escape")
                                b.append(s.substring(i, i + 4).toInt(16).toChar())
                                i += 4
                            }
                            else -> fail("bad escape")
                        }
                    }
                    else -> b.append(c)
                }
            }
        }

        private fun num(): Number {
            val start = i
            // The scan is greedy and unchecked, taking any run of digits, '.', 'e', 'E', '+' and
            // '-'. The conversion below decides whether the number is valid, so "1-2" fails and
            // "01" reads as 1.
            if (s[i] == '-') i++
            while (i < s.length && (s[i].isDigit() || s[i] in ".eE+-")) i++
            val t = s.substring(start, i)
            // Whole numbers become Int when they fit, else Long: "42" gives 42 and "3000000000"
            // gives a Long. "1e3" gives 1000.0, and a whole number past Long's range, such as one
            // with 20 digits, falls through to Double.
            if (t.none { it == '.' || it == 'e' || it == 'E' }) {
                t.toLongOrNull()?.let { l ->
                    return if (l in Int.MIN_VALUE..Int.MAX_VALUE) l.toInt() else l
                }
            }
            return t.toDoubleOrNull() ?: fail("bad number '$t'")
        }
    }
}
