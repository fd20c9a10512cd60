package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view whose height is a fixed ratio of its width (1 = square), whatever the video's size.
 */
public class FixedTextureVideoView extends VideoView {

    private float ratio = 1f;

    public FixedTextureVideoView(Context context) {
        super(context);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Height divided by width. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /** Stops playback and frees the player. */
    public void release() {
        stopPlayback();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(width, (int) (width * ratio));
    }
}
