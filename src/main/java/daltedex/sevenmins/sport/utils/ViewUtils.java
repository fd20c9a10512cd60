/*
 * Image view helpers: decoding a resource at a reduced power-of-two size before setting it, and
 * starting or clearing an endless spin.
 */
package daltedex.sevenmins.sport.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ViewUtils {

    /** Decodes the image scaled down to about width x height pixels and sets it on the view. */
    public static void setScaledImage(ImageView view, int resId, float width, float height) {
        if (view == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only reads the image size into options; no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(view.getResources(), resId, options);
        int sample = 1;
        // Doubles the sample while halving again still meets both targets, so the decoded image
        // never drops below width x height. For a 2000x1000 image and a 400x300 target, sample 2
        // gives 1000x500, but 4 would give a height of 250, so it stops at 2.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), resId, options);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            // If decoding fails, the resource is set directly instead.
            view.setImageResource(resId);
        }
    }

    /** Spins the view endlessly, one turn per duration ms. */
    public static void startAnimation(ImageView view, long duration) {
        if (view == null) {
            return;
        }
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    public static void cancelAnimation(ImageView view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
