// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), which no served registry
// holds: a View that draws one data set as a line through its points (in x order), a value axis on
// the left (and on the right when enabled), x labels under the points from the x axis'
// formatter, and each point's value where there is room. A tap marks the nearest point and shows
// its value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChart extends View {

    /**
     * Always five y labels, spaced evenly at unrounded values. The real LineChart defaults to six
     * labels and rounds the step between them to a round number.
     */
    private static final int Y_LABELS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private boolean drawGridBackground = true;
    private LineData data;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /** Screen x of each point at the last draw, in x order; a tap picks the nearest. */
    private float[] pointXs = new float[0];
    private int highlighted = -1;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description == null ? new Description() : description;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = -1;
    }

    /** Drops the data; the chart then shows that it has none. */
    public void clear() {
        data = null;
        highlighted = -1;
        invalidate();
    }

    private List<Entry> sortedEntries() {
        List<Entry> points = new ArrayList<>();
        if (data != null && data.getDataSet() != null)
            points.addAll(data.getDataSet().getEntries());
        // Points are sorted by x here before drawing. The real chart does not sort: it expects a
        // data set's entries to be in x order already.
        Collections.sort(points, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Float.compare(a.getX(), b.getX());
            }
        });
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> points = sortedEntries();
        float pad = 8 * density;
        float textHeight = paint.getFontSpacing();
        pointXs = new float[points.size()];

        paint.setStyle(Paint.Style.FILL);
        if (points.isEmpty()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            // This stub's empty text is "No data". The real chart shows "No chart data available."
            // unless setNoDataText changes it.
            canvas.drawText("No data", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        LineDataSet set = data.getDataSet();

        float xMin = points.get(0).getX();
        float xMax = points.get(points.size() - 1).getX();
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (Entry e : points) {
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        if (axisLeft.isStartAtZero()) {
            yMin = Math.min(yMin, 0);
            yMax = Math.max(yMax, 0);
        }
        float extra = yMax > yMin ? (yMax - yMin) * 0.1f : Math.max(1f, Math.abs(yMax) * 0.1f);
        yMax += extra;
        if (!axisLeft.isStartAtZero() || yMin < 0)
            yMin -= extra;

        float[] yValues = new float[Y_LABELS];
        String[] yLabels = new String[Y_LABELS];
        float yLabelWidth = 0;
        for (int i = 0; i < Y_LABELS; i++) {
            yValues[i] = yMin + i * (yMax - yMin) / (Y_LABELS - 1);
            yLabels[i] = axisLeft.getLabel(yValues[i]);
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(yLabels[i]));
        }

        boolean footer = legend.isEnabled() || description.getText().length() > 0;
        float left = pad + (axisLeft.isEnabled() ? yLabelWidth + pad : 0);
        float right = getWidth() - pad - (axisRight.isEnabled() ? yLabelWidth + pad : 0);
        float top = pad + textHeight;
        float bottom = getHeight() - pad - (xAxis.isEnabled() ? textHeight + pad : 0)
                - (footer ? textHeight + pad : 0);
        if (right <= left || bottom <= top)
            return;

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Value axes
        paint.setStrokeWidth(density);
        for (int i = 0; i < Y_LABELS; i++) {
            float y = bottom - i * (bottom - top) / (Y_LABELS - 1);
            float baseline = y + textHeight / 3;
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(yLabels[i], left - pad / 2, baseline, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(axisRight.getTextColor());
                canvas.drawText(axisRight.getLabel(yValues[i]), right + pad / 2, baseline, paint);
            }
            if ((axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled())
                    || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled())) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
        }
        paint.setColor(Color.GRAY);
        if (axisLeft.isEnabled())
            canvas.drawLine(left, top, left, bottom, paint);
        if (axisRight.isEnabled())
            canvas.drawLine(right, top, right, bottom, paint);

        // Point positions
        float[] pointYs = new float[points.size()];
        for (int i = 0; i < points.size(); i++) {
            Entry e = points.get(i);
            pointXs[i] = xMax == xMin ? (left + right) / 2
                    : left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
            pointYs[i] = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
        }

        // X axis: labels under the points, skipping those that would overlap the previous one
        if (xAxis.isEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, bottom, right, bottom, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            float lastEnd = -Float.MAX_VALUE;
            for (int i = 0; i < points.size(); i++) {
                String label = xAxis.getLabel(points.get(i).getX());
                float half = paint.measureText(label) / 2;
                float x = Math.max(half, Math.min(getWidth() - half, pointXs[i]));
                if (x - half < lastEnd + pad)
                    continue;
                lastEnd = x + half;
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(pointXs[i], top, pointXs[i], bottom, paint);
                }
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(label, x, bottom + pad + textHeight * 0.8f, paint);
            }
        }

        // The line and its points
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0)
                path.moveTo(pointXs[i], pointYs[i]);
            else
                path.lineTo(pointXs[i], pointYs[i]);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleSize() * density;
        for (int i = 0; i < points.size(); i++) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(pointXs[i], pointYs[i], radius, paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(pointXs[i], pointYs[i], radius / 2, paint);
        }

        // Values above the points when each has room, else only the marked one's
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(data.getValueTextColor());
        // Values are drawn only when every point has room, or for the marked point. The real chart
        // draws all values whenever the entry count stays under its maximum visible count, which
        // defaults to 100, however crowded they get.
        boolean room = (right - left) / points.size() >= paint.measureText("0000.0");
        for (int i = 0; i < points.size(); i++) {
            if (!room && i != highlighted)
                continue;
            String value = axisLeft.getLabel(points.get(i).getY());
            float half = paint.measureText(value) / 2;
            canvas.drawText(value, Math.max(left + half, Math.min(right - half, pointXs[i])),
                    pointYs[i] - radius - pad / 2, paint);
        }
        if (highlighted >= 0 && highlighted < points.size()) {
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(density);
            canvas.drawLine(pointXs[highlighted], top, pointXs[highlighted], bottom, paint);
            canvas.drawLine(left, pointYs[highlighted], right, pointYs[highlighted], paint);
        }

        // Legend on the left and description on the right of the last line
        float footerBaseline = getHeight() - pad;
        if (legend.isEnabled()) {
            float box = textHeight * 0.6f;
            paint.setColor(set.getColor());
            canvas.drawRect(pad, footerBaseline - box, pad + box, footerBaseline, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), pad * 1.5f + box,
                    footerBaseline, paint);
        }
        if (description.getText().length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(description.getText(), getWidth() - pad, footerBaseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pointXs.length == 0)
            return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < pointXs.length; i++) {
                if (Math.abs(pointXs[i] - event.getX()) < Math.abs(pointXs[nearest] - event.getX()))
                    nearest = i;
            }
            highlighted = nearest == highlighted ? -1 : nearest;
            invalidate();
            performClick();
        }
        return true;
    }
}
