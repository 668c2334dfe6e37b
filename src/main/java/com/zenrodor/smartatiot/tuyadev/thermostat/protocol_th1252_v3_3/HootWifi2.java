/*
 * Adds electricity-consumption data to the TH1250TY thermostat. Incoming DP maps pass from
 * parseDps to parseDp. parseDp stores DP 113 as bytes and notifies the callback, silently consumes
 * DPs 22 and 23, and hands every other DP to the parent. getData and isValidData expose the stored
 * bytes. Those bytes are not written to the Parcel, so an instance rebuilt from a Parcel holds
 * null until DP 113 arrives again.
 */
package com.zenrodor.smartatiot.tuyadev.thermostat.protocol_th1252_v3_3;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenrodor.smartatiot.tuyadev.thermostat.ElecConsump;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;
import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

public class HootWifi2 extends TH1250TY implements ElecConsump {

	private static final String TAG = "HootWifi2";
	public static final String DPID_REQ_POWER_INFO = "113";
	public static final String DPID_CURRENT_POWER  = "22";
	public static final String DPID_TEMP_UNIT 		= "23";

	protected HootWifi2(Parcel src) {
		super(src);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<Thermostat> CREATOR =
			new Parcelable.Creator<Thermostat>() {
				public HootWifi2 createFromParcel(Parcel src) {
					return new HootWifi2(src);
				}

				public Thermostat[] newArray(int size) {
					return new Thermostat[size];
				}
			};

	public HootWifi2(DeviceBean devBean, IDevListener listener) {
		super(devBean, listener);
	}

	@Override
	public void parseDps(JSONObject jsonObj) {
		Log.i(TAG, "parseDps(), " + jsonObj.toString());
		String dpid = null;
		try{
			// Replaces the parent's parseDps instead of calling it. Null values are skipped, and
			// the first exception ends the loop, so later keys in the same map go unparsed.
			for (Iterator<String> iter = jsonObj.keys(); iter.hasNext();) {
				dpid = iter.next();
				if(!jsonObj.isNull(dpid))
					parseDp(dpid, jsonObj.get(dpid));
			}
		}catch(Exception e){
			// dpid still holds the key that was being parsed when the failure happened.
			Log.e(TAG, "dpid="+dpid+", "+e);
		}
	}

	@Override
	public boolean parseDp(String dpid, Object dps) {
		switch(dpid){
			case DPID_REQ_POWER_INFO:
				mElecConsumpBytes = HexUtil.hexStringToBytes(String.valueOf(dps));
				// The callback may be unset, but the bytes are stored either way.
				if (mCallback != null)
					mCallback.onDeviceStateChanged(this, dpid);
				break;
			case DPID_CURRENT_POWER:
			// These return true, so the parent never handles them.
			case DPID_TEMP_UNIT:
				break;
			default:
				return super.parseDp(dpid, dps);
		}
		return true;
	}

	@Override
	public void publishSetTempUnit(String unitValue) {
		publish(DPID_TEMP_UNIT, unitValue);
	}

	@Override
	public byte[] getData() {
		return mElecConsumpBytes;
	}

	@Override
	public boolean isValidData() {
		boolean valid = false;
		if (mElecConsumpBytes != null) {
			Calendar calendar = Calendar.getInstance(); //日历对象
			// Calendar.MONTH is 0-based, so adding 1 gives 1–12 to match the device's month byte.
			int monthsCurrent = calendar.get(Calendar.YEAR)*12 + calendar.get(Calendar.MONTH) + 1; //0 is January
			// Byte 0 is the number of years since 2000 and byte 1 is the month. For March 2025
			// against [24, 1], the difference is 24303 - 24289 = 14, which is still valid; a month
			// later it is 15 and invalid.
			int monthsLast = (mElecConsumpBytes[0] + 2000) *12 + mElecConsumpBytes[1];
	        int nMonthDiff = monthsCurrent - monthsLast;
			// A stored date later than now gives a negative difference, which also passes this
			// check.
			if (nMonthDiff <= 14) {
				valid = true;
			}
		}
		return valid;
	}

	private byte[] mElecConsumpBytes;

}
