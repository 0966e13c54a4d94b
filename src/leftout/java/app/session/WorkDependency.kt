/*
 * Pairs a work spec id with the id it depends on.
 */
package app.session

class WorkDependency(
    val workSpecId: String,
    val prerequisiteId: String
)
