// Stand-in for MPAndroidChart's Legend: stores the caller's layout settings; the chart draws one colour
// mark and label per data set below the plot.
package com.github.mikephil.charting.components;

/**
 * Text sizes are kept as given in this stub; MPAndroidChart's components clamp them to 6–24 dp and
 * store them in pixels.
 */
public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private boolean mWordWrap = false;
    private boolean mDrawInside = false;
    private LegendForm mForm = LegendForm.SQUARE;
    private LegendHorizontalAlignment mHorizontal = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVertical = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;

    public void setWordWrapEnabled(boolean enabled) { mWordWrap = enabled; }
    public boolean isWordWrapEnabled() { return mWordWrap; }
    public void setDrawInside(boolean inside) { mDrawInside = inside; }
    public boolean isDrawInsideEnabled() { return mDrawInside; }
    public void setForm(LegendForm form) { mForm = form; }
    public LegendForm getForm() { return mForm; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { mHorizontal = a; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return mHorizontal; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { mVertical = a; }
    public LegendVerticalAlignment getVerticalAlignment() { return mVertical; }
    public void setOrientation(LegendOrientation o) { mOrientation = o; }
    public LegendOrientation getOrientation() { return mOrientation; }
}
