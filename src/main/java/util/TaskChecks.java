package util;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Static checks used by the tasks; the class is never instantiated.
 */
public final class TaskChecks {

    private TaskChecks() {
    }

    /**
     * True when both payloads have the same keys and, key by key, values with the same string form.
     * Two nulls count as equal; a null and a non-null payload do not.
     */
    public static boolean isDuplicate(JSONObject first, JSONObject second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        // Equal lengths, plus every key of first being found in second, means both hold the same
        // key set.
        if (first.length() != second.length()) {
            return false;
        }
        Iterator<String> keys = first.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!second.has(key)) {
                return false;
            }
            // Values are compared by string form. The number 1 and the string "1" match, and so do
            // JSONObject.NULL and the string "null".
            String a = String.valueOf(first.opt(key));
            String b = String.valueOf(second.opt(key));
            if (!a.equals(b)) {
                return false;
            }
        }
        return true;
    }
}
