package daltedex.sevenmins.sport.cache;

import android.net.Uri;

import java.io.File;

/**
 * Gives the player the address of a downloaded action video and keeps that file marked as
 * recently used while it plays.
 */
public class VideoCacheProxy {

    private File playing;

    /**
     * Null when the file is not there.
     */
    public String getProxyUrl(String path) {
        File file = new File(path);
        return file.exists() ? Uri.fromFile(file).toString() : null;
    }

    public void startCaching(String path) {
        playing = new File(path);
        playing.setLastModified(System.currentTimeMillis());
    }

    public void stop() {
        playing = null;
    }
}
