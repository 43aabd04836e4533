/*
 * Checks expansion of $name and ${name} references from a map, a lookup or into an appendable,
 * covering $$ escapes, bare-name ends, unknown or unterminated references, nested values and
 * cycles.
 */
package dev.brirovel.utils

import kotlin.test.Test
import kotlin.test.assertEquals

class StringExpandTest {
    /**
     * Turns pairs into the map so each case lists its references inline; with no pairs, every
     * reference is unknown.
     */
    private fun String.expanded(vararg references: Pair<String, String>) = expand(references.toMap())

    @Test
    fun expandsFromMap() = assertEquals("Hello, World!", "Hello, \$name!".expand(mapOf("name" to "World")))

    @Test
    fun expandsThroughLookup() = assertEquals("<A> and <B>", "\$a and \${b}".expand { "<${it.uppercase()}>" })

    @Test
    fun expandsIntoAppendable() = StringBuilder("held: ").let { output ->
        "\${ x }!".expandInto(output) { if (it == "x") "1" else null }
        assertEquals("held: 1!", output.toString())
    }

    @Test
    fun writesDollarForDoubleDollar() = assertEquals("\$a costs \$5", "\$\$a costs \$\$5".expanded("a" to "x"))

    @Test
    fun trimsSpacesInBraces() = assertEquals("[x]", "[\${  a  }]".expanded("a" to "x"))

    @Test
    fun endsBareNameAtFirstNonIdentifierCharacter() =
        assertEquals("x.y-1", "\$a_1.\$B2-1".expanded("a_1" to "x", "B2" to "y"))

    @Test
    fun copiesUnknownReferencesAsIs() = assertEquals("\$who \${ who } \$-", "\$who \${ who } \$-".expanded())

    @Test
    fun copiesUnterminatedBraceAsIs() = assertEquals("x \${ a", "\$a \${ a".expanded("a" to "x"))

    @Test
    fun copiesTrailingDollar() = assertEquals("x\$", "\$a\$".expanded("a" to "x"))

    /**
     * Trace: $a gives <${b}>, ${b} gives $c-$c, each $c gives 1, so values are expanded in turn.
     */
    @Test
    fun expandsValuesInTurn() = assertEquals("<1-1>", "\$a".expanded("a" to "<\${b}>", "b" to "\$c-\$c", "c" to "1"))

    /**
     * The second $a, met while $a is still expanding, stays literal instead of recursing forever.
     */
    @Test
    fun leavesCycleLiteral() = assertEquals("a(b(\$a))", "\$a".expanded("a" to "a(\$b)", "b" to "b(\$a)"))
}
