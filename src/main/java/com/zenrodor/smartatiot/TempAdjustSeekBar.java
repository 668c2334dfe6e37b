/*
 * SeekBar that draws, below the track, a row of integer offset labels plus a second drawable (the
 * extra thumb) at the current progress. The drawable and its initial level come from CustomSeekBar
 * attributes. setTempUnit picks the label scale: for "c", one label every second step starting at
 * -3; otherwise one label per step starting at -6. Labels and the extra thumb are drawn only when
 * the attribute supplies a drawable.
 */
package com.zenrodor.smartatiot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatSeekBar;

public class TempAdjustSeekBar extends AppCompatSeekBar {
    private static final String TAG = TempAdjustSeekBar.class.getSimpleName();
    /**
     * Must be a ScaleDrawable; any other drawable type makes the cast in applyAttributes throw
     * ClassCastException.
     */
    private ScaleDrawable mExtraThumb;
    private Paint mTextPaint;
    /**
     * Only "c" selects the Celsius label scale; null or any other value selects the per-step
     * scale.
     */
    private String mTempUnit;

    public TempAdjustSeekBar(Context context) {
        this(context, null);
    }

    public TempAdjustSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public TempAdjustSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttributes(attrs, defStyleAttr);

        mTextPaint = new Paint();
        mTextPaint.setColor(getResources().getColor(R.color.fontBlue));
        // The size is in raw pixels and is not scaled by screen density.
        mTextPaint.setTextSize(48);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        final Context context = getContext();
        // The CustomSeekBar styleable gives the extra thumb drawable and its initial level. The
        // level defaults to 1.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, defStyleAttr, 0);
        final int extraThumbInitLevel;
        try {
            mExtraThumb = (ScaleDrawable) a.getDrawable(R.styleable.CustomSeekBar_extraThumbSrc);
            extraThumbInitLevel = a.getInteger(R.styleable.CustomSeekBar_extraThumbInitLevel, 1);

        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            a.recycle();
        }

        if (mExtraThumb != null) {
            /* set bounds so that offset can be placed at the center of the drawable */
            int htWidth = mExtraThumb.getIntrinsicWidth();
            int htHeight = mExtraThumb.getIntrinsicHeight();
            // The bounds are centered on the origin, so the translate in drawExtraThumb centers
            // the drawable horizontally on the progress position.
            mExtraThumb.setBounds(-htWidth / 2, -htHeight / 2, htWidth / 2, htHeight / 2);
            mExtraThumb.setLevel(extraThumbInitLevel);
        }
    }

    public void setTempUnit(String unit) {
        mTempUnit = unit;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // With no extra-thumb drawable, neither the labels nor the extra thumb are drawn.
        if (mExtraThumb != null) {
            Log.d(TAG, "onDraw()");
            drawExtraThumb(canvas);
        }
    }

    private void drawExtraThumb(Canvas canvas) {
        final int progress = getProgress();
        final int max = getMax();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int width = getWidth();
        final int height = getHeight();
        final int availableWidth = width - paddingLeft - paddingRight;
        // Whole pixels per progress step. For example, 600 available pixels with max 12 gives 50.
        // A max of 0 would throw ArithmeticException.
        final int thumbWidth = availableWidth / max;

        int temp = -3;
        // Labels sit 80 pixels below the view's vertical center.
        int labelY = height / 2 + 80;

        if ("c".equals(mTempUnit)) {
            // With max 12, Celsius labels -3 through 3 fall at steps 0, 2, …, 12. The other branch
            // labels -6 through 6 at every step.
            for (int i = 0; i <= max; i += 2, temp++)
                canvas.drawText(String.valueOf(temp),
                        paddingLeft + thumbWidth * i, labelY, mTextPaint);
        } else {
            temp = -6;
            for (int i = 0; i <= max; i++, temp++)
                canvas.drawText(String.valueOf(temp),
                        paddingLeft + thumbWidth * i, labelY, mTextPaint);
        }

        // 通过进度条之后拖动后的位置来设置跳动旋钮的显示位置，从而实现调节的显示
        final int extraThumbHeight = mExtraThumb.getIntrinsicHeight();
        // With left padding 20, thumbWidth 50 and progress 6, xLoc is 320, the x of the label
        // under that step.
        int xLoc = paddingLeft + thumbWidth * progress;
        int yLoc = height / 2 + 20 - extraThumbHeight / 2;
        // Saving and restoring keeps the translation from affecting any later drawing on this
        // canvas.
        int saveCount = canvas.save();
        canvas.translate(xLoc, yLoc);
        mExtraThumb.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
