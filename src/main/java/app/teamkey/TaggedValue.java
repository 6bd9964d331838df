/*
 * Pairs an int type, kept by TypedHolder, with an arbitrary value that may be null.
 */
package app.teamkey;

public final class TaggedValue extends TypedHolder {

    private final Object value;

    public TaggedValue(int type, Object obj) {
        super(type);
        value = obj;
    }

    public final Object getValue() {
        return value;
    }
}
