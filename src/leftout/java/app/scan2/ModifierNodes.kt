/*
 * Both functions walk the same node chain, starting at node.f0.f_2, looking for an e3.n1. The
 * outer loop follows O while M carries bit 8. The inner loop looks inside each node whose L has
 * bit 8, opening e3.m_2 nodes through their X and O links, holding extra matches in a v1.d_2 and
 * getting the next node from e3.f.f. NodeCoordinator takes the first e3.n1 it finds, while
 * findFlaggedNode also needs h0() to be true.
 */
package app.scan2

// Finds the first node of kind 8 on the chain and builds the l3.n_2 for it.
fun NodeCoordinator(
    node: e3.e0_2,
    includeTail: Boolean,
): l3.n_2 {
    val head = node.f0.f_2 as f2.p_2
    var nextNode: f2.p_2? = null
    // When the head's M lacks bit 8 the walk is skipped, nextNode stays null and the !! below
    // throws.
    if ((head.M and 8) != 0) {
        var aggNode: f2.p_2? = head
        outer@ while (aggNode != null) {
            if ((aggNode.L and 8) != 0) {
                var selfNode: f2.p_2? = aggNode
                var vector: v1.d_2? = null
                while (selfNode != null) {
                    if (selfNode is e3.n1) {
                        nextNode = selfNode
                        break@outer
                    }
                    // Children from X onward along O that carry bit 8 are counted. For children A
                    // (L=8), B (L=0) and C (L=9), count reaches 2: A first becomes selfNode, then
                    // C creates the vector, pushes A, clears selfNode and pushes C.
                    if ((selfNode.L and 8) != 0 && selfNode is e3.m_2) {
                        var count = 0
                        var child: f2.p_2? = selfNode.X
                        while (child != null) {
                            if ((child.L and 8) != 0) {
                                count++
                                if (count == 1) {
                                    selfNode = child
                                } else {
                                    if (vector == null)
                                        // The vector is made only when a second matching child
                                        // appears, with room for 16.
                                        vector = v1.d_2(arrayOfNulls<f2.p_2>(16))
                                    if (selfNode != null) {
                                        vector.c(selfNode)
                                        selfNode = null
                                    }
                                    vector.c(child)
                                }
                            }
                            child = child.O
                        }
                        // A single matching delegate is visited directly without the stack.
                        if (count == 1)
                            continue
                    }
                    // Reached for a non-matching node and for an e3.m_2 with zero or several
                    // matching children; a null result ends the inner loop.
                    selfNode = e3.f.f(vector)
                }
            }
            // The walk along O stops at the first node whose M lacks bit 8.
            if ((aggNode.M and 8) == 0) break
            aggNode = aggNode.O
        }
    }

    // Both !! require a match and a non-null node.o(); without them a NullPointerException is
    // thrown.
    val nodeCoordinator = nextNode!!.J
    val innerCoordinator = node.o()!!
    return l3.n_2(nodeCoordinator, includeTail, node, innerCoordinator)
}

// Finds the first node of kind 8 on the chain whose h0() flag is set.
fun findFlaggedNode(node: e3.e0_2): e3.n1? {
    val head = node.f0.f_2 as f2.p_2
    var nextNode: e3.n1? = null
    if ((head.M and 8) != 0) {
        var aggNode: f2.p_2? = head
        outer@ while (aggNode != null) {
            if ((aggNode.L and 8) != 0) {
                var selfNode: f2.p_2? = aggNode
                var vector: v1.d_2? = null
                while (selfNode != null) {
                    if (selfNode is e3.n1) {
                        // An e3.n1 with h0() false is passed over without opening its children,
                        // and the search moves on through e3.f.f.
                        if (selfNode.h0()) {
                            nextNode = selfNode
                            break@outer
                        }
                    } else if ((selfNode.L and 8) != 0 && selfNode is e3.m_2) {
                        var count = 0
                        var child: f2.p_2? = selfNode.X
                        while (child != null) {
                            if ((child.L and 8) != 0) {
                                count++
                                if (count == 1) {
                                    selfNode = child
                                } else {
                                    if (vector == null)
                                        vector = v1.d_2(arrayOfNulls<f2.p_2>(16))
                                    if (selfNode != null) {
                                        vector.c(selfNode)
                                        selfNode = null
                                    }
                                    vector.c(child)
                                }
                            }
                            child = child.O
                        }
                        if (count == 1)
                            continue
                    }
                    selfNode = e3.f.f(vector)
                }
            }
            if ((aggNode.M and 8) == 0) break
            aggNode = aggNode.O
        }
    }
    // Null when the head's M lacks bit 8 or no visited e3.n1 has h0() set.
    return nextNode
}
