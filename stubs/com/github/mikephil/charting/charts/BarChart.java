/*
 * Small working replacement of MPAndroidChart's BarChart: a view that draws the BarData it is given
 * on a Canvas, with the bars (grouped as BarData.groupBars placed them), their value labels, the x
 * axis and left/right y axes with their labels, and the legend. It doesn't zoom, scroll or animate.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Bar chart view. Set the data with {@link #setData(BarData)}, then {@link #invalidate()}.
 */
public class BarChart extends View {

    /**
     * Most y-axis labels drawn.
     */
    private static final int Y_LABEL_COUNT = 6;

    /**
     * The description is kept only so callers can configure it: onDraw never draws it, whereas
     * MPAndroidChart draws an enabled description's text in the chart's corner.
     */
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private BarData data;
    private boolean drawBarShadow;
    private boolean drawGridBackground;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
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

    public void setData(BarData data) {
        this.data = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public BarData getBarData() {
        return data;
    }

    /**
     * Call after the data's values changed; the next draw takes the new range.
     */
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
    }

    /**
     * Groups the bars of all data sets side by side; see {@link BarData#groupBars}.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (data == null) {
            throw new IllegalStateException("You need to set data for the chart before grouping bars.");
        }
        data.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    /**
     * This chart does not zoom, so there is no pinch zoom to turn off.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * With true, a grey bar of full height is drawn behind each bar.
     */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
        invalidate();
    }

    /**
     * With true, the area behind the bars is filled light grey.
     */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * This view takes no touches and draws no highlighted bar, whereas MPAndroidChart's charts
     * highlight the tapped bar by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTypeface(null);
        if (data == null || !hasEntries()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        // Value range, with the room asked for above the highest value.
        final float barWidth = data.getBarWidth();
        final float xMin = data.getXMin() - barWidth / 2f;
        final float xMax = data.getXMax() + barWidth / 2f;
        // One axis gives the range for both sides: the left one unless only the right is enabled.
        // MPAndroidChart computes each enabled axis's range from the data sets bound to it.
        final YAxis valueAxis = axisLeft.isEnabled() || !axisRight.isEnabled() ? axisLeft : axisRight;
        final float yMin = valueAxis.getAxisMinimum() != null
                ? valueAxis.getAxisMinimum() : Math.min(0f, data.getYMin());
        float yMax = Math.max(data.getYMax(), yMin);
        final float range = yMax - yMin == 0 ? 1f : yMax - yMin;
        yMax = yMin + range + range * valueAxis.getSpaceTop() / 100f;
        final float yStep = step(yMax - yMin, Y_LABEL_COUNT, valueAxis.getGranularity());

        // Content area: room for the axis labels and, outside the chart, the legend.
        final float xTextSize = dp(xAxis.getTextSize());
        final float yTextSize = dp(valueAxis.getTextSize());
        paint.setTextSize(yTextSize);
        paint.setTypeface(valueAxis.getTypeface());
        final float yLabelWidth = paint.measureText(valueAxis.getFormattedLabel(yMax));
        final RectF content = new RectF(getPaddingLeft() + dp(5), getPaddingTop() + dp(10),
                getWidth() - getPaddingRight() - dp(5), getHeight() - getPaddingBottom() - dp(5));
        if (axisLeft.isEnabled()) {
            content.left += yLabelWidth + dp(axisLeft.getXOffset()) * 2;
        }
        if (axisRight.isEnabled()) {
            content.right -= yLabelWidth + dp(axisRight.getXOffset()) * 2;
        }
        if (xAxis.isEnabled()) {
            content.bottom -= xTextSize + dp(xAxis.getYOffset());
        }
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            final float legendHeight = legendSize()[1] + dp(legend.getYOffset());
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                content.top += legendHeight;
            } else {
                content.bottom -= legendHeight;
            }
        }
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        // y axes: grid lines and labels at each step.
        paint.setTextSize(yTextSize);
        paint.setTypeface(valueAxis.getTypeface());
        for (float v = (float) Math.ceil(yMin / yStep) * yStep; v <= yMax + yStep / 1000f; v += yStep) {
            final float y = toY(v, yMin, yMax, content);
            if (valueAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                paint.setStrokeWidth(dp(1) / 2f);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(Color.DKGRAY);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getFormattedLabel(v),
                        content.left - dp(axisLeft.getXOffset()), y + yTextSize / 3f, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(axisRight.getFormattedLabel(v),
                        content.right + dp(axisRight.getXOffset()), y + yTextSize / 3f, paint);
            }
        }
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(1));
        if (axisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        if (axisRight.isEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom, paint);
        }

        // x axis: line and labels; centred labels sit half a step right of their step.
        if (xAxis.isEnabled()) {
            // The x axis is always drawn along the bottom here, whereas MPAndroidChart's XAxis
            // sits at the top unless its position is changed.
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            paint.setTextSize(xTextSize);
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.DKGRAY);
            float xStep = xAxis.isGranularityEnabled() ? xAxis.getGranularity() : step(xMax - xMin, 8, 0);
            final float widest = paint.measureText("00/00/00");
            while ((xMax - xMin) / xStep * widest > content.width() * 1.5f) {
                xStep *= 2;
            }
            float first = (float) Math.ceil(xMin / xStep) * xStep;
            final float offset = xAxis.isCenterAxisLabelsEnabled() ? xStep / 2f : 0f;
            if (offset != 0f) {
                first -= xStep;
            }
            for (float v = first; v <= xMax; v += xStep) {
                final float value = v + offset;
                if (value < xMin || value > xMax) {
                    continue;
                }
                canvas.drawText(xAxis.getFormattedLabel(value), toX(value, xMin, xMax, content),
                        content.bottom + dp(xAxis.getYOffset()) + xTextSize * 0.8f, paint);
            }
        }

        // Bars, then their value labels.
        final float zeroY = toY(Math.max(yMin, 0f), yMin, yMax, content);
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                final float left = toX(e.getX() - barWidth / 2f, xMin, xMax, content);
                final float right = toX(e.getX() + barWidth / 2f, xMin, xMax, content);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    rect.set(left, content.top, right, content.bottom);
                    canvas.drawRect(rect, paint);
                }
                paint.setColor(set.getColor());
                final float top = toY(e.getY(), yMin, yMax, content);
                rect.set(left, Math.min(top, zeroY), right, Math.max(top, zeroY));
                canvas.drawRect(rect, paint);
            }
        }
        final ValueFormatter valueFormatter = data.getValueFormatter();
        paint.setTextSize(dp(9));
        paint.setTypeface(data.getValueTypeface());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getValues()) {
                final String label = valueFormatter != null
                        ? valueFormatter.getFormattedValue(e.getY())
                        : String.valueOf(e.getY());
                if (label == null || label.isEmpty()) {
                    continue;
                }
                canvas.drawText(label, toX(e.getX(), xMin, xMax, content),
                        toY(e.getY(), yMin, yMax, content) - dp(3), paint);
            }
        }

        if (legend.isEnabled()) {
            drawLegend(canvas, content);
        }
    }

    private boolean hasEntries() {
        for (BarDataSet set : data.getDataSets()) {
            if (!set.getValues().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static float toX(float x, float xMin, float xMax, RectF content) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private static float toY(float y, float yMin, float yMax, RectF content) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    /**
     * A round step (1, 2 or 5 times a power of ten) giving at most about count labels over the
     * range, and not below the granularity.
     */
    private static float step(float range, int count, float granularity) {
        final double raw = range / count;
        final double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        final double residual = raw / magnitude;
        final double nice;
        if (residual > 5) {
            nice = 10 * magnitude;
        } else if (residual > 2) {
            nice = 5 * magnitude;
        } else if (residual > 1) {
            nice = 2 * magnitude;
        } else {
            nice = magnitude;
        }
        return (float) Math.max(nice, granularity);
    }

    /**
     * Width and height of the legend: one colour square and label per data set, in a column or
     * a row.
     */
    private float[] legendSize() {
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTypeface(legend.getTypeface());
        final float textSize = dp(legend.getTextSize());
        final float form = textSize;
        float width = 0;
        float height = 0;
        for (BarDataSet set : data.getDataSets()) {
            final float entryWidth = form + dp(4) + paint.measureText(String.valueOf(set.getLabel()));
            if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                width = Math.max(width, entryWidth);
                height += textSize + dp(legend.getYEntrySpace());
            } else {
                width += entryWidth + dp(8);
                height = textSize;
            }
        }
        return new float[]{width, height};
    }

    private void drawLegend(Canvas canvas, RectF content) {
        final float[] size = legendSize();
        final RectF area = legend.isDrawInsideEnabled() ? content
                : new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        final float xOffset = dp(legend.getXOffset());
        final float yOffset = dp(legend.getYOffset());
        float x;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT:
                x = area.right - xOffset - size[0];
                break;
            case CENTER:
                x = area.centerX() - size[0] / 2f;
                break;
            default:
                x = area.left + xOffset;
                break;
        }
        float y;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                y = area.top + yOffset;
                break;
            case CENTER:
                y = area.centerY() - size[1] / 2f;
                break;
            default:
                y = area.bottom - yOffset - size[1];
                break;
        }
        final float textSize = dp(legend.getTextSize());
        paint.setTextSize(textSize);
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            final String label = String.valueOf(set.getLabel());
            paint.setColor(set.getColor());
            rect.set(x, y + textSize * 0.15f, x + textSize * 0.7f, y + textSize * 0.85f);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label, x + textSize + dp(4) - textSize * 0.3f, y + textSize * 0.8f, paint);
            if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                y += textSize + dp(legend.getYEntrySpace());
            } else {
                x += textSize + dp(4) + paint.measureText(label) + dp(8);
            }
        }
    }
}
