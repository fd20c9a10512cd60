/*
 * Draws a vertical ladder of levels as dots joined by gradient bars, windowed around the current
 * level, with a level label to the right of each dot and a derived value label to the left.
 * Callers set the range, current level and label formats through setLevels, which stores them and
 * requests a redraw. onDraw then lays everything out, recording the trophy anchor point and
 * whether spare slots remain. isOverflow and getTrophyPosition return those recorded values, so
 * they only mean something after a draw has completed. A registered draw-finish listener is told
 * once, right after that draw.
 */
package daltedex.sevenmins.sport.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.daltedex.business.bbase;

import daltedex.sevenmins.sport.R;

/**
 * The drawn position depends on padding-independent offsets: dots sit at a fixed left margin, and
 * the bottom row sits half the maximum text size above the content bottom.
 */
public class LevelView extends View {
    private static final String TAG = "LevelView";

    private static final float FOCUS_SCALE = 6f;       // 焦点Dot的放大倍数
    private static final float FOCUS_INNER_SCALE = 4f; // 焦点Dot的内层的放大倍数
    private static final float DOT_SCALE = 2f;         // 焦点Dot以外点的放大倍数
    private static final float LABEL_GAP = 30f;        // level标签和value标签与圆点的距离dp

    private static final int DEFAULT_STEP = 2;
    private static final int DEFAULT_MIN_TEXT_SIZE = 14;  // 默认的最小字体大小 sp
    private static final int DEFAULT_MAX_TEXT_SIZE = 30;  // 默认的最大字体大小 sp
    private static final int DEFAULT_SPACING = 50;        // 默认的Dot之间的距离

    /**
     * Passed through dpToPx, so this is in dp, not pixels.
     */
    private static final int LEFT_MARGIN = 82; // view距离左边界的距离，控制view x方向的位置

    private Paint paint;
    private TextPaint textPaint;

    private int valueStart;
    private int valueStep;
    private int minLevel;
    private int maxLevel;
    private int currentLevel;
    /**
     * Trophy anchor and overflow flag are written by each drawLevels pass and read back by the
     * public getters.
     */
    private int trophyX;
    private int trophyY;

    private boolean hasOverflow;

    private String rightTextFormat = "%d";
    private String leftTextFormat = "%d";

    private int startColor = Color.WHITE;
    private int endColor = Color.WHITE;
    private int currentColor = Color.BLUE;
    private int dotWidth = 0;
    private int dotSpacing = 0;
    private int minTextSize = 0;
    private int maxTextSize = 0;

    OnDrawFinishListener onDrawFinishListener = null;

    public LevelView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Attribute defaults apply when the XML omits a value; currentColor falls back to the resolved
     * endColor, not to the BLUE field default.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.LevelView, defStyle, 0);
        minLevel = a.getInt(R.styleable.LevelView_minLevel, 0);
        maxLevel = a.getInt(R.styleable.LevelView_maxLevel, 100);
        startColor = a.getColor(R.styleable.LevelView_startColor, startColor);
        endColor = a.getColor(R.styleable.LevelView_endColor, endColor);
        currentColor = a.getColor(R.styleable.LevelView_currentColor, endColor);
        dotWidth = a.getDimensionPixelSize(R.styleable.LevelView_dotWidth, dpToPx(DOT_SCALE));
        minTextSize = a.getDimensionPixelSize(R.styleable.LevelView_minTextSize, spToPx(DEFAULT_MIN_TEXT_SIZE));
        maxTextSize = a.getDimensionPixelSize(R.styleable.LevelView_maxTextSize, spToPx(DEFAULT_MAX_TEXT_SIZE));
        dotSpacing = a.getDimensionPixelSize(R.styleable.LevelView_dotSpacing, dpToPx(DEFAULT_SPACING));
        // The TypedArray must be recycled after all reads; reading from it afterwards is not
        // allowed.
        a.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        drawLevels(canvas, contentWidth, contentHeight);
    }

    private void drawLevels(Canvas canvas, int contentWidth, int contentHeight) {
        paint.setAlpha(255);
        // Number of dot slots that fit vertically, e.g. contentHeight 500 and dotSpacing 150 gives
        // 500/150+1 = 4 slots, so offset is 2 slots above the current level.
        int totalCount = contentHeight / dotSpacing + 1;
        int offset = totalCount / 2;
        int shown, pivot;

        // 根据currentLevel及offset的位置设定draw的起点
        if (currentLevel <= minLevel + offset) {
            pivot = minLevel;
        } else {
            pivot = currentLevel - offset;
        }

        // 根据offset的位置设定draw的终点
        if ((maxLevel - minLevel) < offset) {
            shown = maxLevel - minLevel + 1;
        } else {
            shown = Math.min(totalCount, maxLevel - pivot + 1);
        }

        // True when fewer levels are drawn than slots would fit, i.e. the range runs out before
        // the view is filled.
        hasOverflow = (shown < totalCount); //是否存在没有展示在Canvas中的部分

        Rect levels = new Rect(); // 获取全部levels的矩形框，以供画出levels
        levels.left = dpToPx(LEFT_MARGIN);
        levels.right = dpToPx(LEFT_MARGIN) + dotWidth;
        levels.bottom = contentHeight - maxTextSize / 2; // 底部留出半个文字高度的空隙，以供绘制最下面的文字
        // Rows grow upward from levels.bottom by dotSpacing per level above pivot; the top is
        // clamped at 0.
        levels.top = Math.max(0, levels.bottom - dotSpacing * (currentLevel - pivot));
        // 获取currentLevel区域的矩形框
        Rect currentLevel = new Rect(levels);
        // This local Rect shadows the field of the same name, hence the explicit LevelView.this
        // qualifier for the level number.
        currentLevel.top = Math.max(0, currentLevel.bottom - dotSpacing * (LevelView.this.currentLevel - pivot));
        //currentValue level的颜色分割
        LinearGradient currentLevelShader = new LinearGradient(currentLevel.left,
                currentLevel.top, currentLevel.right, currentLevel.bottom,
                startColor, endColor, Shader.TileMode.MIRROR);
        paint.setShader(currentLevelShader);
        canvas.drawRect(currentLevel, paint);

        // 获取worstLevel区域的矩形框
        Rect worstLevel = new Rect(levels);
        // The upper bar stacks on the current segment and runs up to the top dot, with the
        // gradient reversed.
        worstLevel.bottom = currentLevel.top;
        // The upper bar spans from the current dot up to the topmost shown dot, row shown - 1.
        worstLevel.top = Math.max(0, levels.bottom - dotSpacing * (shown - 1));
        //相对于currentLevel的颜色分割
        LinearGradient worstLevelShader = new LinearGradient(worstLevel.left,
                worstLevel.top, worstLevel.right, worstLevel.bottom,
                endColor, startColor, Shader.TileMode.MIRROR);
        paint.setShader(worstLevelShader);

        canvas.drawRect(worstLevel, paint);

        // 获取奖杯的放置位置
        trophyX = (levels.left + levels.right) / 2;
        // The trophy is centred on the bar, 16dp above its top end, and is read later through
        // getTrophyPosition.
        trophyY = worstLevel.top - dpToPx(16);

        // worstLevel.top更新成最低的dot的位置
        worstLevel.top = worstLevel.bottom - dotSpacing;
        // Repaints the one-spacing segment directly above the current dot in solid currentColor;
        // when current equals max there is no segment above, so nothing is painted.
        if (LevelView.this.maxLevel > LevelView.this.currentLevel) {
            // 最低一格的颜色设置为纯色的当前颜色分割
            paint.setColor(currentColor);
            paint.setShader(null);
            // 最低的一格在此覆盖之前绘制的颜色分割
            canvas.drawRect(worstLevel, paint);
        }

        paint.setColor(startColor);
        paint.setShader(null);

        textPaint.setColor(startColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);

        RectF dot = new RectF();
        float reducedPercent;
        int indicator;
        String labelText, valueText;
        Paint.FontMetrics textMetrics;
        float textBaseOffset, valueTextWidth;

        for (int i = 0; i < shown; i++) {
            // 计算到焦点的缩减比例（最大为1，最小为0）
            reducedPercent = Math.min(1, (float) Math.abs(LevelView.this.currentLevel - i - pivot) / offset);
            float scale;

            // The focused level gets a 40% alpha halo (102/255) six dotWidths wide, then an opaque
            // inner dot four dotWidths wide, both centred on the bar.
            if (i + pivot == LevelView.this.currentLevel) {
                paint.setColor(currentColor);
                paint.setColor(currentColor);
                paint.setAlpha(102);
                dot.left = currentLevel.left - (int) (dotWidth * (FOCUS_SCALE - 1) / 2);
                dot.right = dot.left + (int) (dotWidth * FOCUS_SCALE);
                dot.bottom = currentLevel.bottom + (int) (dotWidth * FOCUS_SCALE / 2) - dotSpacing * i;
                dot.top = dot.bottom - (int) (dotWidth * FOCUS_SCALE);
                canvas.drawOval(dot, paint);
                scale = FOCUS_INNER_SCALE;
                textPaint.setColor(currentColor);
                paint.setAlpha(255);
                paint.setColor(currentColor);
                dot.left = currentLevel.left - (int) (dotWidth * (FOCUS_INNER_SCALE - 1) / 2);
                dot.right = dot.left + (int) (dotWidth * FOCUS_INNER_SCALE);
            } else {
                paint.setColor(startColor);
                scale = DOT_SCALE;
                textPaint.setColor(blendColor(reducedPercent, startColor, endColor));
                // Non-focused dots are two dotWidths wide and their centre lands at left + 1.5
                // dotWidth, one dotWidth right of the bar centre.
                dot.left = currentLevel.left - (int) (dotWidth * (DOT_SCALE - 1) / 2) + dotWidth;
                dot.right = dot.left + (int) (dotWidth * DOT_SCALE);
                // Alpha fades with distance but never below 25%, so far dots draw at about 63 out
                // of 255.
                paint.setAlpha((int) (255f * Math.max(0.25f, (1 - reducedPercent))));
            }

            // Vertical placement is shared by both branches and uses the branch's scale, so the
            // oval is centred on row i.
            dot.bottom = currentLevel.bottom + (int) (dotWidth * scale / 2) - dotSpacing * i;
            dot.top = dot.bottom - (int) (dotWidth * scale);

            // 画点
            canvas.drawOval(dot, paint);
            indicator = (i + pivot);
            // draw the level text
            labelText = String.format(leftTextFormat, indicator);
            // Label size interpolates from max at the focus to min at full distance; with defaults
            // 14sp and 30sp, reducedPercent 0.5 gives 22sp.
            float touchedTextSize = minTextSize + (maxTextSize - minTextSize) * (1 - reducedPercent);
            textPaint.setTextSize(touchedTextSize);
            textMetrics = textPaint.getFontMetrics();
            // Half the text size minus the descent approximately centres the glyphs vertically on
            // the dot centre.
            textBaseOffset = touchedTextSize / 2 - textMetrics.descent;
            canvas.drawText(labelText, dot.centerX() + dpToPx(LABEL_GAP),
                    (dot.centerY() + textBaseOffset), textPaint);
            // draw the value text
            valueText = String.format(rightTextFormat, valueStart + (indicator - minLevel) * valueStep);
            textPaint.setTextSize(minTextSize);
            textPaint.setColor(blendColor(reducedPercent, startColor, endColor));
            valueTextWidth = textPaint.measureText(valueText);
            canvas.drawText(valueText, dot.centerX() - dpToPx(LABEL_GAP) - valueTextWidth,
                    (dot.centerY() + textBaseOffset), textPaint);
        }
        // Clearing after the callback means a listener fires only for the first completed draw
        // after it was set.
        if (onDrawFinishListener != null) {
            onDrawFinishListener.onDrawFinished(LevelView.this);
            onDrawFinishListener = null;
        }
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Both formats are applied with String.format to a single int argument. Invalid ranges are
     * logged and leave the previous state unchanged.
     */
    public void setLevels(int minLevel, int maxLevel, int currentLevel, int start, int step, String valueFormat, String levelFormat) {
        if (minLevel > maxLevel) {
            bbase.log(TAG, String.format("The given values are invalid: minLv=%d, maxLv=%d", minLevel, maxLevel));
            return;
        }
        // Clamps the current level into range, e.g. min 1, max 10, current 12 gives 10.
        // postInvalidate lets this be called off the UI thread.
        LevelView.this.currentLevel = currentLevel < minLevel ? minLevel : currentLevel > maxLevel ? maxLevel : currentLevel;
        LevelView.this.minLevel = minLevel;
        LevelView.this.maxLevel = maxLevel;
        valueStart = start;
        valueStep = step;
        rightTextFormat = valueFormat;
        leftTextFormat = levelFormat;

        postInvalidate();
    }

    /**
     * Reflects the most recent draw; it is false before the first draw.
     */
    public boolean isOverflow() {
        return hasOverflow;
    }

    /**
     * Returns a fresh array of the last computed anchor, which is 0,0 before any draw.
     */
    public int[] getTrophyPosition() {
        return new int[]{trophyX, trophyY};
    }

    public void setOnDrawFinishListener(@Nullable OnDrawFinishListener listener) {
        onDrawFinishListener = listener;
    }

    /**
     * Linear per-channel interpolation of ARGB: ratio 0 yields sColor and 1 yields eColor.
     * Unsigned shifts keep alpha positive; white to black at 0.5 gives each colour channel
     * (0-255)*0.5+255 = 127.5, truncated to 127.
     */
    private int blendColor(float ratio, int sColor, int eColor) {
        int resultA, resultR, resultG, resultB;
        int colorA, colorR, colorG, colorB;
        int sColorA = (sColor & 0xff000000) >>> 24;
        int sColorR = (sColor & 0x00ff0000) >>> 16;
        int sColorG = (sColor & 0x0000ff00) >>> 8;
        int sColorB = (sColor & 0x000000ff) >>> 0;
        int eColorA = (eColor & 0xff000000) >>> 24;
        int eColorR = (eColor & 0x00ff0000) >>> 16;
        int eColorG = (eColor & 0x0000ff00) >>> 8;
        int eColorB = (eColor & 0x000000ff) >>> 0;
        colorA = (int) ((eColorA - sColorA) * ratio + sColorA);
        colorR = (int) ((eColorR - sColorR) * ratio + sColorR);
        colorG = (int) ((eColorG - sColorG) * ratio + sColorG);
        colorB = (int) ((eColorB - sColorB) * ratio + sColorB);
        resultA = colorA << 24;
        resultR = colorR << 16;
        resultG = colorG << 8;
        resultB = colorB << 0;
        return resultA | resultR | resultG | resultB;
    }

    public interface OnDrawFinishListener {
        void onDrawFinished(View v);
    }
}
