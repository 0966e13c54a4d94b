package app.scan2

/**
 * Formats [length] elements starting at [offset] as a list string; an element that is
 * [thisCollection] itself is shown as "(this Collection)".
 */
@PublishedApi
internal fun rangeToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: Collection<*>): String {
    // Capacity assumes about three characters per element plus the brackets; it only presizes the
    // buffer.
    val sb = StringBuilder(2 + length * 3)
    sb.append('[')
    for (i in offset until offset + length) {
        if (i > offset) {
            sb.append(',').append(' ')
        }
        val element = array[i]
        // The identity check keeps a self-containing collection from recursing into its own
        // toString.
        if (element === thisCollection) {
            sb.append("(this Collection)")
        } else {
            sb.append(element)
        }
    }
    return sb.append(']').toString()
}

/**
 * Clears [fromIndex, toIndex)
 */
fun Array<Any?>.clearRange(fromIndex: Int, toIndex: Int) {
    for (i in fromIndex until toIndex) {
        this[i] = null
    }
}
