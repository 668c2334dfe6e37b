/*
 * Binds a list of TuyaDev entries to a RecyclerView: entries that are not Tuya devices become an
 * add-device button, and the rest become device rows. The view type is the layout resource id
 * itself, so getItemViewType and onCreateViewHolder agree on which layout to inflate. Each device
 * row is tagged with its device id, which getPosition uses to map a clicked view back to its
 * index. The two getPosition methods and getDevIds skip index 0, while getDev scans every entry.
 */
package com.zenrodor.smartatiot;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrodor.smartatiot.tuyadev.TuyaDev;
import com.zenrodor.smartatiot.tuyadev.thermostat.Thermostat;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ThermostatViewHolder> {
    private static final String TAG = "DeviceListAdapter";

    /**
     * The caller's list is stored by reference, so the caller's later changes show up once the
     * adapter is notified.
     */
    private List<TuyaDev> mList;

    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;

    public DeviceListAdapter(List<TuyaDev> list,
                             View.OnClickListener clickListener,
                             View.OnLongClickListener longClickListener) {
        mList = list;

        mClickListener = clickListener;
        mLongClickListener = longClickListener;
    }

    @Override
    public ThermostatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // The add-button layout gets only the click listener; device rows also get the long-click
        // listener.
        if (R.layout.add_device_button == viewType)
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.add_device_button, parent, false);
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.device_in_list, parent, false);
            v.setOnLongClickListener(mLongClickListener);
        }

        v.setOnClickListener(mClickListener);
        return new ThermostatViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ThermostatViewHolder holder, int position) {
        TuyaDev dev = mList.get(position);
        // The add-button entry keeps its inflated look, and none of the fields below are set for
        // it.
        if (!dev.isTuyaDev())
            return;

        boolean online = dev.isOnline();
        // Background level of the temperature view: 0 for an online running thermostat or any
        // online non-thermostat, 1 for an online thermostat whose system is off, 255 when offline.
        int level = 0;

        // The selected state of both the row and its name mirrors online status.
        holder.itemView.setSelected(online);
        holder.nameView.setText(dev.getName());
        holder.nameView.setSelected(online);

        if (online) {
            if (dev instanceof Thermostat) {
                Thermostat tst = (Thermostat) dev;

                if (tst.isSystemOn()) {
                    holder.tempView.setText(tst.getFormattedCurrTemp());
                    holder.heatCoolView.setVisibility(View.VISIBLE);

                    Utils.setHeatCoolOnView(tst, holder.heatCoolView);

                } else {
                    holder.tempView.setText("");

                    level = 1;
                    holder.heatCoolView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.tempView.setText("");
            holder.heatCoolView.setImageLevel(0);

            level = 255;
        }

        holder.tempView.getBackground().setLevel(level);
        // This tag is what getPosition(View) matches against.
        holder.itemView.setTag(dev.getDevId());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mList.get(position).isTuyaDev())
            return R.layout.device_in_list;
        else
            return R.layout.add_device_button;
    }

    public int getPosition(View v) {
        Object tag = v.getTag();

        if (null != tag) {
            // The search starts at 1, so index 0 is never matched; -1 means no match or no tag.
            for (int i = 1; i < mList.size(); i++) {
                if (mList.get(i).getDevId().equals(tag))
                    return i;
            }
        }

        return -1;
    }

    public int getPosition(final String devId) {
        for (int i = 1; i < mList.size(); i++) {
            if (devId.equals(mList.get(i).getDevId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Unlike the getPosition methods, this scans every entry, index 0 included, and returns null
     * when none matches.
     */
    public TuyaDev getDev(String devId) {
        for (TuyaDev dev : mList) {
            if (devId.equals(dev.getDevId()))
                return dev;
        }

        return null;
    }

    public String[] getDevIds() {
        int len = mList.size();
        // Holds the ids of every entry after index 0, so a list of 3 entries gives an array of 2.
        String[] devIds = new String[len-1];

        for (int i = 1; i < len; i++)
            devIds[i-1] = mList.get(i).getDevId();

        return devIds;
    }

    /**
     * Used for both layouts, but its fields are read only when binding device rows.
     */
    public class ThermostatViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView tempView;
        public ImageView heatCoolView;

        public ThermostatViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_dev_name);
            tempView = itemView.findViewById(R.id.tv_curr_temp);
            heatCoolView = itemView.findViewById(R.id.iv_heat_cool_on);
        }
    }
}
