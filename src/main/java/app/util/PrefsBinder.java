/*
 * Copies an object's declared fields to and from SharedPreferences by reflection, using each
 * field's name as its key. saveToPreferences puts every non-null supported field through one
 * editor and applies it once at the end; readFromPreferences reads the whole map and casts each
 * stored value back to the field's type. Both sides must agree on types: doubles travel as strings
 * and String arrays as string sets, so duplicates and element order do not survive a round trip.
 * Only fields declared on the object's own class are covered, not inherited ones.
 */
package app.util;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrefsBinder {
    public static <T> void readFromPreferences(@NonNull SharedPreferences preferences, @NonNull T obj) {
        Field[] fields = obj.getClass().getDeclaredFields();
        Map<String, ?> values = preferences.getAll();
        for (Field field : fields) {
            field.setAccessible(true);
            Class<?> type = field.getType();
            Object value = values.get(field.getName());
            // A key absent from preferences leaves the field holding whatever value it already
            // had.
            if (value == null) {
                continue;
            }
            try {
                if (type == String.class) {
                    field.set(obj, (String) value);
                } else if (type == int.class || type == Integer.class) {
                    // The stored value must already be an Integer; a value saved with another type
                    // throws ClassCastException, which is caught below and leaves this field
                    // unchanged. set unboxes the value for a primitive field and keeps it boxed
                    // for a wrapper field.
                    field.set(obj, (int) value);
                } else if (type == long.class || type == Long.class) {
                    field.set(obj, (long) value);
                } else if (type == float.class || type == Float.class) {
                    field.set(obj, (float) value);
                } else if (type == double.class || type == Double.class) {
                    // doubles are stored as strings
                    field.set(obj, Double.parseDouble((String) value));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(obj, (boolean) value);
                } else if (type == String[].class) {
                    // Array order follows the stored set's iteration order, not the order the
                    // array had when saved.
                    String[] sets = new String[((Set<?>) value).size()];
                    ((Set<?>) value).toArray(sets);
                    field.set(obj, sets);
                } else if (type == Set.class) {
                    // The field receives the very set object held in the map returned by getAll.
                    field.set(obj, value);
                }
            } catch (NullPointerException | IllegalAccessException | ClassCastException e) {
                // A failing field is only logged; the loop goes on with the remaining fields.
                e.printStackTrace();
            }
        }
    }

    public static void saveToPreferences(@NonNull SharedPreferences preferences, @NonNull Object obj) {
        Field[] fields = obj.getClass().getDeclaredFields();
        // A class with no declared fields returns before any editor is opened.
        if (fields.length <= 0) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                Object propValue = field.get(obj);
                Class<?> clazz = field.getType();
                // Null fields are skipped without calling remove, so an older value stored under
                // the same key stays in preferences.
                if (propValue != null) {
                    if (clazz == String.class) {
                        editor.putString(field.getName(), (String) propValue);
                    } else if (clazz == int.class) {
                        editor.putInt(field.getName(), (int) propValue);
                    } else if (clazz == Integer.class) {
                        editor.putInt(field.getName(), (int) propValue);
                    } else if (clazz == long.class) {
                        editor.putLong(field.getName(), (long) propValue);
                    } else if (clazz == Long.class) {
                        editor.putLong(field.getName(), (long) propValue);
                    } else if (clazz == float.class) {
                        editor.putFloat(field.getName(), (float) propValue);
                    } else if (clazz == Float.class) {
                        editor.putFloat(field.getName(), (float) propValue);
                    } else if (clazz == double.class || clazz == Double.class) {
                        // SharedPreferences has no double type, so store it as a string
                        editor.putString(field.getName(), String.valueOf(propValue));
                    } else if (clazz == boolean.class) {
                        editor.putBoolean(field.getName(), (boolean) propValue);
                    } else if (clazz == Boolean.class) {
                        editor.putBoolean(field.getName(), (Boolean) propValue);
                    } else if (clazz == String[].class) {
                        // An array such as {"a", "b", "a"} is stored as the set {"a", "b"}.
                        Set<String> sets = new HashSet<>(Arrays.asList((String[]) propValue));
                        editor.putStringSet(field.getName(), sets);
                    } else if (propValue instanceof Set) {
                        // a set with a non-String element stops the save without applying the edits
                        for (Object element : (Set<?>) propValue) {
                            // An empty set passes this check and is stored as an empty string set.
                            if (element.getClass() != String.class) {
                                return;
                            }
                        }
                        editor.putStringSet(field.getName(), (Set<String>) propValue);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // nothing is written if an earlier return left the editor unapplied.
        editor.apply();
    }
}
