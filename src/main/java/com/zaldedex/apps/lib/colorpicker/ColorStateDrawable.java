/*
 * Tints every layer with one fixed color through a SRC_ATOP color filter and switches to a darker
 * shade of that color while the view is pressed or focused. isStateful returns true, so the
 * framework keeps calling onStateChange, which picks the shade.
 */
package com.zaldedex.apps.lib.colorpicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ColorStateDrawable extends LayerDrawable {
    /**
     * Scales the HSV value (brightness). For example, a color with value 1.0 becomes 0.7 when
     * pressed, and hue and saturation stay the same.
     */
    private static final float PRESSED_STATE_MULTIPLIER = .7f;

    private int mColor;

    public ColorStateDrawable(Drawable[] layers, int color) {
        super(layers);

        this.mColor = color;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // One pressed or focused entry is enough. With neither, the loop ends and the plain color
        // is applied below.
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
                super.setColorFilter(getPressedColor(mColor), PorterDuff.Mode.SRC_ATOP);
                return super.onStateChange(states);
            }
        }
        
        super.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        return super.onStateChange(states);
    }

    private static int getPressedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= PRESSED_STATE_MULTIPLIER;
        return Color.HSVToColor(hsv);
    }
    
    @Override
    public boolean isStateful() {
        return true;
    }
}
