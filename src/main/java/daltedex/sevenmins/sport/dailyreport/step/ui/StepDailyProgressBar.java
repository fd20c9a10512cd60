/*
 * Draws a horizontal progress bar with a step icon below it. A background track spans the padded
 * width, a filled part covers currentProgress of that width, and the icon sits with its left edge
 * at the end of the fill. Styled attributes set the colours, sizes, corner rounding, the icon and
 * an optional tiled bitmap for the fill; the constructor reads them and builds the paints before
 * any drawing. setCurrent stores a new fraction and asks for a redraw, and onDraw paints the
 * track, the fill and the icon in that order, so each layer covers the one before.
 */
package daltedex.sevenmins.sport.dailyreport.step.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import daltedex.sevenmins.sport.R;
import daltedex.sevenmins.sport.utils.DensityUtils;

public class StepDailyProgressBar extends View
{
    private static final float DEFAULT_PROGRESS = 0.6f;
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#ececec");
    private static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#fe7d69");

    /**
     * Fraction of the inner width that is filled; it stays 0.6 until setCurrent is called. It is
     * not clamped here, so callers must keep it within 0 to 1.
     */
    private float currentProgress = DEFAULT_PROGRESS;//the percent of progress

    private int bgColor;//the backgound color of progress bar
    private int progressStartColor;//the start color of progress
    private int progressEndColor;//the end color of progress
    private float barHeight;//the height of progress bar
    private boolean roundCorners;//whether the corners of progress bar should be round

    private Drawable stepIcon;
    private float iconSpacing;//the spacing between progress bar and step icon

    /**
     * When set, this bitmap replaces the colour gradient as the fill's shader.
     */
    private Bitmap progressBitmap;

    private Paint bgPaint;
    private Paint progressPaint;

    public StepDailyProgressBar(Context context)
    {
        this(context, null);
    }

    public StepDailyProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StepDailyProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The attributes below are read by their index in the StepDailyProgressBar styleable
        // array, so each index must match the order of that array's entries.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepDailyProgressBar, defStyleAttr, 0);
        bgColor = a.getColor(0, DEFAULT_BG_COLOR);
        progressStartColor = a.getColor(7, DEFAULT_PROGRESS_COLOR);
        progressEndColor = a.getColor(6, DEFAULT_PROGRESS_COLOR);
        barHeight = a.getDimension(3, DensityUtils.dp2px(5.0f));
        roundCorners = a.getBoolean(4, false);
        stepIcon = context.getResources().getDrawable(a.getResourceId(1, R.drawable.abs_step_icon));
        iconSpacing = a.getDimension(2, DensityUtils.dp2px(12.0f));
        int bitmapId = a.getResourceId(5, -1);
        if (bitmapId != -1)
        {
            progressBitmap = BitmapFactory.decodeResource(context.getResources(), bitmapId);
        }
        // Recycle only after every attribute has been read, because the TypedArray cannot be used
        // afterwards.
        a.recycle();
        initPaints();
    }

    private void initPaints()
    {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setColor(bgColor);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        // progressPaint gets no colour because drawProgress gives it a shader on every draw.
        progressPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(measureSize(widthMeasureSpec, true), measureSize(heightMeasureSpec, false));
    }

    private int measureSize(int measureSpec, boolean isWidth)
    {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();

        // Without an exact size, the height must fit the bar, the spacing and the icon stacked
        // vertically; for example, a 10 px bar, 24 px spacing and a 40 px icon give 74 px plus
        // vertical padding.
        if (mode != MeasureSpec.EXACTLY)
        {
            result = isWidth ? getSuggestedMinimumWidth() + padding :
                    (int) Math.max(getSuggestedMinimumHeight(), getDesiredHeight()) + padding;

            if (mode == MeasureSpec.AT_MOST)
            {
                if (isWidth)
                {
                    result = Math.max(result, size);
                }
                else
                {
                    // For height, an AT_MOST limit caps the desired height at the offered size.
                    result = Math.min(result, size);
                }
            }
        }
        else
        {
            result = size;
        }
        return result;
    }

    private float getDesiredHeight()
    {
        // This matches drawStepIcon, which places the icon's top barHeight + iconSpacing below the
        // top padding.
        return barHeight + iconSpacing + stepIcon.getIntrinsicHeight();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The track is drawn first and the fill over it; the icon comes last and lies below the
        // bar, so it overlaps neither.
        drawBackground(canvas);
        drawProgress(canvas);
        drawStepIcon(canvas);
    }

    private void drawStepIcon(Canvas canvas)
    {
        Rect rect = new Rect();
        rect.top = (int) (getPaddingTop() + barHeight + iconSpacing);
        // For example, a width of 300 with 10 px padding on each side and progress 0.5 puts the
        // icon's left edge at 10 + 280 * 0.5 = 150.
        rect.left = (int) (getPaddingLeft() + (getWidth() - getPaddingRight() - getPaddingLeft()) * currentProgress);
        rect.right = rect.left + stepIcon.getIntrinsicWidth();
        rect.bottom = rect.top + stepIcon.getIntrinsicHeight();

        stepIcon.setBounds(rect);
        stepIcon.draw(canvas);
    }

    private void drawBackground(Canvas canvas)
    {
        RectF rect = new RectF();
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        rect.right = rect.left + (getWidth() - getPaddingRight() - getPaddingLeft());
        rect.bottom = getPaddingTop() + barHeight;

        if (roundCorners)
        {
            // A corner radius of half the bar height rounds each end into a semicircle.
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, bgPaint);
        }
        else
        {
            canvas.drawRect(rect, bgPaint);
        }
    }

    private void drawProgress(Canvas canvas)
    {
        RectF rect = new RectF();
        rect.left = getPaddingLeft();
        rect.top = getPaddingTop();
        // The fill's right edge is the inner width scaled by currentProgress, so 0 gives an empty
        // rect and 1 meets the end of the track.
        rect.right = rect.left + (getWidth() - getPaddingRight() - getPaddingLeft()) * currentProgress;
        rect.bottom = getPaddingTop() + barHeight;

        // The shader is rebuilt on each draw because the gradient's end point follows rect.right;
        // spanning 0 to rect.right fits the whole start-to-end colour range into the filled length
        // at any progress. A bitmap repeats along x and extends its edge pixels along y.
        final Shader shader = (progressBitmap != null) ? new BitmapShader(progressBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP) :
                new LinearGradient(0, 0, rect.right, 0, progressStartColor, progressEndColor, Shader.TileMode.CLAMP);
        progressPaint.setShader(shader);

        if (roundCorners)
        {
            canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, progressPaint);
        }
        else
        {
            canvas.drawRect(rect, progressPaint);
        }
    }

    public void setCurrent(float current)
    {
        this.currentProgress = current;
        // invalidate schedules onDraw, which reads the new fraction.
        invalidate();
    }
}
