/*
 * Adapter for the list of peripherals a search found, one row per StructAddDevice. Each row gets a
 * display name, the first address the device's map holds, and an add button. A tap on the button
 * goes back to the screen through the AdapterCallBackListener with the row's position. An added
 * row's button is disabled, so it fires no more callbacks.
 */
package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quatalin.R;
import com.tech.struct.StructAddDevice;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

/**
 * Peripherals found by a search: name (or the name of its DevType), address, and an add button
 * that reports onListenerCallBack(1, position, 0, 0); an added row shows its button disabled.
 */
public class AdapterAddSmartDeviceEx extends BaseAdapter {
    /**
     * Checked in this order and only the first key present is shown, so a device holding both WlId
     * and Mac shows its WlId.
     */
    private static final String[] ADDRESS_LABELS = {"WlId", "ZgbAddr", "Mac", "WiredAddr"};
    private LayoutInflater m_inflater;
    private List<StructAddDevice> m_listDevice;
    private AdapterCallBackListener m_adapterCallBackListener;
    private String[] m_arrayDeviceName;

    public AdapterAddSmartDeviceEx(Context context, List<StructAddDevice> listDevice,
            AdapterCallBackListener adapterCallBackListener) {
        m_inflater = LayoutInflater.from(context);
        m_listDevice = listDevice;
        m_adapterCallBackListener = adapterCallBackListener;
        // Device-type names indexed by DevType; the last entry serves as the name for any type out
        // of range.
        m_arrayDeviceName = context.getResources().getStringArray(R.array.SmartDeviceText);
    }

    @Override
    public int getCount() {
        return m_listDevice.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listDevice.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so no state carries
        // over between rows.
        View view = m_inflater.inflate(R.layout.item_add_smart_device, null);
        StructAddDevice device = m_listDevice.get(position);
        HashMap<String, String> hmData = device.getMapData();

        String strName = XmlDevice.getStrResult(hmData.get("Name"));
        if (TextUtils.isEmpty(strName)) {
            int s32Type = XmlDevice.getS32Value(hmData.get("DevType"));
            // Out-of-range types fall back to the last name: with 10 names, DevType 12 or -1 both
            // give index 9, while DevType 3 gives index 3.
            strName = m_arrayDeviceName[(s32Type >= 0 && s32Type < m_arrayDeviceName.length) ? s32Type : m_arrayDeviceName.length - 1];
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(strName);

        for (String strLabel : ADDRESS_LABELS) {
            // Only keys present in the map count; a key mapped to null is skipped just like a
            // missing one.
            if (hmData.get(strLabel) != null) {
                ((TextView) view.findViewById(R.id.tv_address)).setText(XmlDevice.getStrResult(hmData.get(strLabel)));
                break;
            }
        }

        Button btnAdd = (Button) view.findViewById(R.id.btn_add);
        // A device already added is disabled and relabelled, so a second add cannot be sent for
        // it.
        btnAdd.setEnabled(!device.isAdd());
        btnAdd.setText(device.isAdd() ? R.string.peripheral_dev_added : R.string.all_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_adapterCallBackListener != null) {
                    // msg 1 means "add this row"; arg1 is the position captured for this row, and
                    // arg2 and arg3 are unused (0).
                    m_adapterCallBackListener.onListenerCallBack(1, position, 0, 0);
                }
            }
        });
        return view;
    }
}
