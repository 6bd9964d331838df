/*
 * Base for list rows holding a fixed int type code, which the subclasses here set to 1, 7 or 8.
 */
package app.hosts;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ListItem {

    private final int type;

    private ListItem(int type) {
        this.type = type;
    }

    public ListItem(int type, DefaultConstructorMarker marker) {
        this(type);
    }

    public final int getType() {
        return type;
    }
}
