/*
 * Lets kotlinx.serialization handle arbitrary plain Java values. Before encoding, a value is
 * converted to a JsonElement through JsonConverter; after decoding, the JsonElement is converted
 * back. The JsonElement serializer does the actual format work.
 */
package app.util;

import androidx.annotation.NonNull;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonElement;

/**
 * A serializer for plain values, which converts them into JsonElement and back.
 */
public final class JsonElementSerializer implements KSerializer<Object> {

    public static final JsonElementSerializer instance = new JsonElementSerializer();

    private static final KSerializer<JsonElement> jsonSerializer = JsonElement.Companion.serializer();

    /**
     * The descriptor is JsonElement's own, so encoders treat values of this serializer exactly
     * like a JsonElement.
     */
    private static final SerialDescriptor descriptor = jsonSerializer.getDescriptor();

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(
            @NonNull Encoder encoder,
            Object value
    ) {
        encoder.encodeSerializableValue(JsonElementSerializer.jsonSerializer, JsonConverter.toJsonElement(value));
    }

    @Override
    public Object deserialize(
            @NonNull Decoder decoder
    ) {
        return JsonConverter.toPlainValue(decoder.decodeSerializableValue(JsonElementSerializer.jsonSerializer));
    }

    /**
     * Private, so the shared instance field is the way to get this serializer.
     */
    private JsonElementSerializer() {
    }
}
