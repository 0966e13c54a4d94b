/*
 * Builds a g6.j_2 from the a and t values of a g6.p_2.
 */
package app.scan2

internal fun g6.p_2.toPoint(): g6.j_2 =
    g6.j_2(a, t)
