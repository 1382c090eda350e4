/*
 * Copies each entry of one SharedPreferences store into another through the put method that
 * matches its runtime type, then clears the source.
 */
package prilatia.net.optixapp.persistence;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;
import java.util.Set;

public class PersistenceMigration {

    /**
     * Moves every value of the old store into the new one, then empties the old store, so a later
     * call moves nothing.
     */
    @SuppressWarnings("unchecked")
    public static void migratePrefs(SharedPreferences oldPrefs, SharedPreferences newPrefs) {
        Map<String, ?> values = oldPrefs.getAll();
        Editor editor = newPrefs.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            // SharedPreferences holds only these six value types, so each stored value finds a
            // branch.
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Set) {
                // getAll types its values as ?, so the string set needs an unchecked cast; the
                // store only holds sets of strings.
                editor.putStringSet(entry.getKey(), (Set<String>) value);
            }
        }
        // All the puts go out as one batch, so the new values are in place before the old store is
        // cleared below.
        editor.apply();
        oldPrefs.edit().clear().apply();
    }
}
