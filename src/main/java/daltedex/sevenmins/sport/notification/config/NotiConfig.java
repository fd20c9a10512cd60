/*
 * Turns a JSON notification config into a query interval and a list of notification items. parse
 * reads the top-level object with org.json and hands each element of the "notifications" array to
 * Gson, which fills a NotiItem from the keys named in its SerializedName annotations. Empty input,
 * malformed JSON or any failure while reading an element gives null instead of a partial config.
 */
package daltedex.sevenmins.sport.notification.config;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotiConfig {

    @SerializedName("query_interval_ms")
    public long queryIntervalMs;
    @SerializedName("notifications")
    public List<NotiItem> notis;

    /**
     * Returns null when json is null or empty, or when any step below throws.
     */
    public static NotiConfig parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            NotiConfig config = new NotiConfig();

            // optJSONArray yields null when the key is absent or not an array, so notis ends up as
            // an empty list rather than null.
            JSONArray jsonNotis = jo.optJSONArray("notifications");
            Gson gson = new Gson();
            List<NotiItem> notiList = new ArrayList<>();
            if (jsonNotis != null) {
                for (int idx = 0; idx < jsonNotis.length(); idx++) {
                    JSONObject jsonNoti = jsonNotis.getJSONObject(idx);
                    // Each element is turned back into a string so Gson can map it; keys missing
                    // from the element leave the matching NotiItem fields null.
                    NotiItem item = gson.fromJson(jsonNoti.toString(), NotiItem.class);
                    notiList.add(item);
                }
            }

            // optLong falls back to 0 when the key is missing or not numeric.
            config.queryIntervalMs = jo.optLong("query_interval_ms");
            config.notis = notiList;
            return config;
        } catch (Exception e) {
            // A non-object element makes getJSONObject throw, so one bad entry discards the whole
            // config.
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "NotiConfig{" +
                "inteval=" + queryIntervalMs +
                ", notis=" + notis +
                '}';
    }

    public static class NotiItem {
        @SerializedName("notification_tag")
        public String notificationTag;
        @SerializedName("title")
        public String title;
        @SerializedName("body")
        public String body;
        @SerializedName("push_mode")
        public String pushMode;

        @Override
        public String toString() {
            return "Noti{" +
                    "tag='" + notificationTag + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + body + '\'' +
                    ", mode='" + pushMode + '\'' +
                    '}';
        }
    }

    /**
     * Pairs each push mode constant with a lowercase string form, held in a private field.
     */
    public enum PushMode {
        LOCAL("local"),
        FIREBASE("firebase");

        private String mode;

        PushMode(String mode) {
            this.mode = mode;
        }
    }
}
