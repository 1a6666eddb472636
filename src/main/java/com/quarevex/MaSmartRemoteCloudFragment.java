/*
 * Fragment that inflates the smart remote learn layout and keeps a device id and a sub-device id,
 * which the host passes in through the two setters.
 */
package com.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatalin.R;

public class MaSmartRemoteCloudFragment extends MaBaseFragment {

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private String m_strDevId;
    private String m_strSubDevId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is built only from fragment_ma_smart_remote_learn; no listeners are
        // attached here.
        return inflater.inflate(R.layout.fragment_ma_smart_remote_learn, container, false);
    }

    public void setDevId(String devId) {
        this.m_strDevId = devId;
    }

    /**
     * The value is stored as the sub-device id.
     */
    public void setSubDevId(String subDevId) {
        this.m_strSubDevId = subDevId;
    }
}
