package app.teamkey;

import to.Intrinsics;

/**
 * Unchecked exception carrying a required, non-null message.
 */
public final class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
        Intrinsics.f(message, "message");
    }
}
