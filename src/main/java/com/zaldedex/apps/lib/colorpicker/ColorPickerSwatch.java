package com.zaldedex.apps.lib.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One round colour swatch of the picker. It darkens while pressed (ColorStateDrawable), shows a
 * ring when it is the current colour, and reports its colour when clicked.
 */
public class ColorPickerSwatch extends FrameLayout implements View.OnClickListener {

    /**
     * Told the colour of the swatch the user picked.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private int color;
    private OnColorSelectedListener listener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;

        ImageView swatch = new ImageView(context);
        swatch.setImageDrawable(new ColorStateDrawable(new Drawable[] {new ShapeDrawable(new OvalShape())}, color));
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (checked) {
            // A ring inside the swatch, dark on light colours and white on dark ones.
            int luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke(Math.round(3 * getResources().getDisplayMetrics().density),
                    luminance > 160 ? Color.BLACK : Color.WHITE);
            ImageView checkmark = new ImageView(context);
            checkmark.setImageDrawable(ring);
            int inset = Math.round(6 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.setMargins(inset, inset, inset, inset);
            addView(checkmark, params);
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
