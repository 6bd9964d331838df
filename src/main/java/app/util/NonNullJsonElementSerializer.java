/*
 * Works like a plain JSON element serializer but rejects null. Values go through JsonConverter to
 * a JsonElement for encoding, and decoded JsonElements are turned back into plain values that must
 * not be null.
 */
package app.util;

import androidx.annotation.NonNull;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonElement;

/**
 * A serializer for non-nullable values, serializing them into JsonElement.
 */
public final class NonNullJsonElementSerializer implements KSerializer<Object> {

    public static final NonNullJsonElementSerializer instance = new NonNullJsonElementSerializer();

    private static final KSerializer<JsonElement> jsonSerializer = JsonElement.Companion.serializer();

    /**
     * Reuses JsonElement's descriptor so formats see this serializer as a JsonElement.
     */
    private static final SerialDescriptor descriptor = jsonSerializer.getDescriptor();

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(
            @NonNull Encoder encoder,
            @NonNull Object value
    ) {
        encoder.encodeSerializableValue(jsonSerializer, JsonConverter.toJsonElement(value));
    }

    @NonNull
    @Override
    public Object deserialize(
            @NonNull Decoder decoder
    ) {
        final Object plainValue = JsonConverter.toPlainValue(decoder.decodeSerializableValue(jsonSerializer));

        // When the decoded element converts to null, decoding fails with SerializationException,
        // so callers always get a non-null value.
        if (plainValue == null) {
            throw new SerializationException("Can't deserialize null");
        }

        return plainValue;
    }

    /**
     * Private so the instance field is the way in.
     */
    private NonNullJsonElementSerializer() {
    }
}
