/*
 * Pulls the major.minor number out of an OpenSSH software version string and returns it as a
 * Double, or null when there is none. The shared parser reads the static regex through
 * getVersionPattern.
 */
package app.util;

import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OpenSshVersionPattern {

    /**
     * The pattern is anchored at the start: "OpenSSH_", an optional "for_Windows_", then the named
     * group version (digits, a dot, digits) and an optional pN suffix, so "OpenSSH_8.9p1" gives
     * version "8.9".
     */
    @NotNull
    private final static Regex versionPattern = new Regex("^OpenSSH_(for_Windows_)?(?<version>\\d+\\.\\d+)(p\\d+)?");

    @NotNull
    public final static OpenSshVersionParser parser = new OpenSshVersionParser();

    @NotNull
    public final static Regex getVersionPattern() {
        return versionPattern;
    }

    public final static class OpenSshVersionParser {

        @Nullable
        public final Double parseVersion(@NotNull String softwareVersion) {
            Double result;
            try {
                final MatchResult versionMatchResult = OpenSshVersionPattern.getVersionPattern().find(softwareVersion, 0);
                MatchGroupCollection groups;
                MatchGroup versionGroup;
                final String versionString;
                // A missing match or a missing group leaves versionString null, which gives a null
                // result.
                if (versionMatchResult != null && (groups = versionMatchResult.getGroups()) != null
                        && (versionGroup = kotlin.text.jdk8.RegexExtensionsJDK8Kt.get(groups, "version")) != null) {
                    versionString = versionGroup.getValue();
                } else {
                    versionString = null;
                }
                result = versionString == null ? null : StringsKt.toDoubleOrNull(versionString);
            } catch (IndexOutOfBoundsException | IllegalArgumentException | UnsupportedOperationException e) {
                result = null;
            }

            return result;
        }

        private OpenSshVersionParser() {
        }
    }
}
