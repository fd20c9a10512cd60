package daltedex.sevenmins.sport.refactoring.data.local;

import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.business.bbase;

import java.io.File;

/**
 * Where the downloaded course files live: action videos under actions/, cue sounds and music
 * under res/, both in the app's files folder.
 */
public class ActionFileHelper {

    private static final String VIDEO_DIR = "actions";
    private static final String RES_DIR = "res";

    /**
     * The video of an action is named by the action id and the file name of its URL, so a new
     * video URL gives a new file.
     */
    public static String getVideoPath(String actionId, String videoUrl) {
        String name = TextUtils.isEmpty(videoUrl) ? "" : Uri.parse(videoUrl).getLastPathSegment();
        return new File(getDir(VIDEO_DIR), actionId + "_" + name).getAbsolutePath();
    }

    public static String getFilePath(String fileName) {
        return new File(getDir(RES_DIR), fileName).getAbsolutePath();
    }

    private static File getDir(String name) {
        File dir = new File(bbase.app().getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
