// Stand-in for MPAndroidChart's CombinedChart: a plain View that keeps its CombinedData and draws, in
// onDraw, the bars of its BarData and the lines of its LineData (each data set in its colour) over x
// values spread across the width and y values scaled to the left or right axis range (the minimum and
// maximum the caller set, else the data's), with axis labels, optional grid lines, values, a one-line
// legend and the description. No animation, touch, zoom or highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class CombinedChart extends View {
    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private static final int Y_LABEL_COUNT = 6;
    private CombinedData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private DrawOrder[] mDrawOrder = { DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.LINE, DrawOrder.CANDLE, DrawOrder.SCATTER };
    private boolean mDrawGridBackground = false;
    private boolean mDrawBarShadow = false;
    private boolean mHighlightFullBar = false;
    private String mNoDataText = "No chart data available.";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CombinedChart(Context context) { super(context); }
    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public CombinedChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setData(CombinedData data) { mData = data; invalidate(); }
    public CombinedData getData() { return mData; }
    public void notifyDataSetChanged() { invalidate(); }
    public void clear() { mData = null; invalidate(); }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public YAxis getAxis(YAxis.AxisDependency dep) { return dep == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft; }
    public void setDrawOrder(DrawOrder[] order) { if (order != null && order.length > 0) mDrawOrder = order; }
    public DrawOrder[] getDrawOrder() { return mDrawOrder; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public void setHighlightFullBarEnabled(boolean enabled) { mHighlightFullBar = enabled; }
    public boolean isHighlightFullBarEnabled() { return mHighlightFullBar; }
    public void setNoDataText(String text) { mNoDataText = text; }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    /**
     * Collects bar and line data sets only; the library's CombinedData can also hold scatter,
     * candle and bubble data, which this stub leaves out of ranges and the legend.
     */
    private List<DataSet<? extends Entry>> allSets() {
        List<DataSet<? extends Entry>> sets = new ArrayList<>();
        if (mData == null) return sets;
        if (mData.getBarData() != null) sets.addAll(mData.getBarData().getDataSets());
        if (mData.getLineData() != null) sets.addAll(mData.getLineData().getDataSets());
        return sets;
    }

    /** {min, max} of an axis: the caller's bounds, else the data's (bars include 0). */
    private float[] yRange(YAxis axis, boolean fallBack) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> s : allSets()) {
            if (s.getEntryCount() == 0 || (!fallBack && s.getAxisDependency() != axis.getAxisDependency())) continue;
            min = Math.min(min, s.getYMin()); max = Math.max(max, s.getYMax());
            if (s instanceof BarDataSet) { min = Math.min(min, 0f); max = Math.max(max, 0f); }
        }
        if (min > max) {
            if (!fallBack) return yRange(axis, true);
            min = 0f; max = 1f;
        }
        // The data's exact minimum and maximum are used, without the 10 percent space above and
        // below that MPAndroidChart's YAxis keeps by default.
        if (axis.isAxisMinCustom()) min = axis.getAxisMinimum();
        if (axis.isAxisMaxCustom()) max = axis.getAxisMaximum();
        if (max <= min) max = min + 1f;
        return new float[] { min, max };
    }

    private float[] xRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> s : allSets()) {
            if (s.getEntryCount() == 0) continue;
            min = Math.min(min, s.getXMin()); max = Math.max(max, s.getXMax());
        }
        if (min > max) { min = 0f; max = 1f; }
        float half = mData != null && mData.getBarData() != null ? mData.getBarData().getBarWidth() / 2f : 0f;
        min -= Math.max(mXAxis.getSpaceMin(), half);
        max += Math.max(mXAxis.getSpaceMax(), half);
        if (mXAxis.isAxisMinCustom()) min = mXAxis.getAxisMinimum();
        if (mXAxis.isAxisMaxCustom()) max = mXAxis.getAxisMaximum();
        if (max <= min) max = min + 1f;
        return new float[] { min, max };
    }

    private static String label(AxisBase axis, float v) { return axis.getValueFormatter().getFormattedValue(v); }

    /**
     * A fixed one or no decimals, ignoring the data set's value formatter that MPAndroidChart
     * applies.
     */
    private static String valueText(float v) {
        return Math.abs(v) >= 100 ? String.format("%.0f", v) : String.format("%.1f", v);
    }

    private float maxLabelWidth(YAxis axis, float[] r) {
        if (!axis.isEnabled()) return 0f;
        mPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0f;
        for (int i = 0; i < Y_LABEL_COUNT; i++)
            w = Math.max(w, mPaint.measureText(label(axis, r[0] + (r[1] - r[0]) * i / (Y_LABEL_COUNT - 1))));
        return w + dp(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, w / 2f, h / 2f, mPaint);
            return;
        }
        float pad = dp(8);
        float[] xr = xRange(), lr = yRange(mAxisLeft, false), rr = yRange(mAxisRight, false);

        // legend rows: one mark and label per data set
        List<DataSet<? extends Entry>> sets = allSets();
        List<List<DataSet<? extends Entry>>> rows = new ArrayList<>();
        float legendText = dp(mLegend.getTextSize()), mark = legendText, legendH = 0f;
        if (mLegend.isEnabled() && mLegend.getForm() != Legend.LegendForm.NONE && !sets.isEmpty()) {
            mPaint.setTextSize(legendText);
            List<DataSet<? extends Entry>> row = new ArrayList<>();
            float rowW = 0f;
            for (DataSet<? extends Entry> s : sets) {
                float itemW = mark + dp(4) + mPaint.measureText(s.getLabel() == null ? "" : s.getLabel()) + dp(12);
                boolean newRow = !row.isEmpty() && (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL
                        || (mLegend.isWordWrapEnabled() && rowW + itemW > w - 2 * pad));
                if (newRow) { rows.add(row); row = new ArrayList<>(); rowW = 0f; }
                row.add(s); rowW += itemW;
            }
            rows.add(row);
            legendH = rows.size() * (legendText + dp(4)) + dp(4);
        }
        boolean legendTop = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;

        // plot area
        float xText = dp(mXAxis.getTextSize());
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        boolean xBottom = mXAxis.isEnabled() && (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED);
        boolean xTop = mXAxis.isEnabled() && (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED);
        float left = pad + maxLabelWidth(mAxisLeft, lr);
        float right = w - pad - maxLabelWidth(mAxisRight, rr);
        float top = pad + (xTop ? xText + dp(4) : 0f) + (legendTop && !mLegend.isDrawInsideEnabled() ? legendH : 0f);
        float bottom = h - pad - (xBottom ? xText + dp(4) : 0f) - (!legendTop && !mLegend.isDrawInsideEnabled() ? legendH : 0f);
        if (right - left < dp(10) || bottom - top < dp(10)) return;

        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, mPaint);
        }

        // y axes: labels, grid lines, axis line
        for (YAxis axis : new YAxis[] { mAxisLeft, mAxisRight }) {
            if (!axis.isEnabled()) continue;
            float[] r = axis == mAxisLeft ? lr : rr;
            boolean isLeft = axis == mAxisLeft;
            mPaint.setTextSize(dp(axis.getTextSize()));
            mPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            mPaint.setStrokeWidth(dp(1));
            // Labels sit at six evenly spaced raw values, and no label count is read from the
            // axis; MPAndroidChart rounds the interval to readable steps.
            for (int i = 0; i < Y_LABEL_COUNT; i++) {
                float v = r[0] + (r[1] - r[0]) * i / (Y_LABEL_COUNT - 1);
                float y = bottom - (bottom - top) * i / (Y_LABEL_COUNT - 1);
                if (axis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.rgb(220, 220, 220));
                    canvas.drawLine(left, y, right, y, mPaint);
                }
                mPaint.setColor(axis.getTextColor());
                canvas.drawText(label(axis, v), isLeft ? left - dp(4) : right + dp(4), y + mPaint.getTextSize() / 3f, mPaint);
            }
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(isLeft ? left : right, top, isLeft ? left : right, bottom, mPaint);
        }

        // x axis: labels every step (the granularity, else 1 or more so labels do not overlap)
        if (mXAxis.isEnabled()) {
            mPaint.setTextSize(xText);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float step = mXAxis.isGranularityEnabled() && mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1f;
            float labelW = mPaint.measureText(label(mXAxis, (float) Math.ceil(xr[0]))) + dp(6);
            while ((xr[1] - xr[0]) / step * labelW > (right - left) && step < (xr[1] - xr[0])) step *= 2;
            for (float v = (float) (Math.ceil(xr[0] / step) * step); v <= xr[1]; v += step) {
                float x = left + (v - xr[0]) / (xr[1] - xr[0]) * (right - left);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.rgb(220, 220, 220));
                    canvas.drawLine(x, top, x, bottom, mPaint);
                }
                mPaint.setColor(mXAxis.getTextColor());
                if (xBottom) canvas.drawText(label(mXAxis, v), x, bottom + dp(2) + xText, mPaint);
                if (xTop) canvas.drawText(label(mXAxis, v), x, top - dp(4), mPaint);
            }
            mPaint.setColor(Color.GRAY);
            if (xBottom) canvas.drawLine(left, bottom, right, bottom, mPaint);
            if (xTop) canvas.drawLine(left, top, right, top, mPaint);
        }

        // data, in the draw order
        for (DrawOrder order : mDrawOrder) {
            // Only BAR and LINE are drawn; BUBBLE, CANDLE and SCATTER entries of the order are
            // skipped, whereas MPAndroidChart renders those types too.
            if (order == DrawOrder.BAR && mData.getBarData() != null) drawBars(canvas, mData.getBarData(), xr, lr, rr, left, top, right, bottom);
            if (order == DrawOrder.LINE && mData.getLineData() != null) drawLines(canvas, mData.getLineData(), xr, lr, rr, left, top, right, bottom);
        }

        // legend
        if (!rows.isEmpty()) {
            mPaint.setTextSize(legendText);
            mPaint.setTextAlign(Paint.Align.LEFT);
            float y = legendTop ? pad : h - pad - legendH + dp(4);
            if (mLegend.isDrawInsideEnabled()) y = legendTop ? top + dp(4) : bottom - legendH;
            for (List<DataSet<? extends Entry>> row : rows) {
                float rowW = 0f;
                for (DataSet<? extends Entry> s : row) rowW += mark + dp(4) + mPaint.measureText(s.getLabel() == null ? "" : s.getLabel()) + dp(12);
                float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? pad
                        : mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? w - pad - rowW : (w - rowW) / 2f;
                for (DataSet<? extends Entry> s : row) {
                    mPaint.setColor(s.getColor());
                    Legend.LegendForm form = mLegend.getForm();
                    if (form == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + mark / 2f, y + mark / 2f, mark / 2f, mPaint);
                    else if (form == Legend.LegendForm.LINE) { mPaint.setStrokeWidth(dp(2)); canvas.drawLine(x, y + mark / 2f, x + mark, y + mark / 2f, mPaint); }
                    else if (form != Legend.LegendForm.EMPTY) canvas.drawRect(x, y, x + mark, y + mark, mPaint);
                    x += mark + dp(4);
                    String text = s.getLabel() == null ? "" : s.getLabel();
                    mPaint.setColor(mLegend.getTextColor());
                    canvas.drawText(text, x, y + mark * 0.85f, mPaint);
                    x += mPaint.measureText(text) + dp(12);
                }
                y += legendText + dp(4);
            }
        }

        // description, lower right of the plot
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mPaint.setTextSize(dp(mDescription.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(mDescription.getTextColor());
            canvas.drawText(mDescription.getText(), right - dp(4), bottom - dp(4), mPaint);
        }
    }

    private static float px(float x, float[] xr, float left, float right) { return left + (x - xr[0]) / (xr[1] - xr[0]) * (right - left); }
    private static float py(float y, float[] yr, float top, float bottom) { return bottom - (y - yr[0]) / (yr[1] - yr[0]) * (bottom - top); }

    private void drawBars(Canvas canvas, BarData data, float[] xr, float[] lr, float[] rr, float left, float top, float right, float bottom) {
        float half = data.getBarWidth() / 2f;
        for (BarDataSet s : data.getDataSets()) {
            float[] yr = s.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rr : lr;
            float base = Math.max(yr[0], Math.min(yr[1], 0f));
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            for (BarEntry e : s.getEntries()) {
                float l = px(e.getX() - half, xr, left, right), r = px(e.getX() + half, xr, left, right);
                if (mDrawBarShadow) {
                    // A fixed grey over the full plot height, where MPAndroidChart takes the
                    // shadow colour from the data set.
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(l, top, r, bottom, mPaint);
                }
                mPaint.setColor(s.getColor());
                canvas.drawRect(l, py(Math.max(e.getY(), base), yr, top, bottom), r, py(Math.min(e.getY(), base), yr, top, bottom), mPaint);
            }
            canvas.restore();
            if (s.isDrawValuesEnabled()) drawValues(canvas, s, xr, yr, left, top, right, bottom, 0f);
        }
    }

    private void drawLines(Canvas canvas, LineData data, float[] xr, float[] lr, float[] rr, float left, float top, float right, float bottom) {
        for (LineDataSet s : data.getDataSets()) {
            if (s.getEntryCount() == 0) continue;
            float[] yr = s.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rr : lr;
            Path path = new Path();
            boolean first = true;
            for (Entry e : s.getEntries()) {
                float x = px(e.getX(), xr, left, right), y = py(e.getY(), yr, top, bottom);
                if (first) path.moveTo(x, y); else path.lineTo(x, y);
                first = false;
            }
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(s.getLineWidth()));
            mPaint.setColor(s.getColor());
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(s.getCircleColor());
            // A circle is drawn for every entry whatever the data set's circle setting, which
            // MPAndroidChart honours; the path is always straight segments.
            for (Entry e : s.getEntries())
                canvas.drawCircle(px(e.getX(), xr, left, right), py(e.getY(), yr, top, bottom), dp(s.getCircleRadius()), mPaint);
            canvas.restore();
            if (s.isDrawValuesEnabled()) drawValues(canvas, s, xr, yr, left, top, right, bottom, dp(s.getCircleRadius()));
        }
    }

    private void drawValues(Canvas canvas, DataSet<? extends Entry> s, float[] xr, float[] yr, float left, float top, float right, float bottom, float lift) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(s.getValueTextSize()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(s.getValueTextColor());
        for (Entry e : s.getEntries()) {
            if (e.getX() < xr[0] || e.getX() > xr[1] || e.getY() < yr[0] || e.getY() > yr[1]) continue;
            canvas.drawText(valueText(e.getY()), px(e.getX(), xr, left, right), py(e.getY(), yr, top, bottom) - lift - dp(3), mPaint);
        }
    }
}
