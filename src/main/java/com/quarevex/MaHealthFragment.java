/*
 * Connects over Bluetooth LE to the wristband whose address is saved in the settings and shows
 * whether the link is up. connectWristband starts at most one connection, which is held in m_gatt
 * until the view is destroyed. The GATT callback writes each connection change back onto the state
 * text. connectWristband must be called after onCreateView, because it writes that text.
 */
package com.quarevex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalin.R;
import com.util.SharedPreferencesUtil;

/**
 * Health tab (hidden by the main screen): connects the wristband saved in the settings
 * (SharedPreferencesUtil.getWristbandMac) over Bluetooth LE and shows the link state.
 */
public class MaHealthFragment extends MaBaseFragment {

    private TextView m_tvState;
    /**
     * Non-null from the start of a connection until onDestroyView closes it.
     */
    private BluetoothGatt m_gatt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ma_health, container, false);
        m_tvState = (TextView) view.findViewById(R.id.tv_wristband_state);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (m_gatt != null) {
            // Closing releases the Bluetooth link, and clearing the field lets a later
            // connectWristband start anew.
            m_gatt.close();
            m_gatt = null;
        }
        super.onDestroyView();
    }

    public void connectWristband() {
        Context context = getContext();
        // Returns early when detached or when a connection already exists, so repeated calls never
        // open a second link.
        if (context == null || m_gatt != null) {
            return;
        }
        String strMac = SharedPreferencesUtil.getWristbandMac();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = (manager == null) ? null : manager.getAdapter();
        // With no adapter, Bluetooth off, or a saved address that is not a valid MAC, the none
        // text is shown and no connection is tried.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(strMac)) {
            m_tvState.setText(R.string.health_wristband_none);
            return;
        }
        m_tvState.setText(R.string.health_wristband_connecting);
        // autoConnect is false, so this is a direct connection attempt to that address.
        m_gatt = adapter.getRemoteDevice(strMac).connectGatt(context, false, m_gattCallback);
    }

    private final BluetoothGattCallback m_gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int s32Status, final int s32NewState) {
            // The callback arrives on a Bluetooth thread, so the text is set by posting to the
            // view's UI thread.
            m_tvState.post(new Runnable() {
                @Override
                public void run() {
                    // Any state other than connected, connecting included, reads as disconnected;
                    // s32Status is not used.
                    m_tvState.setText(s32NewState == BluetoothProfile.STATE_CONNECTED
                            ? R.string.health_wristband_connected : R.string.health_wristband_disconnected);
                }
            });
        }
    };
}
