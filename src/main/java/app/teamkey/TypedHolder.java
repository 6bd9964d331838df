package app.teamkey;

/**
 * Result of a request, tagged with its HTTP status code.
 */
public abstract class TypedHolder {

    private final int code;

    protected TypedHolder(int code) {
        this.code = code;
    }

    public final int code() {
        return code;
    }
}
