/*
 * Builds one page of a thermostat's function keys and enables or disables them from the device
 * state. A model with a system mode gets two pages, the first at position 0 and the second at any
 * other position; other models get a single page. The position is kept in the arguments so a
 * restored fragment rebuilds the same page, taking the thermostat from ThermostatControlActivity.
 * setState is public so the keys can be refreshed again later.
 */
package com.zenrodor.smartatiot.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenrodor.smartatiot.R;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;

public class FuncKeyFragment extends Fragment {
    int mLayoutId;
    Thermostat mTh;
    ViewGroup mRootView;
    int mPos;

    /**
     * Used when the framework restores the fragment: onCreateView then takes the position from
     * the arguments and the thermostat from the activity.
     */
    public FuncKeyFragment() {
    }

    /**
     * The position also goes into the arguments because a restored fragment comes from the empty
     * constructor without mTh or mPos.
     */
    public FuncKeyFragment(Thermostat t, int pos) {
        mTh = t;
        mPos = pos;
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mTh is null only after a restore, and then both values are read back.
        if (null == mTh) {
            mTh = ((ThermostatControlActivity) requireActivity()).mTh;
            mPos = requireArguments().getInt("pos");
        }
        if (mTh.withSystemMode()) {
            mLayoutId = mPos == 0 ? R.layout.fragment_key_group_b_1 : R.layout.fragment_key_group_b_2;
        } else {
            mLayoutId = R.layout.fragment_key_group_a;
        }
        mRootView = (ViewGroup) inflater.inflate(mLayoutId, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On comfort models the boost key, if this layout has one, is relabelled and tagged
        // "comfort".
        if (mTh.isComfortModel()) {
            View boostView = mRootView.findViewById(R.id.btn_boost);
            if (boostView != null) {
                boostView.setTag("comfort");
                TextView tvBoost = mRootView.findViewById(R.id.tv_boost);
                tvBoost.setText(R.string.comfort);
            }
        }

        if (R.layout.fragment_key_group_b_1 == mLayoutId) {
            if (!mTh.withSystemMode()) {
                mRootView.findViewById(R.id.btn_system).setVisibility(View.GONE);
            }
            // Protocol versions above 1 hide the fan key unless the device is a fan coil.
            if (mTh.getProtocolVersion() > 1 && !mTh.isFanCoil()) {
                mRootView.findViewById(R.id.btn_fan).setVisibility(View.GONE);
            }
        }

        setState(mTh);
    }

    public void setState(Thermostat th) {
        // A restored fragment has no view until onCreateView; onActivityCreated sets its state.
        if (null == mRootView) return;
        // Keys are enabled only with the system on, no vacation and no setback. Operation mode 4
        // on system-mode models counts as comfort and also disables boost, hold and override.
        boolean enabled = th.isSystemOn() && !th.isInVacation() && !th.isSetback();
        boolean isComfort = th.withSystemMode() && th.getOperationMode() == 4;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            View child = mRootView.getChildAt(i);
            // Only direct children of the root are visited, and hidden ones keep their state.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            int id = child.getId();
            switch (id) {
                case R.id.btn_vacation:
                case R.id.tv_vacation:
                    // During a vacation the vacation keys follow whether its temperature can be
                    // adjusted; otherwise they fall through to the boost rule.
                    if (!enabled && th.isInVacation()) {
                        child.setEnabled(th.isVacationTempAdjustable());
                        break;
                    }
                case R.id.btn_boost:
                case R.id.btn_hold:
                case R.id.btn_override:
                case R.id.tv_boost:
                case R.id.tv_hold:
                case R.id.tv_override:
                    child.setEnabled(enabled && !isComfort);
                    break;
                default:
                    child.setEnabled(enabled);
                    break;
            }
            // Icon levels are set after the switch so they see the new enabled state; when
            // enabled, the fan shows its speed and the system key its operation mode.
            if (R.id.btn_fan == id) {
                ImageView imageView = mRootView.findViewById(R.id.btn_fan);
                if (imageView.isEnabled()) {
                    imageView.setImageLevel(th.getFanSpeed());
                }
            } else if (R.id.btn_system == id) {
                ImageView imageView = mRootView.findViewById(R.id.btn_system);
                if (imageView.isEnabled()) {
                    imageView.setImageLevel(th.getOperationMode());
                }
            }
        }
    }
}
