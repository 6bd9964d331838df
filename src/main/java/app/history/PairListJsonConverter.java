package app.history;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import logging.ExceptionLogger;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.internal.LinkedHashMapSerializer;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.Json;

/**
 * Converts a List<Pair<String, String>> to a JSON string and back.
 *
 * <p>The JSON is an <em>Object</em> whose keys are the {@code first}
 * values and whose values are the {@code second} values.
 *
 * <ul>
 *     <li>Encode – convert the list to an ordered {@code Map} with
 *         {@code MapsKt.toMap} and serialise it with a
 *         {@code LinkedHashMapSerializer(StringSerializer, StringSerializer)}.</li>
 *     <li>Decode – deserialise to {@code Map<String,String>} with the same
 *         serializer and convert back to a list of pairs in iteration order.</li>
 * </ul>
 */
public final class PairListJsonConverter {

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    /** The JSON facade used for all serialisation operations. */
    @NonNull
    private final Json json;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * @param json the JSON facade to use.
     */
    public PairListJsonConverter(@NonNull final Json json) {
        Objects.requireNonNull(json, "json");
        this.json = json;
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Serialises {@code list} to a JSON Object where keys are {@code first}
     * values and values are {@code second} values.
     *
     * @param list the list to serialise; must not be null.
     * @return the JSON string, or {@code null} if serialisation fails (the
     *         exception is logged).
     */
    @Nullable
    public final String toJson(@NonNull final List<Pair<String, String>> list) {
        Objects.requireNonNull(list, "list");
        try {
            // MapsKt.toMap(Iterable) returns a LinkedHashMap, so insertion order is preserved.
            final Map<String, String> map = MapsKt.toMap(list);

            json.getSerializersModule();
            return json.encodeToString(
                    new LinkedHashMapSerializer(StringSerializer.INSTANCE, StringSerializer.INSTANCE),
                    map);
        } catch (SerializationException e) {
            // Failures are logged and reported as null rather than thrown, so callers must handle
            // a null result.
            ExceptionLogger.Logger.e((Throwable) e);
            return null;
        }
    }

    /**
     * Deserialises a JSON Object back into a list of pairs.
     *
     * <p>The returned list preserves the key order of the decoded Map.
     *
     * @param jsonString the JSON Object to decode; may be {@code null}.
     *
     * @return a non-null list; empty if {@code jsonString} is {@code null} or
     *         an invalid JSON Object.
     */
    @NonNull
    public final List<Pair<String, String>> fromJson(@Nullable final String jsonString) {
        if (jsonString == null) {
            return CollectionsKt.emptyList();
        }
        try {
            json.getSerializersModule();
            // JSON that is not an object of string values, such as an array or numbers, fails here
            // and yields an empty list.
            final Map decoded = (Map) json.decodeFromString(
                    new LinkedHashMapSerializer(StringSerializer.INSTANCE, StringSerializer.INSTANCE),
                    jsonString);

            // Entries are copied in the decoded map's iteration order, which for this serializer
            // follows the key order in the JSON text.
            final List<Pair<String, String>> result = new ArrayList<Pair<String, String>>(decoded.size());
            for (final Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) decoded.entrySet()) {
                result.add(new Pair<>(entry.getKey(), entry.getValue()));
            }
            return result;
        } catch (SerializationException e) {
            // Only SerializationException is caught; other runtime exceptions from decoding
            // propagate to the caller.
            ExceptionLogger.Logger.e((Throwable) e);
            return CollectionsKt.emptyList();
        }
    }
}
