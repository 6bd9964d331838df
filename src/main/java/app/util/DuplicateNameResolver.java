/*
 * Produces a numbered name such as "Host (2)" when the wanted name is already taken.
 * createDuplicateRegex builds a pattern for the original name, optionally followed by a
 * parenthesized number. resolveUniqueName runs that pattern over the existing names, collects the
 * numbers it finds, and asks NumberUtils for the next available one. resolveUniqueNameDefault
 * fills in maxCount when the caller omitted it.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class DuplicateNameResolver {
    public static final DuplicateNameCompanion companion = new DuplicateNameCompanion(null);

    public static final class DuplicateNameCompanion {
        public DuplicateNameCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private DuplicateNameCompanion() {
        }

        public final kotlin.text.Regex createDuplicateRegex(String originalEntityName) {
            // The name is quoted, so characters such as "(" in it match literally. The optional
            // space and "(n)" group capture n as "number": for "Host", "Host (3)" captures 3, and
            // plain "Host" matches with no number. There is no end anchor, so only a prefix has to
            // match.
            return new kotlin.text.Regex("^" + Pattern.quote(originalEntityName) + "\\s?(\\((?<number>\\d+)\\))?");
        }

        public static String resolveUniqueNameDefault(
                DuplicateNameCompanion instance,
                String originalEntityName,
                List itemsWithDuplicatedNames,
                kotlin.text.Regex duplicatedEntityNameRegex,
                int maxCount,
                int mask,
                Object obj) {
            // Bit 8 of mask marks maxCount as omitted, so the default of 1 applies.
            if ((mask & 8) != 0) {
                maxCount = 1;
            }
            return instance.resolveUniqueName(originalEntityName, itemsWithDuplicatedNames, duplicatedEntityNameRegex, maxCount);
        }

        public final String resolveUniqueName(String originalEntityName, List itemsWithDuplicatedNames, kotlin.text.Regex duplicatedEntityNameRegex, int maxCount) {
            // An empty list means there is no clash.
            if (itemsWithDuplicatedNames instanceof Collection && itemsWithDuplicatedNames.isEmpty()) {
                return originalEntityName;
            }
            boolean containsOriginalName = false;
            for (Object item : itemsWithDuplicatedNames) {
                if (kotlin.jvm.internal.Intrinsics.areEqual((String) item, originalEntityName)) {
                    containsOriginalName = true;
                    break;
                }
            }
            if (!containsOriginalName) {
                return originalEntityName;
            }
            // The original name is kept when there are fewer existing names than maxCount. With
            // the default of 1 this never happens here, because the list already holds the
            // original.
            if (itemsWithDuplicatedNames.size() < maxCount) {
                return originalEntityName;
            }
            List duplicatesNumbers = new ArrayList();
            for (Iterator iterator = ((Iterable) itemsWithDuplicatedNames).iterator(); iterator.hasNext(); ) {
                String duplicatedEntityName = (String) iterator.next();
                Integer duplicatedNameNumber = null;
                try {
                    kotlin.text.MatchResult matchResult = duplicatedEntityNameRegex.find(duplicatedEntityName, 0);
                    if (matchResult != null) {
                        kotlin.text.MatchGroupCollection groups = matchResult.getGroups();
                        if (groups != null) {
                            kotlin.text.MatchGroup numberGroup = kotlin.text.jdk8.RegexExtensionsJDK8Kt.get(groups, "number");
                            if (numberGroup != null) {
                                String valueString = numberGroup.getValue();
                                // Names that match without a number, or with one too large for an
                                // int, contribute nothing, because toIntOrNull returns null.
                                Integer valueNumber = (valueString != null) ? kotlin.text.StringsKt.toIntOrNull(valueString) : null;
                                duplicatedNameNumber = valueNumber;
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException | IllegalArgumentException | UnsupportedOperationException e) {
                    // names that cannot be matched are skipped
                }
                if (duplicatedNameNumber != null) {
                    duplicatesNumbers.add(duplicatedNameNumber);
                }
            }
            // Numbers found, for example [2, 3] from "Host (2)" and "Host (3)", go to
            // NumberUtils.nextAvailableNumber, and its result becomes the suffix.
            Integer nextAvailableUniqueDuplicateNumber = NumberUtils.nextAvailableNumber(duplicatesNumbers);
            return originalEntityName + " (" + nextAvailableUniqueDuplicateNumber + ")";
        }
    }
}
