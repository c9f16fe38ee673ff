/*
 * Builds a dialog fragment whose settings are a title, a colour list, the current colour, a column
 * count and a swatch size. newInstance stores them in the arguments bundle, and onCreateDialog
 * reads them back to lay out one swatch per colour in a padded, centred grid. Each swatch reports
 * a click back to the dialog. The dialog passes the colour to the listener set through
 * setOnColorSelectedListener and then closes. The listener is held only in a field, not in the
 * arguments with the other settings.
 */
package com.zaldedex.apps.lib.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

/**
 * Dialog showing a grid of colour swatches. A pick is passed to the OnColorSelectedListener and
 * closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;

    private static final String KEY_TITLE = "title";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    private ColorPickerSwatch.OnColorSelectedListener listener;

    /**
     * @param selectedColor the colour whose swatch is shown as current
     * @param columns swatches per row
     * @param size SIZE_LARGE or SIZE_SMALL swatches
     */
    public static ColorPickerDialog newInstance(String title, int[] colors, int selectedColor, int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        // The settings go into the arguments bundle, so a fragment the system recreates reads the
        // same values in onCreateDialog.
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray(KEY_COLORS);
        int selectedColor = args.getInt(KEY_SELECTED_COLOR);
        float density = getResources().getDisplayMetrics().density;
        // Large swatches are 64 dp and small ones 48 dp, and any size value other than SIZE_LARGE
        // gets the small size. At density 2.0 a large swatch is 128 px with 8 px margins on each
        // side.
        int swatchSize = Math.round((args.getInt(KEY_SIZE) == SIZE_LARGE ? 64 : 48) * density);
        int margin = Math.round(4 * density);

        GridLayout palette = new GridLayout(getActivity());
        // A column count of zero or less becomes one column, so the grid always has at least one.
        palette.setColumnCount(Math.max(1, args.getInt(KEY_COLUMNS)));
        int padding = Math.round(16 * density);
        palette.setPadding(padding, padding, padding, padding);
        for (int color : colors) {
            // A swatch is checked when its colour equals the selected colour exactly, so repeated
            // equal colours would all show the ring.
            ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), color, color == selectedColor, this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = swatchSize;
            params.height = swatchSize;
            params.setMargins(margin, margin, margin, margin);
            palette.addView(swatch, params);
        }

        // The grid is centred across the dialog's width.
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(palette, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(KEY_TITLE))
                .setView(frame)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
        // The dialog closes after the listener runs, and also when no listener has been set.
        dismiss();
    }
}
