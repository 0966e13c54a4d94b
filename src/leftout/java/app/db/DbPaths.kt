package app.db

import x5.r_2

/**
 * Holds the log tag and the file suffixes used for database paths.
 */
object DbPaths {

    val tag: String = r_2.f("WrkDbPathHelper")

    // Files SQLite keeps next to a database
    val suffixes: Array<String> = arrayOf(
        "-journal",
        "-shm",
        "-wal",
    )
}
