/*
 * Radio button that reads up to four compound drawables and one square size from its own XML
 * attributes. It then forces every drawable to be exactly that size on every side. The
 * intrinsic-bounds setter is overridden, so later calls are squared too, not just the one made in
 * the constructor.
 */
package com.zenrodor.smartatiot.radiobutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zenrodor.smartatiot.R;

public class CustomRadioButton extends AppCompatRadioButton {
    /**
     * Side length in pixels applied to every compound drawable. It stays 0 when drawableSquareSize
     * is absent, which bounds each drawable to 0 by 0.
     */
    private int mDrawableSize;

    public CustomRadioButton(Context context){
        this(context, null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // The cases below are indexes into R.styleable.CustomRadioButton.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioButton);

        int count = ta.getIndexCount();
        Drawable left = null;
        Drawable right = null;
        Drawable top = null;
        Drawable bottom = null;
        // getIndexCount and getIndex visit only the attributes actually set in XML. Any side not
        // given stays null.
        for (int i = 0; i < count; i++){
            int attr = ta.getIndex(i);
            switch (attr){
                case R.styleable.CustomRadioButton_drawableTop:
                    top = ta.getDrawable(attr);
                    break;
                case R.styleable.CustomRadioButton_drawableBottom:
                    bottom = ta.getDrawable(attr);
                    break;
                case R.styleable.CustomRadioButton_drawableLeft:
                    left = ta.getDrawable(attr);
                    break;
                case R.styleable.CustomRadioButton_drawableRight:
                    right = ta.getDrawable(attr);
                    break;
                case R.styleable.CustomRadioButton_drawableSquareSize:
                    // The size may appear anywhere in the XML order. Drawables are sized only
                    // after the loop ends, so mDrawableSize is final by then.
                    mDrawableSize = ta.getDimensionPixelSize(attr, 50);
                    break;
            }
        }
        ta.recycle();

        // Runs after the loop and goes through the override below. Each non-null drawable
        // therefore gets the square bounds.
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Despite the inherited name, intrinsic sizes are ignored. With mDrawableSize 48, each
     * non-null drawable gets bounds 0,0,48,48.
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (left != null){
            left.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (right != null){
            right.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (top != null){
            top.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        if (bottom != null){
            bottom.setBounds(0, 0, mDrawableSize, mDrawableSize);
        }
        // setCompoundDrawables keeps the bounds just set, unlike the intrinsic variant it
        // overrides.
        setCompoundDrawables(left, top, right, bottom);
    }
}
