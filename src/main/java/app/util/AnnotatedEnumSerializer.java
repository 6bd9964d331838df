package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps enum constants to wire strings and back; each name comes from the constant's rp.i_2
 * annotation when present, otherwise from name().
 */
public abstract class AnnotatedEnumSerializer implements rp.c_2 {
    private final Enum<?> defaultValue;
    private final String className;
    private final Map<Enum<?>, String> lookup;
    private final Map<String, Enum<?>> revLookup;
    private final tp.f_2 descriptor;

    public AnnotatedEnumSerializer(Enum<?>[] values, Enum<?> defaultValue) {
        this.defaultValue = defaultValue;
        className = to.k0_2.b(this.getClass()).c();

        // Both maps are LinkedHashMap, so iteration follows the order of the values array.
        Map<Enum<?>, String> forward = new LinkedHashMap<>(zo.m_2.d(ho.n0_2.d(values.length), 16));
        for (Enum<?> token : values) forward.put(token, serializedName(token));
        lookup = forward;

        Map<String, Enum<?>> backward = new LinkedHashMap<>(zo.m_2.d(ho.n0_2.d(values.length), 16));
        // If two constants share a serialized name, the later one in the array overwrites the
        // earlier in the reverse map.
        for (Enum<?> token : values) backward.put(serializedName(token), token);
        revLookup = backward;

        descriptor = tp.i_2.a(className, tp.e_2.i_2.a);
    }

    private String serializedName(Enum<?> value) {
        final rp.i_2 annot;
        try {
            // Each enum constant is a public static field named after the constant, so
            // getField(name()) reaches its annotations.
            annot = value.getClass().getField(value.name()).getAnnotation(rp.i_2.class);
        } catch (Throwable t) {
            // Reflection failures propagate unchanged through rethrow, without being wrapped.
            throw rethrow(t);
        }

        if (annot != null && annot.value() != null) return annot.value();
        else return value.name();
    }

    @Override
    public tp.f_2 getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(up.f_2 encoder, Object obj) {
        serialize(encoder, (Enum<?>) obj);
    }

    @Override
    public Enum<?> deserialize(up.e_2 decoder) {
        Object decode = decoder.D();
        Enum<?> token = revLookup.get(decode);
        // Unknown or null strings decode to defaultValue instead of failing.
        if (token == null) token = defaultValue;
        return token;
    }

    public void serialize(up.f_2 encoder, Enum<?> value) {
        Object token = ho.n0_2.h(lookup, value);
        encoder.F((String) token);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
