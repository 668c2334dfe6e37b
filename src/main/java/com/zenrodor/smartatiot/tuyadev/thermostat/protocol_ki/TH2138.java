/*
 * Narrows the inherited CO2 reading to a 400–3000 scale, then maps it onto four quality levels and
 * a 0–400 progress value, with one 100-point band per level. getIaqValue runs first. The parent
 * caps the raw reading at getIaqMaxValue, which resolves to 3000 here, and this class then lifts
 * anything below 400. getIaqLevel and getProgress both read that clamped value, so their band
 * edges line up.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_ki;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TH2138 extends TH2168  {

	protected TH2138(Parcel src) {
		super(src);
	}

	public static final Parcelable.Creator<Thermostat> CREATOR =
			new Parcelable.Creator<Thermostat>() {
				public TH2138 createFromParcel(Parcel src) {
					return new TH2138(src);
				}

				public Thermostat[] newArray(int size) {
					return new Thermostat[size];
				}
			};

	public TH2138(DeviceBean devBean, IDevListener listener) {
		super(devBean, listener);
	}

	/**
	 * These band bounds are static, so every instance shares them. getProgress relies on them
	 * ascending, because each band divides by the gap to the bound below it.
	 */
	public static int EACH_LEVEL_PROGRESS = 100;
	public static int IAQ_EXCELLENT_MIN = 400;
	public static int IAQ_GOOD_MAX = 800;
	public static int IAQ_FAIR_MAX = 1000;
	public static int IAQ_POOR_MAX = 1500;
	public static int IAQ_BAD_MAX = 3000;


	@Override
	public int getIaqValue() {
		// The parent's cap calls getIaqMaxValue through the override, so the cap applied here is
		// 3000, not 500.
		int co2Value = super.getIaqValue();
		if (co2Value < IAQ_EXCELLENT_MIN) {
			co2Value = IAQ_EXCELLENT_MIN;
		}
		return co2Value;
	}

	@Override
	public int getIaqLevel() {
		int co2Value = getIaqValue();
		if (co2Value < IAQ_GOOD_MAX) {
			return 0;
		} else if (co2Value < IAQ_FAIR_MAX) {
			return 1;
		} else if (co2Value < IAQ_POOR_MAX) {
			return 2;
		}
		return 3;
	}

	@Override
	public int getIaqMaxValue() {
		return IAQ_BAD_MAX;
	}

	@Override
	public int getIaqMinValue() {
		return IAQ_EXCELLENT_MIN;
	}

	@Override
	public int getProgress() {
		int progress;
		int co2Value = getIaqValue();
		if (co2Value < IAQ_GOOD_MAX) {
			// Each band scales linearly between its two bounds, and integer division truncates.
			// For example, 900 falls in the second band and gives 100 + 100*100/200 = 150.
			progress = (co2Value - IAQ_EXCELLENT_MIN) * EACH_LEVEL_PROGRESS / (IAQ_GOOD_MAX - IAQ_EXCELLENT_MIN);
		} else if (co2Value < IAQ_FAIR_MAX) {
			progress = EACH_LEVEL_PROGRESS + (co2Value - IAQ_GOOD_MAX) * EACH_LEVEL_PROGRESS / (IAQ_FAIR_MAX - IAQ_GOOD_MAX);
		} else if (co2Value < IAQ_POOR_MAX) {
			progress = EACH_LEVEL_PROGRESS * 2 + (co2Value - IAQ_FAIR_MAX) * EACH_LEVEL_PROGRESS / (IAQ_POOR_MAX - IAQ_FAIR_MAX);
		} else {
			// The capped maximum of 3000 gives 300 + 1500*100/1500 = 400, which matches
			// getMaxProgress.
			progress = EACH_LEVEL_PROGRESS * 3 + (co2Value - IAQ_POOR_MAX) * EACH_LEVEL_PROGRESS / (IAQ_BAD_MAX - IAQ_POOR_MAX);
		}
		return progress;
	}

	@Override
	public int getMaxProgress() {
		return EACH_LEVEL_PROGRESS * 4;
	}

}
