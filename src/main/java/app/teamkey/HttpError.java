package app.teamkey;

/**
 * A request answered with a status code outside 2xx.
 */
public final class HttpError extends TypedHolder {

    public HttpError(int code) {
        super(code);
    }
}
