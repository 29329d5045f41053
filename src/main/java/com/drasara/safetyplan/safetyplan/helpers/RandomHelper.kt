/*
 * Holds one shared Random, so callers draw successive longs from a single generator.
 */
package com.drasara.safetyplan.safetyplan.helpers

import java.util.Random

object RandomHelper {
    private val RANDOM = Random()

    fun nextLong(): Long {
        return RANDOM.nextLong()
    }
}
