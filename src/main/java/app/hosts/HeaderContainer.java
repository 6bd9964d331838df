/*
 * A list entry of type -1 holding a header string that the Kotlin runtime check rejects when null
 * at construction. Equality, hashing and toString depend only on that string, so two headers with
 * the same text are equal.
 */
package app.hosts;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderContainer extends ListItem {
    private final String header;

    public HeaderContainer(String header) {
        super(-1, null);
        Intrinsics.checkNotNullParameter(header, "header");
        this.header = header;
    }

    public final String getHeader() {
        return header;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HeaderContainer)) {
            return false;
        }
        HeaderContainer headerContainer = (HeaderContainer) other;
        if (!Intrinsics.areEqual(header, headerContainer.header)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return header.hashCode();
    }

    @Override
    public String toString() {
        return "HeaderContainer(header=" + header + ")";
    }
}
