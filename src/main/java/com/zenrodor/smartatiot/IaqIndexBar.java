/*
 * Horizontal progress bar drawn as a fixed bar image with a pointer image that slides along it to
 * mark the current progress. onSizeChanged sizes both drawables from the view's width and height.
 * onDraw paints the bar, then the pointer, moved along the bar in proportion to progress over max.
 */
package com.zenrodor.smartatiot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

/**
 * Custom IAQ index progress bar.
 */
public class IaqIndexBar extends ProgressBar {
    public final static int LEVELS = 4;

    private Drawable mIndexBar;
    private Drawable mIndexPointer;

    public IaqIndexBar(@NonNull Context context) {
        this(context, null);
    }

    public IaqIndexBar(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public IaqIndexBar(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mIndexBar = context.getDrawable(R.drawable.iaq_index_bar);
        mIndexPointer = context.getDrawable(R.drawable.iaq_index_pointer);
        applyAttributes(attrs, defStyleAttr);
    }

    private void applyAttributes(AttributeSet attrs, int defStyleAttr) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fifth of the height is the bar's thickness; for example, h=100 gives a 20-pixel bar.
        int boundsPadding = h / 5;
        int indexBoundsOffsetX = 0;
        if (null != mIndexPointer) {
            int pointerHeight = (h - boundsPadding) / 2;
            // The pointer is half of the remaining height tall, with its width about 100/155 of
            // that height: h=100 gives height (100-20)/2=40 and width 4000/155=25.
            indexBoundsOffsetX = pointerHeight * 100 / 155;
            // The bounds straddle x=0 and end at y=0, so a later canvas translate places the
            // pointer's bottom-centre at the translate point; width 25 gives -12..12.
            Rect pointerBounds = new Rect(
                    -indexBoundsOffsetX / 2, -pointerHeight, indexBoundsOffsetX / 2, 0
            );
            mIndexPointer.setBounds(pointerBounds);
        }
        // The bar is inset by half the pointer width on each side, so the pointer stays inside the
        // view at 0 and at max; with w=300 and the numbers above, it spans x 12..288 and y 40..60.
        Rect barBounds = new Rect(
                indexBoundsOffsetX / 2, (h - boundsPadding) / 2, w - indexBoundsOffsetX / 2, (h - boundsPadding) / 2 + boundsPadding
        );
        mIndexBar.setBounds(barBounds);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mIndexBar)
            mIndexBar.draw(canvas);
        if (null != mIndexPointer)
            drawIndexPointer(canvas);
    }

    private void drawIndexPointer(Canvas canvas) {
        int progress = getProgress();
        int max = getMax();
        // Pixels per unit of progress; a 276-pixel bar with max 100 gives 2.76.
        float unit = (float)mIndexBar.getBounds().width() / max;
        // Half the pointer width equals the bar's left inset (24/2=12 in the example), so progress
        // 0 puts the pointer at the bar's left edge.
        int indexBoundsOffsetX = mIndexPointer.getBounds().width() / 2;
        int indexBoundsOffsetY = mIndexBar.getBounds().top;

        // Saving and restoring keeps the translation from shifting anything drawn afterwards.
        int restoreCount = canvas.save();
        // With the numbers above, progress 50 moves the origin to x=12+138=150 and y=40, so the
        // pointer sits just above the bar with its tip on the bar's top.
        canvas.translate(indexBoundsOffsetX + unit * progress, indexBoundsOffsetY);
        mIndexPointer.draw(canvas);
        canvas.restoreToCount(restoreCount);
    }
}
