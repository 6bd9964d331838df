/*
 * Formats an error message according to the simple class name of the exception it came from.
 * format looks the name up in handlers, a map built once in the static block from four Kotlin
 * function-reference objects bound to the singleton INSTANCE. Three handlers return the message
 * unchanged through fullMessageOf, and the JSON handler trims it through sanitizeOf. A null
 * message, a null name or a name with no entry yields an empty string.
 */
package app.di;

import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import java.util.HashMap;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ErrorMessages {
    /**
     * This is declared before the static block, so INSTANCE already exists when the handlers are
     * built with it as their bound receiver; Java runs static initializers in textual order.
     */
    public static final ErrorMessages INSTANCE = new ErrorMessages();
    // Message handlers keyed by the exception's simple class name.
    private static final HashMap handlers;
    public static final int LIMIT = 8;

    /**
     * Static bridge that lets the nested handler classes reach the private methods on their
     * receiver.
     */
    public static final String fullMessageOf(ErrorMessages messages, String message) {
        return messages.fullMessage2(message);
    }

    public static final String sanitizeOf(ErrorMessages messages, String message) {
        return messages.sanitizeJsonContent2(message);
    }

    private final String fullMessage2(String message) {
        return message;
    }

    private final String sanitizeJsonContent2(String message) {
        // Keeps only the text before the first newline, or the whole message if it has none; e.g.
        // "bad token\nJSON input: {...}" becomes "bad token".
        String firstLine = StringsKt.substringBefore(message, "\n", message);
        // contentEquals requires the first line to be exactly the marker, and only then does the
        // second cut run, leaving the text before it, an empty string; a line that merely contains
        // the marker is returned unchanged.
        if (firstLine.contentEquals("JSON input:")) {
            firstLine = StringsKt.substringBefore(firstLine, "JSON input:", firstLine);
        }

        return firstLine;
    }

    /**
     * For example, format("x\ny", "JsonDecodingException") gives "x", format("x\ny",
     * "IllegalStateException") gives "x\ny", and an unknown name such as "IOException" gives "".
     */
    public final String format(String message, String name) {
        Function1 handler;
        if (message != null && name != null && (handler = (Function1)handlers.get(name)) != null) {
            return (String)handler.invoke(message);
        }

        return "";
    }

    private ErrorMessages() {
    }

    static {
        // Each nested class is an arity-1 Kotlin function reference bound to the receiver passed
        // in; invoke casts its argument to String and delegates to handle, which rejects null
        // before calling the bridge.
        final class IllegalStateHandler extends FunctionReferenceImpl implements Function1 {
            IllegalStateHandler(final Object receiver) {
                super(1, receiver, ErrorMessages.class, "fullMessage",
                        "fullMessage(Ljava/lang/String;)Ljava/lang/String;", 0);
            }

            public final String handle(String message) {
                Intrinsics.checkNotNullParameter(message, "p0");
                return ErrorMessages.fullMessageOf((ErrorMessages) this.receiver, message);
            }

            @Override
            public Object invoke(Object message) {
                return handle((String) message);
            }
        }

        final class BackgroundStartHandler extends FunctionReferenceImpl implements Function1 {
            BackgroundStartHandler(final Object receiver) {
                super(1, receiver, ErrorMessages.class, "fullMessage",
                        "fullMessage(Ljava/lang/String;)Ljava/lang/String;", 0);
            }

            public final String handle(String message) {
                Intrinsics.checkNotNullParameter(message, "p0");
                return ErrorMessages.fullMessageOf((ErrorMessages) this.receiver, message);
            }

            @Override
            public Object invoke(Object message) {
                return handle((String) message);
            }
        }

        final class ForegroundStartHandler extends FunctionReferenceImpl implements Function1 {
            ForegroundStartHandler(final Object receiver) {
                super(1, receiver, ErrorMessages.class, "fullMessage",
                        "fullMessage(Ljava/lang/String;)Ljava/lang/String;", 0);
            }

            public final String handle(String message) {
                Intrinsics.checkNotNullParameter(message, "p0");
                return ErrorMessages.fullMessageOf((ErrorMessages) this.receiver, message);
            }

            @Override
            public Object invoke(Object message) {
                return handle((String) message);
            }
        }

        final class JsonSanitizeHandler extends FunctionReferenceImpl implements Function1 {
            JsonSanitizeHandler(final Object receiver) {
                super(1, receiver, ErrorMessages.class, "sanitizeJsonContent",
                        "sanitizeJsonContent(Ljava/lang/String;)Ljava/lang/String;", 0);
            }

            public final String handle(String message) {
                Intrinsics.checkNotNullParameter(message, "p0");
                return ErrorMessages.sanitizeOf((ErrorMessages) this.receiver, message);
            }

            @Override
            public Object invoke(Object message) {
                return handle((String) message);
            }
        }

        // Keys are simple names without a package, and HashMap lookup is exact and case-sensitive,
        // so a fully qualified name finds no handler.
        handlers = MapsKt.hashMapOf(TuplesKt.to("IllegalStateException", new IllegalStateHandler(INSTANCE)),  TuplesKt.to("BackgroundServiceStartNotAllowedException", new BackgroundStartHandler(INSTANCE)),  TuplesKt.to("ForegroundServiceStartNotAllowedException", new ForegroundStartHandler(INSTANCE)),  TuplesKt.to("JsonDecodingException", new JsonSanitizeHandler(INSTANCE)));
    }

}
