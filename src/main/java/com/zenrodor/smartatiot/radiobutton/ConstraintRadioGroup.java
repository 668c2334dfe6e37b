/*
 * Gives single selection to CustomRadioButton children placed freely in a ConstraintLayout. Each
 * such child gets this group as its checked-change listener when it is added. The group keeps the
 * last checked button and unchecks the previous one when another becomes checked.
 */
package com.zenrodor.smartatiot.radiobutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ConstraintRadioGroup extends ConstraintLayout implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ConstraintRadioGroup";
    private CompoundButton mCheckedButton = null;

    public ConstraintRadioGroup(Context context) {
        super(context);
    }

    public ConstraintRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        super.addView(view, index, params);

        // Only CustomRadioButton children, including subclasses, join the group, and only when
        // added directly to this layout. Other views are laid out but ignored.
        if (view instanceof CustomRadioButton) {
            CustomRadioButton radioButton = (CustomRadioButton) view;
            radioButton.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            // Uncheck the previously checked button so only one stays checked.
            if (mCheckedButton != null) {
                // This call fires onCheckedChanged again with isChecked false, which the outer if
                // ignores.
                mCheckedButton.setChecked(false);
            }
            buttonView.setChecked(true);
            mCheckedButton = buttonView;
        }
    }

    /**
     * Precondition: some button must have been checked first. Otherwise mCheckedButton is null and
     * this throws NullPointerException.
     */
    public Object getCheckedButtonTag(){
        return mCheckedButton.getTag();
    }
}
