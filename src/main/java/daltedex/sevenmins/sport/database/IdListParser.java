package daltedex.sevenmins.sport.database;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads an id list stored as text, "1,2,3" or "[1,2,3]".
 */
public class IdListParser {

    /**
     * Null for null or empty text; entries that are not numbers are skipped.
     */
    public static int[] parseIntArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String body = text.trim();
        if (body.startsWith("[")) {
            body = body.substring(1);
        }
        if (body.endsWith("]")) {
            body = body.substring(0, body.length() - 1);
        }
        List<Integer> ids = new ArrayList<>();
        for (String part : body.split(",")) {
            try {
                ids.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }
}
