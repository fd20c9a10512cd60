/*
 * Wraps one ExoVideoWidget that it creates and adds to a container at full size; every other
 * method passes straight through to that widget.
 */
package daltedex.sevenmins.sport.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts an ExoVideoWidget into the given container and drives it.
 */
public class ExoPlayerController {

    private final ExoVideoWidget widget;

    public ExoPlayerController(Context context, View container) {
        // The container is cast to ViewGroup, so passing any other kind of View throws
        // ClassCastException.
        widget = new ExoVideoWidget(context);
        ((ViewGroup) container).addView(widget, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPlayerListener(ExoVideoWidget.PlayerListener listener) {
        widget.setPlayerListener(listener);
    }

    public void setClickListener(ExoVideoWidget.ClickListener listener) {
        widget.setClickListener(listener);
    }

    public void setResizeMode(int resizeMode) {
        widget.setResizeMode(resizeMode);
    }

    public void setVideoUrl(String url) {
        widget.setVideoUrl(url);
    }

    public void setPlaying(boolean playing) {
        widget.setPlaying(playing);
    }

    public boolean isPlaying() {
        return widget.isPlaying();
    }

    public boolean isPrepared() {
        return widget.isPrepared();
    }

    public void release() {
        // Stops the widget's playback and clears its prepared and playing state; the widget stays
        // attached to the container.
        widget.release();
    }
}
