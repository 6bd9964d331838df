/*
 * Converts enum constants to and from plain strings for kotlinx.serialization. The constructor
 * builds two maps from the given constants: a forward map from constant to wire name, and a
 * reverse map from wire name to constant. It also builds a string primitive descriptor named after
 * the concrete subclass. Serializing looks the constant up in the forward map. Deserializing reads
 * a string and falls back to the default value when the reverse map has no entry for it.
 */
package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps enum constants to wire strings and back; each name comes from the constant's SerialName
 * annotation when present, otherwise from name().
 */
public abstract class AnnotatedEnumSerializer implements kotlinx.serialization.KSerializer {
    private final Enum<?> defaultValue;
    private final String className;
    private final Map<Enum<?>, String> lookup;
    private final Map<String, Enum<?>> revLookup;
    private final kotlinx.serialization.descriptors.SerialDescriptor descriptor;

    public AnnotatedEnumSerializer(Enum<?>[] values, Enum<?> defaultValue) {
        this.defaultValue = defaultValue;
        // The name comes from the runtime class of the subclass, so each concrete serializer gets
        // its own descriptor name.
        className = kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(this.getClass()).getQualifiedName();

        // Entries keep the order of the values array, and the initial capacity is at least 16.
        Map<Enum<?>, String> forward = new LinkedHashMap<>(kotlin.ranges.RangesKt.coerceAtLeast(kotlin.collections.MapsKt.mapCapacity(values.length), 16));
        for (Enum<?> token : values) forward.put(token, serializedName(token));
        lookup = forward;

        Map<String, Enum<?>> backward = new LinkedHashMap<>(kotlin.ranges.RangesKt.coerceAtLeast(kotlin.collections.MapsKt.mapCapacity(values.length), 16));
        // If two constants share a wire name, the later one in the array wins in the reverse map.
        for (Enum<?> token : values) backward.put(serializedName(token), token);
        revLookup = backward;

        descriptor = kotlinx.serialization.descriptors.SerialDescriptorsKt.PrimitiveSerialDescriptor(className, kotlinx.serialization.descriptors.PrimitiveKind.STRING.INSTANCE);
    }

    private String serializedName(Enum<?> value) {
        final kotlinx.serialization.SerialName annot;
        try {
            // Reads the annotation from the public static field that backs the constant; any
            // reflection failure is rethrown unchecked.
            annot = value.getClass().getField(value.name()).getAnnotation(kotlinx.serialization.SerialName.class);
        } catch (Throwable t) {
            throw rethrow(t);
        }

        if (annot != null && annot.value() != null) return annot.value();
        else return value.name();
    }

    @Override
    public kotlinx.serialization.descriptors.SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(kotlinx.serialization.encoding.Encoder encoder, Object obj) {
        serialize(encoder, (Enum<?>) obj);
    }

    @Override
    public Enum<?> deserialize(kotlinx.serialization.encoding.Decoder decoder) {
        Object decode = decoder.decodeString();
        Enum<?> token = revLookup.get(decode);
        // A string that no constant maps to decodes to defaultValue rather than throwing.
        if (token == null) token = defaultValue;
        return token;
    }

    public void serialize(kotlinx.serialization.encoding.Encoder encoder, Enum<?> value) {
        // MapsKt.getValue throws NoSuchElementException for a constant that was not among the
        // values given to the constructor.
        Object token = kotlin.collections.MapsKt.getValue(lookup, value);
        encoder.encodeString((String) token);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged; the RuntimeException
        // return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
