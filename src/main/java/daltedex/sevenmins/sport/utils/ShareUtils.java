/*
 * Turns a laid-out view into a PNG in the cache directory and opens the system share chooser for
 * text or an image, always from the application context. The path that saveViewAsImage returns is
 * what shareImage expects. captureViewToFile and share are aliases.
 */
package daltedex.sevenmins.sport.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.daltedex.business.bbase;

import java.io.File;
import java.io.FileOutputStream;

/** Share cards as images and the system share sheet for text and images. */
public class ShareUtils {

    /**
     * The FileProvider authority the image URI is built under; getUriForFile throws if no provider
     * with this authority is declared.
     */
    private static final String AUTHORITY = "com.daltedex.colibrow.sharekits.abs.auth";

    /** Draws the view into a PNG in the app's cache; returns its path, or "" when it fails. */
    public static String saveViewAsImage(View view) {
        // A view that has not been laid out has zero size and could not back a bitmap, so it
        // yields an empty path.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The millisecond time stamp gives each capture its own file name in the cache directory.
        File file = new File(view.getContext().getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The bitmap is recycled on success and failure alike, after compress has written it.
            bitmap.recycle();
        }
    }

    public static String captureViewToFile(View view) {
        return saveViewAsImage(view);
    }

    public static void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(intent);
    }

    public static void share(String text) {
        shareText(text);
    }

    /** Shares the image at path through the app's file provider; with no file only the sheet opens. */
    public static void shareImage(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            Context app = bbase.app();
            Uri uri = FileProvider.getUriForFile(app, AUTHORITY, new File(path));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startChooser(intent);
    }

    private static void startChooser(Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        // Starting an activity from the application context rather than an Activity requires a new
        // task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bbase.app().startActivity(chooser);
    }
}
