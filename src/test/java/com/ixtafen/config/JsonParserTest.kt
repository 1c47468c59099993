/*
 * Checks JsonParser.isMatch, which tests a JSON filter against values looked up by key. Each
 * filter is written with "@" for "$" and must give the expected result. The cases cover number,
 * version and text comparisons, membership, regex and the logical operators.
 */
package com.ixtafen.config

import com.ixtafen.config.util.JsonParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The filter language of the IXTAFEN source ("@" stands for "$"). */
class JsonParserTest {
    private val values = mapOf<String, Any>("level" to 12, "version" to "1.4.2", "country" to "US", "name" to "ixtafen_player")

    /**
     * Each "@" becomes "$" before parsing, so the regex "^ixt.*player@" ends with the "$" anchor.
     * Keys that are absent from values look up as null.
     */
    private fun match(json: String) = JsonParser.isMatch(JSONObject(json.replace('@', '$'))) { values[it] }

    private fun check(expected: Boolean, vararg filters: String) = filters.forEach {
        // The filter text is the assertion message, so a failure names the filter that broke.
        assertEquals(it, expected, match(it))
    }

    @Test
    fun comparisonOperators() {
        check(true,
            """{"level": {"@gt": 10}}""", """{"level": {"@between": [12, 20]}}""",
            """{"country": {"@in": ["US", "CA"]}}""", """{"country": ["CA", "US"]}""",
            """{"missing": {"@notIn": ["US"]}}""", """{"name": {"@regex": "^ixt.*player@"}}""",
            """{"version": {"@gte": "1.4.0"}, "level": {"@lt": 13}}""", """{"version": {"@lt": "1.10.0"}}""",
            """{"name": {"@contains": "tafen"}}""", """{"name": {"@startsWith": "ixt"}}""", """{"name": {"@endsWith": "player"}}""")
        // Bounds are inclusive: level 12 passes between [12, 20] and gt 10 but fails gt 12.
        // "1.4.2" is below "1.10.0", so versions compare by numeric segment rather than as text.
        check(false,
            """{"level": {"@gt": 12}}""", """{"level": {"@between": [13, 20]}}""",
            """{"country": {"@notIn": ["US"]}}""", """{"missing": {"@in": ["US"]}}""",
            """{"name": {"@regex": "^player"}}""", """{"version": {"@gt": "1.10.0"}}""",
            """{"name": {"@notContains": "tafen"}}""", """{"name": {"@startsWith": "player"}}""")
    }

    @Test
    fun logicalOperators() {
        check(true,
            """{"@or": [{"level": 1}, {"country": "US"}]}""", """{"@nor": [{"level": 1}, {"country": "CA"}]}""",
            """{"@not": {"country": "CA"}}""", """{"@and": [{"level": 12}, {"country": "US"}]}""", "{}")
        // An empty object matches everything, but an empty $or matches nothing.
        check(false,
            """{"@or": [{"level": 1}, {"country": "CA"}]}""", """{"@nor": [{"level": 12}]}""",
            """{"@not": {"country": "US"}}""", """{"@or": []}""")
    }
}
