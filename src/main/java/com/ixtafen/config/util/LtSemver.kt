/*
 * Predicate true when the Semver is lower than the version string, via isLowerThan.
 */
package com.ixtafen.config.util

import com.ixtafen.config.semver4j.Semver

object LtSemver: (Semver, String) -> Boolean {
    fun compare(semver: Semver, version: String): Boolean = semver.isLowerThan(version)
    override fun invoke(p1: Semver, p2: String) = compare(p1, p2)
}
