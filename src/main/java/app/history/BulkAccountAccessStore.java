package app.history;

import androidx.annotation.NonNull;

import java.util.List;

import json.JsonProvider;
import app.model.AccountAccessObject;
import app.util.JsonDefaults;
import app.util.PreferenceFlows;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.json.Json;

/**
 * Loads and decodes the list of bulk-account access objects persisted in
 * SharedPreferences under the key "key_bulk_account_access_objects".
 *
 *   - default value {@link JsonDefaults#defaultListJson()} when the stored value is absent
 *   - ClassCastException on getString -> use the default value
 *   - IllegalArgumentException on decode -> return empty list
 */
public final class BulkAccountAccessStore {

    private final PreferenceFlows preferences;

    public BulkAccountAccessStore(final PreferenceFlows liveSharedPreferences) {
        this.preferences = liveSharedPreferences;
    }

    /**
     * Returns the list of {@link AccountAccessObject} currently persisted in
     * SharedPreferences.
     *
     * <p>Steps:
     * <ol>
     *   <li>Read the raw JSON string from SharedPreferences for key
     *       "key_bulk_account_access_objects".</li>
     *   <li>On ClassCastException -> use {@link JsonDefaults#defaultListJson()} as the raw string.</li>
     *   <li>Decode the raw JSON inside a try/catch for IllegalArgumentException.</li>
     *   <li>On IllegalArgumentException -> return an empty list.</li>
     * </ol>
     */
    @NonNull
    public final List<AccountAccessObject> loadBulkAccountAccessObjects() {
        String raw;
        try {
            // A stored value of another type makes getString throw ClassCastException; that case
            // falls back to the default list JSON instead of failing.
            raw = preferences.getPreferences()
                    .getString("key_bulk_account_access_objects", JsonDefaults.defaultListJson());
            // getString may still return null when null was stored explicitly, so the default is
            // applied a second time here.
            if (raw == null) {
                raw = JsonDefaults.defaultListJson();
            }
        } catch (ClassCastException e) {
            raw = JsonDefaults.defaultListJson();
        }
        Intrinsics.checkNotNull(raw);

        Json jsonConfig;
        String encodedString;
        encodedString = raw;
        try {
            jsonConfig = JsonProvider.Companion.getJson();
            jsonConfig.getSerializersModule();
            // Malformed JSON or a shape that does not match the serializer raises an exception
            // that is a subclass of IllegalArgumentException, which the catch below turns into an
            // empty list.
            return (List<AccountAccessObject>) jsonConfig.decodeFromString(
                    new ArrayListSerializer(AccountAccessObject.Companion.serializer()),
                    encodedString);
        } catch (IllegalArgumentException e) {
            // Decode failures are swallowed without logging; callers cannot tell a corrupt value
            // from an empty one.
            return CollectionsKt.emptyList();
        }
    }
}
