package com.zenrodor.smartatiot.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A bar with two thumbs selecting a range of whole steps from 0 to the max value.
 * The lower thumb may not go above its limit and the upper thumb may not go below its limit
 * (see setLimitValue), and the thumbs always stay at least the gap apart.
 */
public class CrystalRangeSeekbar extends View {
    private static final int COLOR_BAR = Color.rgb(0xD0, 0xD0, 0xD0);
    private static final int COLOR_RANGE = Color.rgb(0x6A, 0xB0, 0xE6);
    private static final int COLOR_MIN_THUMB = Color.rgb(0xF0, 0x6A, 0x3A);
    private static final int COLOR_MAX_THUMB = Color.rgb(0x2E, 0x86, 0xDE);

    private OnRangeSeekbarChangeListener mChangeListener;
    private int mMaxValue = 100;
    /* The lowest value of the upper thumb and the highest value of the lower thumb. */
    private int mMaxThumbLowLimit = 0;
    private int mMinThumbHighLimit = Integer.MAX_VALUE;
    private int mGap;
    private int mMinStartValue;
    private int mMaxStartValue = 100;
    private int mSelectedMin;
    private int mSelectedMax = 100;
    /* The thumb being dragged: -1 none, 0 the lower one, 1 the upper one. */
    private int mPressedThumb = -1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mThumbRadius;
    private final float mBarHeight;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mBarHeight = 4 * density;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        mChangeListener = listener;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = Math.max(maxValue, 1);
        mSelectedMin = clampMin(mSelectedMin);
        mSelectedMax = clampMax(mSelectedMax);
        invalidate();
    }

    /**
     * @param maxThumbLowLimit  the lowest value the upper thumb may take
     * @param minThumbHighLimit the highest value the lower thumb may take
     */
    public void setLimitValue(int maxThumbLowLimit, int minThumbHighLimit) {
        mMaxThumbLowLimit = maxThumbLowLimit;
        mMinThumbHighLimit = minThumbHighLimit;
    }

    public CrystalRangeSeekbar setMinStartValue(int value) {
        mMinStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(int value) {
        mMaxStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setGap(int gap) {
        mGap = Math.max(gap, 0);
        return this;
    }

    /**
     * Moves the thumbs to the start values, kept within the limits and the gap, and reports them.
     */
    public void apply() {
        mSelectedMin = clampMin(mMinStartValue);
        mSelectedMax = clampMax(mMaxStartValue);
        if (mSelectedMax - mSelectedMin < mGap) {
            // Open the range by raising the upper thumb first, then by lowering the lower one.
            mSelectedMax = clampMax(mSelectedMin + mGap);
            mSelectedMin = clampMin(Math.min(mSelectedMin, mSelectedMax - mGap));
        }
        invalidate();
        notifyChanged();
    }

    private int clampMin(int value) {
        int high = Math.min(mMinThumbHighLimit, mMaxValue);
        return Math.max(0, Math.min(value, high));
    }

    private int clampMax(int value) {
        int low = Math.max(mMaxThumbLowLimit, 0);
        return Math.min(mMaxValue, Math.max(value, low));
    }

    private void notifyChanged() {
        if (null != mChangeListener)
            mChangeListener.valueChanged(mSelectedMin, mSelectedMax);
    }

    private float valueToX(int value) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
        return getPaddingLeft() + mThumbRadius + usable * value / mMaxValue;
    }

    private int xToValue(float x) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
        if (usable <= 0)
            return 0;
        return Math.round((x - getPaddingLeft() - mThumbRadius) * mMaxValue / usable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = (int) Math.ceil(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(mSelectedMin);
        float maxX = valueToX(mSelectedMax);

        mPaint.setColor(COLOR_BAR);
        mRect.set(valueToX(0), cy - mBarHeight / 2, valueToX(mMaxValue), cy + mBarHeight / 2);
        canvas.drawRoundRect(mRect, mBarHeight / 2, mBarHeight / 2, mPaint);

        mPaint.setColor(COLOR_RANGE);
        mRect.left = minX;
        mRect.right = maxX;
        canvas.drawRect(mRect, mPaint);

        mPaint.setColor(COLOR_MIN_THUMB);
        canvas.drawCircle(minX, cy, mThumbRadius, mPaint);
        mPaint.setColor(COLOR_MAX_THUMB);
        canvas.drawCircle(maxX, cy, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float minX = valueToX(mSelectedMin);
                float maxX = valueToX(mSelectedMax);
                // The nearer thumb is taken; when both sit on one spot, the side of the touch
                // decides.
                if (Math.abs(x - minX) < Math.abs(x - maxX) || (minX == maxX && x < minX))
                    mPressedThumb = 0;
                else
                    mPressedThumb = 1;
                setPressed(true);
                ViewParent parent = getParent();
                if (null != parent)
                    parent.requestDisallowInterceptTouchEvent(true);
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb >= 0)
                    trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                if (mPressedThumb >= 0)
                    trackTouch(event.getX());
                // Fall through.
            case MotionEvent.ACTION_CANCEL:
                mPressedThumb = -1;
                setPressed(false);
                return true;
        }
        return false;
    }

    private void trackTouch(float x) {
        int value = xToValue(x);
        if (0 == mPressedThumb) {
            value = Math.min(clampMin(value), mSelectedMax - mGap);
            if (value == mSelectedMin || value < 0)
                return;
            mSelectedMin = value;
        } else {
            value = Math.max(clampMax(value), mSelectedMin + mGap);
            if (value == mSelectedMax || value > mMaxValue)
                return;
            mSelectedMax = value;
        }
        invalidate();
        notifyChanged();
    }
}
