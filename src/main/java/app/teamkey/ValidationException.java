/*
 * An unchecked exception whose message must not be null; the check runs after the superclass
 * constructor.
 */
package app.teamkey;

import kotlin.jvm.internal.Intrinsics;

public final class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
