/*
 * Clips an image view to a rounded rectangle whose four corner radii come from XML attributes,
 * then lets the normal image drawing run inside that clip. The constructor reads the radii once.
 * On every draw, onDraw rebuilds a reused Path from the current canvas size and clips to it before
 * delegating to the superclass.
 */
package daltedex.sevenmins.sport.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import daltedex.sevenmins.sport.R;

public class RoundImageView extends AppCompatImageView{

    private float topRightRadius;

    private float topLeftRadius;

    private float bottomRightRadius;

    private float bottomLeftRadius;

    private float radius = 0;

    private Path path;

    private Paint paint;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        // Styleable index 0 is read as one radius for all corners. A result of 0, whether the
        // attribute is absent or set to 0, falls through to reading the four per-corner indices,
        // each defaulting to 0.
        radius = typedArray.getDimensionPixelSize(0, 0);
        if(radius == 0){
            topLeftRadius = typedArray.getDimensionPixelSize(2, 0);
            topRightRadius = typedArray.getDimensionPixelSize(4, 0);
            bottomRightRadius = typedArray.getDimensionPixelSize(3, 0);
            bottomLeftRadius = typedArray.getDimensionPixelSize(1, 0);
        }else{
            topLeftRadius = topRightRadius = bottomLeftRadius = bottomRightRadius = radius;
        }
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);

        // Canvas.clipPath is not supported on hardware-accelerated canvases below API 18, so older
        // devices draw this view in software.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Clipping is skipped, leaving square corners, unless every radius is strictly smaller
        // than both width and height; a 40x30 canvas with a 30px radius is drawn unclipped.
        if (width > topLeftRadius && width > bottomLeftRadius
                && width > topRightRadius && width > bottomRightRadius
                && height > topLeftRadius && height > bottomLeftRadius
                && height > topRightRadius && height > bottomRightRadius) {
            // The Path is created on first use and reset on later draws instead of being allocated
            // inside onDraw.
            if (path == null) {
                path = new Path();
            } else {
                path.reset();
            }
            // Each corner is a quadratic curve with the corner point as its control, not a
            // circular arc; for a 100x80 canvas with radius 10 the top edge runs from (10,0) to
            // (90,0), then curves via (100,0) to (100,10).
            path.moveTo(topLeftRadius, 0);
            path.lineTo(width - topRightRadius, 0);
            path.quadTo(width, 0, width, topRightRadius);
            path.lineTo(width, height - bottomRightRadius);
            path.quadTo(width, height, width - bottomRightRadius, height);
            path.lineTo(bottomLeftRadius, height);
            path.quadTo(0, height, 0, height - bottomLeftRadius);
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }
}
