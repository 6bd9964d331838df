package app.history;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.List;

import app.di.KeyValueRepository;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.Json;

/**
 * Loads and saves the list of notification action IDs that have already been
 * forced, persisted as JSON in SharedPreferences.
 *
 * Storage key: "key_notifications_forced_action_ids"
 */
public final class ForcedActionIdsStore {

    // ---- SharedPreferences key ----
    private static final String PREFS_KEY =
            "key_notifications_forced_action_ids";

    // ---- Dependencies ----
    @NonNull
    private final KeyValueRepository repository;

    @NonNull
    private final Json jsonConverter;

    /**
     * @param keyValueRepository  repository used to read/write SharedPreferences
     * @param jsonConverter       JSON converter used for serialization
     */
    public ForcedActionIdsStore(
            @NonNull final KeyValueRepository keyValueRepository,
            @NonNull final Json jsonConverter) {
        this.repository = keyValueRepository;
        this.jsonConverter = jsonConverter;
    }

    // --------------------------------------------------------------
    // loadForcedActionIds
    //
    // Returns the list from the persisted ForcedActionIdsPayload,
    // or an empty list when the key is absent / unreadable.
    // --------------------------------------------------------------
    @NonNull
    private List<Integer> loadForcedActionIds() {
        String raw;
        ForcedActionIdsPayload payload;
        try {
            // An absent value is decoded as an empty string.
            final String stored = repository.getString(PREFS_KEY, null);
            // A missing key becomes "", which fails to decode and leads to the empty-list result
            // below instead of a null-pointer failure.
            raw = stored != null ? stored : "";
            jsonConverter.getSerializersModule();
            // Decode exceptions are caught as IllegalArgumentException; the other catches cover
            // type mismatches and null values.
            payload = (ForcedActionIdsPayload) jsonConverter.decodeFromString(
                    ForcedActionIdsPayload.Companion.serializer(),
                    raw);
        } catch (ClassCastException | IllegalArgumentException | NullPointerException e) {
            payload = null;
        }

        if (payload == null) {
            return CollectionsKt.emptyList();
        }
        // A payload whose ids field is null is treated the same as an empty list.
        List<Integer> ids = payload.getIds();
        if (ids == null) {
            ids = CollectionsKt.emptyList();
        }
        return ids;
    }

    // --------------------------------------------------------------
    // saveForcedActionIds
    //
    // Wraps [ids] in a ForcedActionIdsPayload and persists it as
    // JSON under the key above.
    // --------------------------------------------------------------
    private void saveForcedActionIds(@NonNull final List<Integer> ids) {
        final ForcedActionIdsPayload payload = new ForcedActionIdsPayload(ids);
        String serialized;
        try {
            jsonConverter.getSerializersModule();
            serialized = jsonConverter.encodeToString(
                    ForcedActionIdsPayload.Companion.serializer(),
                    payload);
        } catch (IllegalArgumentException e) {
            // On encoding failure nothing is written, so the previously stored list stays
            // unchanged.
            serialized = null;
        }

        if (serialized == null) {
            return;
        }

        final SharedPreferences.Editor editor = repository.edit();
        Intrinsics.checkNotNullExpressionValue(editor, "editor");
        editor.putString(PREFS_KEY, serialized);
        // apply() writes asynchronously; a read right after still sees the new value through the
        // in-memory preferences.
        editor.apply();
    }

    // --------------------------------------------------------------
    // containsActionId
    // --------------------------------------------------------------
    public final boolean containsActionId(int actionId) {
        return loadForcedActionIds().contains(Integer.valueOf(actionId));
    }

    // --------------------------------------------------------------
    // addActionId
    //
    // Loads current IDs, appends [actionId] only if not already present,
    // then persists the updated list.
    // --------------------------------------------------------------
    public final void addActionId(int actionId) {
        // Keeps the stored list free of duplicates; this loads the stored list once here and once
        // more below.
        if (containsActionId(actionId)) {
            return;
        }
        // The load-modify-save sequence is not synchronized, so concurrent calls can lose an added
        // id.
        final List<Integer> currentIds = CollectionsKt.toMutableList(loadForcedActionIds());
        currentIds.add(Integer.valueOf(actionId));
        saveForcedActionIds(currentIds);
    }
}
