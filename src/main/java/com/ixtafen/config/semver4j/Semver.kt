package com.ixtafen.config.semver4j

/**
 * The semver4j library (com.vdurmont:semver4j) under the name this lib's comparators use.
 */
typealias Semver = com.vdurmont.semver4j.Semver
