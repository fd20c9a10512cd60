/*
 * Draws one filled circle centred in the view. Its radius is half the view's shorter side. The
 * colour comes from the first CircleView styled attribute at construction, or later from
 * setCircleColor. Both paths store it in a single Paint that onDraw reuses.
 */
package daltedex.sevenmins.sport.refactoring.presentation.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import daltedex.sevenmins.sport.R;

public class CircleView extends View {
    @ColorInt
    private int circleColor;
    private Paint paint;

    public CircleView(Context context) {
        this(context, null);
    }
    public CircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        if (typedArray != null) {
            // Index 0 is the first attribute in the CircleView styleable. If it is absent, the
            // colour is 0, which is fully transparent.
            circleColor = typedArray.getColor(0,0);
            typedArray.recycle();
        }
        // This must run after circleColor is read, because the Paint copies the colour when it is
        // created.
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        // Only the paint changes here. The new colour shows the next time the view is drawn.
        paint.setColor(circleColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // For a 200 by 100 view, the centre is (100, 50) and the radius is 50, so the circle
        // touches the top and bottom edges.
        canvas.drawCircle(width /2 , height /2, width < height ? width/2 : height /2, paint);
    }
}
