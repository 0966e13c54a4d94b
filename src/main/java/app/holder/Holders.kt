package app.holder

/** The session store under the name the bay screen and the poll take it by. */
typealias TaggedHolder = scan.SessionReader
