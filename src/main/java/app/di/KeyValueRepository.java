package app.di;

import android.content.SharedPreferences;

/**
 * A generic container for key-value pairs.
 */
public interface KeyValueRepository extends SharedPreferences {
}
