/*
 * Suggests command completions for typed input, using up to four suggestion providers held by one
 * shared instance from getShared. The setters install the providers, and findMatches then gathers
 * every suggestion that matches the input, choosing the provider set by operating system type.
 * filterSuggestions takes candidates, drops those whose command does not contain the input, and
 * merges duplicates into counted entries keyed by cut-down text. It picks a single best match when
 * one is clear and returns a sorted short list with that match first.
 */
package autocomplete

import logging.ExceptionLogger
import os.OsType
import java.util.Collections
import java.util.ConcurrentModificationException

class UserInputMatcher private constructor() {
    private val comparator: Comparator<Suggestion> = Suggestion.comparator()

    /**
     * Each provider stays null until its setter is called, and a null provider adds nothing.
     */
    private var defaultProvider: SuggestionProvider? = null
    private var osProvider: SuggestionProvider? = null
    private var commonProvider: SuggestionProvider? = null
    private var unknownOsProvider: SuggestionProvider? = null

    /**
     * Cuts the command at the first space found from offset plus the input's last index, leaving
     * the word being typed. With plus decoration it keeps one more word instead: for "git commit
     * -m msg", offset 0 and input "git c", the plain form is "git commit" and the plus form is
     * "git commit -m".
     */
    private fun trimSuggestion(
        s: Suggestion,
        inputText: String,
        isPlusDecoration: Boolean
    ): StringBuilder {
        val sb = StringBuilder(s.original().toCharSequence())
        var spaceIndex = sb.indexOf(" ", s.offset() + inputText.lastIndex)
        if (spaceIndex >= 0 && !isPlusDecoration) {
            sb.delete(spaceIndex, sb.length)
        } else if (spaceIndex >= 0 && isPlusDecoration) {
            spaceIndex++
            if (spaceIndex < sb.length) {
                val spaceIndex2 = sb.indexOf(" ", spaceIndex)
                if (spaceIndex2 > spaceIndex) {
                    sb.delete(spaceIndex2, sb.length)
                }
            }
        }
        return sb
    }

    /**
     * A repeated key increments the stored entry's count rather than replacing it. A first
     * occurrence stores a new suggestion with the key as its text and the source's type, extra and
     * id.
     */
    private fun putSuggestion(
        suggestionsMap: MutableMap<CharSequence, Suggestion>,
        s: Suggestion,
        charSequence: CharSequence
    ) {
        if (suggestionsMap.containsKey(charSequence)) {
            suggestionsMap[charSequence]?.increment()
        } else {
            suggestionsMap[charSequence] =
                Suggestion(s.type(), charSequence, s.extra(), s.id())
        }
    }

    /**
     * The common provider is always searched. Unknown OS adds the unknown-OS provider; otherwise
     * the OS provider is used unless it is null or has no suggestions, and then the default
     * provider is used.
     */
    private fun collectMatches(inputText: String, osType: OsType): Set<Suggestion> {
        val matches: MutableSet<Suggestion> = HashSet()
        addMatches(commonProvider, matches, inputText)
        if (osType == OsType.Unknown) {
            addMatches(unknownOsProvider, matches, inputText)
        } else {
            osProvider?.let { provider ->
                val osList = provider.suggestions()
                if (osList == null || !osList.iterator().hasNext())
                    defaultProvider?.let { addMatches(it, matches, inputText) }
                else
                    addMatches(provider, matches, inputText)
            } ?: defaultProvider?.let { addMatches(it, matches, inputText) }
        }
        return matches
    }

    private fun addMatches(
        provider: SuggestionProvider?,
        matches: MutableSet<Suggestion>,
        inputText: String
    ) {
        if (provider != null) {
            for (suggestion in provider.suggestions()) {
                if (suggestion.matches(inputText) && !matches.contains(suggestion)) {
                    matches.add(suggestion)
                }
            }
        }
    }

    /**
     * Provider collections can change while being iterated, so that exception is logged and an
     * empty set is returned.
     */
    fun findMatches(input: String, osType: OsType): Set<Suggestion> {
        return try {
            collectMatches(input, osType)
        } catch (e: ConcurrentModificationException) {
            ExceptionLogger.Logger.e(e)
            HashSet()
        }
    }

    /**
     * Mutates the given list: entries whose command lacks the input are removed and stay removed
     * for the second pass.
     */
    fun filterSuggestions(
        filteredSuggestions: MutableList<Suggestion>,
        input: String,
        suggestionsShortcuts: List<Suggestion>?
    ): List<Suggestion> {
        var bestMatch: Suggestion? = null
        val map: MutableMap<CharSequence, Suggestion> = HashMap(filteredSuggestions.size)
        val it = filteredSuggestions.iterator()
        while (it.hasNext()) {
            val next = it.next()
            val socket = next.original()
            val command = socket.toCharSequence()
            if (command.contains(input)) {
                val t = trimSuggestion(socket!!, input, false).toString()
                // Entries with an id are keyed by their full command. Entries without an id count
                // only if their trimmed text equals the input exactly.
                if (next.id() != null) {
                    putSuggestion(map, socket, command)
                } else if (t.equals(input)) {
                    putSuggestion(map, socket, t)
                }
            } else {
                it.remove()
            }
        }
        val sortedSuggestions: MutableList<Suggestion>
        // With zero or one distinct entries, a best match may be chosen and the map is rebuilt
        // using the wider plus trimming.
        if (map.size <= 1) {
            // Strips leading and trailing characters at or below a space, so "  ls " becomes "ls".
            var last = input.length - 1
            var first = 0
            var wasFound = false
            while (first <= last) {
                val whiteSpace = input[if (!wasFound) first else last] <= ' '
                if (!wasFound) {
                    if (whiteSpace) {
                        first++
                    } else {
                        wasFound = true
                    }
                } else if (whiteSpace) {
                    last--
                } else {
                    break
                }
            }
            val typeTextWithoutSpaces = input.subSequence(first, last + 1).toString()
            if (map.size == 1) {
                bestMatch = map.values.toTypedArray().first()
                // A lone entry identical to what was typed is not offered as the best match.
                if (bestMatch.original().toCharSequence() == typeTextWithoutSpaces) {
                    bestMatch = null
                }
            }
            map.clear()
            for (suggestion in filteredSuggestions) {
                val bestId = bestMatch?.id()
                val bestCommand = bestMatch?.original()?.toCharSequence()
                val id = suggestion.id()
                val trimmedSuggestion =
                    trimSuggestion(suggestion, input, true).toString()
                // An id-less suggestion that only repeats the typed text is skipped.
                if (id == null && trimmedSuggestion.equals(typeTextWithoutSpaces)) {
                    continue
                }
                if (bestMatch == null || bestId == null) {
                    putSuggestion(map, suggestion, trimmedSuggestion)
                } else if (bestId != id && trimmedSuggestion != bestCommand) {
                    putSuggestion(map, suggestion, trimmedSuggestion)
                }
            }
        }
        sortedSuggestions = ArrayList(map.values)
        Collections.sort(sortedSuggestions, comparator)
        // at most three suggestions are returned
        var maxFiltered: MutableList<Suggestion> = ArrayList(sortedSuggestions)
        // Over three results, shortcut suggestions are removed first; if that empties the list,
        // the top three sorted results are used instead.
        if (maxFiltered.size > 3) {
            suggestionsShortcuts?.let {
                val resIterator = it.iterator()
                while (resIterator.hasNext()) {
                    val sc = resIterator.next()
                    if (maxFiltered.contains(sc)) {
                        maxFiltered.remove(sc)
                    }
                }
            }
            if (maxFiltered.size == 0) {
                maxFiltered.addAll(sortedSuggestions.subList(0, 3))
            } else if (maxFiltered.size > 3) {
                maxFiltered = maxFiltered.subList(0, 3)
            }
        }
        // The best match goes first, and the last entry is dropped if this pushes the list past
        // three.
        if (bestMatch != null) {
            bestMatch?.let {
                if (maxFiltered.contains(it)) {
                    maxFiltered.remove(it)
                }
                maxFiltered.add(0, it)
                if (maxFiltered.size > 3) {
                    maxFiltered.removeAt(maxFiltered.size - 1)
                }
            }
        }
        return maxFiltered
    }

    fun setDefaultProvider(provider: SuggestionProvider) {
        defaultProvider = provider
    }

    fun setOsProvider(provider: SuggestionProvider) {
        osProvider = provider
    }

    fun setUnknownOsProvider(provider: SuggestionProvider) {
        unknownOsProvider = provider
    }

    fun setCommonProvider(provider: SuggestionProvider) {
        commonProvider = provider
    }

    companion object {
        private var instance: UserInputMatcher? = null

        @JvmStatic
        fun getShared(): UserInputMatcher {
            // Created lazily on the first call; the private constructor leaves this as the only
            // way to get an instance.
            if (instance == null)
                instance = UserInputMatcher()
            return instance as UserInputMatcher
        }
    }
}
