package com.daltedex.coostep.customviews;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Gives a view a drawn background: shape 1 a rectangle with corner radius, 2 an oval; a fill
 * colour and an outline (width, colour, dash width and gap; 0 dash draws a solid line).
 */
public class ViewStyler {

    public static void applyStyle(View view, int shape, int fillColor, int cornerRadius,
                                  int strokeColor, int strokeWidth, int dashWidth, int dashGap) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape == 2 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
        view.setBackground(drawable);
    }

    public static void resetStyle(View view) {
        if (view != null) {
            view.setBackground(null);
        }
    }
}
