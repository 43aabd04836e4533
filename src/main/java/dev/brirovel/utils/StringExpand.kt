/*
 * Expands $name and ${name} references through a lookup map or function, streaming text and
 * resolved values into one Appendable; $$ yields a literal $, and unresolved references are copied
 * unchanged.
 */
package dev.brirovel.utils

fun String.expand(references: Map<String, String>): String =
    expand { references[it] }

fun String.expand(dereference: (String) -> String?): String =
    StringBuilder(length).let { output ->
        expandInto(output, dereference)
        output.toString()
    }

fun String.expandInto(output: Appendable, dereference: (String) -> String?) {
    var index = 0
    while (index < length) {
        // A '$' that is the last character fails the guard and is appended literally.
        when (val character = this[index++]) {
            '$' if index < length -> {
                val referenceStart = index - 1

                val reference = when (this[index]) {
                    '$' -> {
                        output.append('$')
                        index += 1
                        continue
                    }

                    '{' -> {
                        substring(index + 1)
                            .indexOfFirst { it == '}' }
                            .takeUnless { it == -1 }
                            ?.let {
                                // For "${ab}" with index 1 at '{', the '}' is at offset 2, so
                                // index becomes 5 and the name is substring(2, 4), "ab".
                                index += it + 2
                                substring(index - it - 1, index - 1).trim()
                            }
                            ?: run {
                                // Only '$' is written; index still points at '{', so the brace and
                                // following text are copied as plain characters.
                                output.append('$') // unterminated
                                continue
                            }
                    }

                    else  -> {
                        // Take everything that looks like it's part of an identifier up to the end of the string.
                        val identifierLength = substring(index)
                            .indexOfFirst { !it.isIdChar() }
                            .takeUnless { it == -1 }
                            ?.also { index += it }
                            ?: (length - index).also { index = length }

                        substring(index - identifierLength, index)
                    }
                }

                dereference(reference)
                    ?.expandInto(output) { name ->
                        if (name == reference) {
                            null
                        } else {
                            dereference(name)
                        }
                    }

                    // unknown reference so leave as is
                    ?: output.append(this, referenceStart, index)
            }

            else -> output.append(character)
        }
    }
}

/**
 * Any Unicode letter or digit counts.
 */
private fun Char.isIdChar() = this == '_' || isLetterOrDigit()
