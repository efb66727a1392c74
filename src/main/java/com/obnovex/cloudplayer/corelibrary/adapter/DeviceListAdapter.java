/*
 * Lists the DLNA devices held by the DeviceManager singleton, showing each one's friendly name and
 * a check icon driven by the device's selected flag. The list reference is taken from the manager
 * at construction and again in refresh, which rebinds all rows. A row click clears every flag,
 * flags the clicked device, rebinds, then informs the optional listener.
 */
package com.obnovex.cloudplayer.corelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.dlna.entity.ClingDevice;
import com.obnovex.cloudplayer.corelibrary.dlna.listener.ItemClickListener;
import com.obnovex.cloudplayer.corelibrary.dlna.manager.DeviceManager;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {


    private Context mContext;
    private ItemClickListener clickListener;
    private List<ClingDevice> clingDevices;

    public DeviceListAdapter(Context context) {
        this.mContext = context;
        this.clingDevices = DeviceManager.getInstance().getClingDeviceList();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceListAdapter.ViewHolder holder, final int position) {
        final ClingDevice clingDevice = clingDevices.get(position);
        holder.tv_deviceName.setText(clingDevice.getDevice().getDetails().getFriendlyName());
        // When the manager has a current device, the row whose friendly name equals it gets
        // flagged during binding. Names are compared, not device objects, and the flags of other
        // rows are left as they were.
        if(DeviceManager.getInstance().getCurrClingDevice() != null) {
            if (DeviceManager.getInstance().getCurrClingDevice().getDevice().getDetails().getFriendlyName().equals(clingDevice.getDevice().getDetails().getFriendlyName())) {
                clingDevice.setSelected(true);
                holder.status.setImageResource(R.drawable.dlna_check);
            } else {
                holder.status.setImageResource(R.drawable.dlna_nocheck);
            }
        }


        // The icon follows the flag and so replaces whatever the block above set. A row flagged by
        // an earlier click keeps its check even when it is not the current device.
        if (clingDevice.isSelected()) {
            holder.status.setImageResource(R.drawable.dlna_check);
        } else {
            holder.status.setImageResource(R.drawable.dlna_nocheck);
        }

        // position is captured at bind time. The listener gets it, together with the device, only
        // after the flags and rows are updated.
        holder.itemView.setOnClickListener(view->{
            reSetSelect();
            clingDevice.setSelected(true);
            notifyDataSetChanged();
            if (clickListener != null) {
                clickListener.onItemAction(position, clingDevice);

            }

        });
    }

    @Override
    public int getItemCount() {
        return clingDevices == null ? 0 : clingDevices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_deviceName;
        private ImageView status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_deviceName = itemView.findViewById(R.id.tv_devicename);
            status = itemView.findViewById(R.id.status);
        }
    }


    public List<ClingDevice> getListInfo() {
        return clingDevices;
    }

    public void setItemClickListener(ItemClickListener clicklistener) {
        clickListener = clicklistener;
    }

    /**
     * Swaps in whatever list the manager returns now. The selected flags on the entities are not
     * touched here.
     */
    public void refresh() {
        clingDevices = DeviceManager.getInstance().getClingDeviceList();
        notifyDataSetChanged();
    }

    public void reSetSelect() {
        if (clingDevices != null && clingDevices.size() > 0) {
            for (int i = 0; i < clingDevices.size(); i++) {
                clingDevices.get(i).setSelected(false);
            }
        }
    }
}
