/*
 * Sends a Wi-Fi network setting to a panel picked from the account's devices. onCreate fills the
 * spinner with the panels among MaApplication's controlled devices and keeps their ids in
 * m_listDevId at the same index. The sure button runs reqSetWifi, which checks the input, points
 * NetManage at the selected device and sends the SSID and key. m_handler then closes the wait
 * dialog and shows the result. Subclasses change only the title, through getTitleId.
 */
package com.activity.panel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.MaApplication;
import com.activity.defense.MaBaseActivity;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Puts a panel of the account on a Wi-Fi network: the panel, SSID and key chosen here are sent as
 * its Client/SetWifiPara. The smart-config and AP-config screens of blue and colour hosts are
 * this screen under their own titles.
 */
public class MaWifiSmartConfigActivity extends MaBaseActivity {
    private Spinner m_spDev;
    private EditText m_etSsid, m_etPwd;
    private LoadingDialog m_dialogWait;
    /**
     * Index-parallel to the spinner entries, so the selected position gives the id of the device
     * to configure.
     */
    private final List<String> m_listDevId = new ArrayList<>();

    /** The screen's title. */
    protected int getTitleId() {
        // Subclasses override this to show the same screen under another title.
        return R.string.wifi_config_smart_blue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_wifi_config);
        setTitle(getTitleId());
        setBackButton();
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        m_spDev = (Spinner) findViewById(R.id.sp_dev);
        m_etSsid = (EditText) findViewById(R.id.et_ssid);
        m_etPwd = (EditText) findViewById(R.id.et_wifi_pwd);
        m_dialogWait = new LoadingDialog(this);

        List<String> listName = new ArrayList<>();
        for (HashMap<String, Object> hmDev : MaApplication.getCtrlDevList()) {
            long s64DevType = XmlDevice.changeStrToS64((String) hmDev.get("DevType"));
            // Only these four panel kinds are offered; any other device in the list gets no
            // spinner entry and no id.
            if (DeviceUtil.checkIsPanel(s64DevType) || DeviceUtil.checkIsHiFiPanel(s64DevType)
                    || DeviceUtil.checkIsHiFiMiniPanel(s64DevType) || DeviceUtil.checkIsWiFiGsm65Panel(s64DevType)) {
                m_listDevId.add((String) hmDev.get("DevId"));
                listName.add(hmDev.get("DevAlias") + " (" + hmDev.get("DevId") + ")");
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spDev.setAdapter(adapter);
        ButtonUtil.setButtonListener(this, R.id.btn_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqSetWifi();
            }
        });
    }

    private void reqSetWifi() {
        String strSsid = m_etSsid.getText().toString().trim();
        // Checked first because with no panels the spinner has no selection, and reading the empty
        // id list at that position would fail.
        if (m_listDevId.isEmpty()) {
            ToastUtil.showTips(R.string.wifi_config_no_panel);
            return;
        }
        if (TextUtils.isEmpty(strSsid)) {
            ToastUtil.showTips(R.string.wifi_config_ssid_empty);
            return;
        }
        // The key is not trimmed, unlike the SSID, so spaces stay part of it; an empty key selects
        // the open mode below.
        String strPwd = m_etPwd.getText().toString();
        StructWifiNetworkPara para = new StructWifiNetworkPara();
        para.setSsid2G(strSsid);
        // 0 open network, 3 WPA/WPA2 with a key.
        para.setWfecmd(TextUtils.isEmpty(strPwd) ? 0 : 3);
        para.setKey2G(strPwd);
        m_dialogWait.show();
        // NetManage sends to its current device, so the id is set just before the request.
        NetManage.getSingleton().setDeviceId(m_listDevId.get(m_spDev.getSelectedItemPosition()));
        NetManage.getSingleton().reqSetWifiNetworkPara(m_handler, para);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 of 0 means the device accepted the setting; any other value shows the generic
            // failure toast.
            if (msg.what == MsgDefined.CMD_S_DEV_PART_PARA) {
                m_dialogWait.dismiss();
                ToastUtil.showTips(msg.arg1 == 0 ? R.string.wifi_config_success : R.string.all_ctrl_fail);
            }
            return false;
        }
    });
}
