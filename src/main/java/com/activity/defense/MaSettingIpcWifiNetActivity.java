/*
 * Loads the device's WiFi settings (SSID, encryption type and key) through NetManage, shows them
 * as editable rows, and sends the edited values back. onCreate requests the settings and shows the
 * spinner. m_handler fills m_hmLabel and the row list from the reply. Row taps open an editor
 * activity whose result comes back through onActivityResult, which updates both the row and
 * m_hmLabel. Saving copies m_hmLabel into the same StructWifiNetworkPara that was received and
 * sends it, so a reply must have arrived before a save.
 */
package com.activity.defense;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.struct.StructXmlParam;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSettingIpcWifiNetActivity extends MaBaseActivity {
    /**
     * Structure received in the last read reply. It is reused, not rebuilt, when saving, so fields
     * this screen does not show keep the values the device sent.
     */
    private StructWifiNetworkPara m_wifiNetworkPara;
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private ListView m_lvSetting;
    private AdapterXmlParam m_adapterXmlParam;
    private List<StructXmlParam> m_listStructXmlParam;
    /**
     * Raw values keyed by option display name, without the "TYP|" or "STR,32|" prefixes the rows
     * carry. savePara reads only from this map.
     */
    private HashMap<String, String> m_hmLabel;
    /**
     * Option display names. Indexes 0, 1 and 2 map to SSID, encryption type and key in both the
     * handler and savePara.
     */
    private String[] m_arrayName;
    private String[] m_arrayWifiEncodeType;
    /**
     * Set once the first read reply has filled the list. Until then, rows other than the
     * encryption row ignore taps.
     */
    private boolean m_bIsEdit;
    private LinearLayout m_llRoot;
    private TextView m_tvPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_net_wifi);
        setBackButton();

        m_ivLoading = findViewById(R.id.iv_more);
        m_llRoot = findViewById(R.id.ll_root);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setText(R.string.all_save);

        m_lvSetting = findViewById(R.id.lv_setting_system);
        m_hmLabel = new HashMap<>();
        m_arrayName = getResources().getStringArray(R.array.GetIpcWifiNetOption);
        m_arrayWifiEncodeType = getResources().getStringArray(R.array.IpcWifiEncodeType);
        m_listStructXmlParam = new ArrayList<>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterXmlParam);
        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                Intent intent;
                // The encryption row is chosen from m_arrayWifiEncodeType rather than typed. The
                // row position doubles as the request code, so onActivityResult can tell which row
                // to update.
                if (s32Position == 1) {  //WiFi加密类型,通过列表选择
                    intent = new Intent(MaSettingIpcWifiNetActivity.this, SettingSimpleListActivity.class);
                    intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("STRING_LIST", m_arrayWifiEncodeType);
                    intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(s32Position).getSelPosition());
                    startActivityForResult(intent, s32Position);
                } else if (m_bIsEdit && m_listStructXmlParam.get(s32Position).getType() == 1) {
                    //加载完成才可点击,其他判断XmlParam的类型
                    intent = new Intent(MaSettingIpcWifiNetActivity.this, MaEditParaActivity.class);
                    intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                    startActivityForResult(intent, s32Position);
                }
            }
        });

        m_tvPrompt = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 0, 20, 0);
        m_tvPrompt.setLayoutParams(params);
        m_tvPrompt.setText(R.string.setting_dev_net_wifi_prompt);
        m_tvPrompt.setTextSize(14);
        m_tvPrompt.setBackgroundResource(R.color.transparent);

        // The reply arrives on m_handler. The spinner runs until then.
        NetManage.getSingleton().reqGetWifiNetworkPara(m_handler);
        changeState(1);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent data) {
        // Registers m_handler with NetManage again on return from a child screen, before any later
        // reply is expected.
        NetManage.getSingleton().registerHandler(m_handler);
        if (s32ResultCode == Activity.RESULT_OK) {
            String strPara = data.getExtras().getString("PARA");
            // Row 1 is rebuilt with the "TYP|" prefix that its selector form expects. Other rows
            // store the editor's result as is.
            if (s32RequestCode == 1) {
                m_listStructXmlParam.get(s32RequestCode).setXmlVal("TYP|" + XmlDevice.getStrResult(strPara));
            } else {
                m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
            }
            // The map gets the value stripped by XmlDevice.getStrResult, so savePara writes plain
            // values into the structure.
            m_hmLabel.put(m_listStructXmlParam.get(s32RequestCode).getOptionName(), XmlDevice.getStrResult(strPara));
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nId = v.getId();
            if (nId == R.id.btn_right) {
                savePara();
            }
        }
    };

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message ends the loading state, including a read reply with no data.
            changeState(2);
            switch (msg.what) {
                case MsgDefined.CMD_R_DEV_PART_PARA:
                    m_hmLabel.clear();
                    m_listStructXmlParam.clear();
                    // The prompt is added under the first child of the root only if it has no
                    // parent yet. A second read reply would otherwise try to add a view that is
                    // already attached, which Android rejects.
                    if (m_tvPrompt.getParent() == null) m_llRoot.addView(m_tvPrompt, 1);
                    m_wifiNetworkPara = (StructWifiNetworkPara) msg.obj;
                    if (m_wifiNetworkPara == null) {
                        // With no structure there is nothing to save, so the Save button just
                        // shown by changeState(2) is hidden again and the list stays empty.
                        m_btnSave.setVisibility(View.INVISIBLE);
                        return false;
                    }
                    m_hmLabel.put(m_arrayName[0], m_wifiNetworkPara.getSsid2G());
                    // The encryption type is held as a decimal string. savePara parses it back
                    // with Integer.parseInt.
                    m_hmLabel.put(m_arrayName[1], m_wifiNetworkPara.getWfecmd() + "");
                    m_hmLabel.put(m_arrayName[2], m_wifiNetworkPara.getKey2G());
                    for (int i = 0; i < m_arrayName.length; i++) {
                        StructXmlParam structXmlParam = new StructXmlParam();
                        if (i == 1) {  //WiFi加密类型,通过列表选择
                            structXmlParam.setOptionName(m_arrayName[i]);
                            structXmlParam.setSelectorNames(m_arrayWifiEncodeType);
                            // Example: wfecmd 2 gives the row value "TYP|2", with
                            // m_arrayWifiEncodeType as the choices.
                            structXmlParam.setXmlVal("TYP|" + m_hmLabel.get(m_arrayName[i]));
                            m_listStructXmlParam.add(structXmlParam);
                        } else {
                            structXmlParam.setOptionName(m_arrayName[i]);
                            // Text rows are marked as strings of up to 32 characters, for example
                            // "STR,32|" followed by the SSID.
                            structXmlParam.setXmlVal("STR,32|" + m_hmLabel.get(m_arrayName[i]));
                            m_listStructXmlParam.add(structXmlParam);
                        }
                    }
                    m_adapterXmlParam.notifyDataSetChanged();
                    m_bIsEdit = true;
                    break;
                case MsgDefined.CMD_S_DEV_PART_PARA:
                    // arg1 of 0 means the device accepted the settings; any other value shows the
                    // failure tip.
                    if (msg.arg1 == 0)
                    {ToastUtil.showTips(R.string.all_ctrl_success);}
                    else
                    {ToastUtil.showTips(R.string.all_ctrl_fail);}
                    break;
            }
            return false;
        }
    });

    /**
     * State 1 shows the spinner and hides Save while a request is pending. State 2 reverses this.
     * Other values do nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void savePara() {
        m_wifiNetworkPara.setSsid2G(m_hmLabel.get(m_arrayName[0]));
        // A value that is not a decimal integer makes parseInt throw NumberFormatException.
        m_wifiNetworkPara.setWfecmd(Integer.parseInt(m_hmLabel.get(m_arrayName[1])));
        m_wifiNetworkPara.setKey2G(m_hmLabel.get(m_arrayName[2]));
        int changeInfo = m_wifiNetworkPara.getChangeInfo();
        // Sets the low eight bits and keeps any higher ones, for example 0x100 becomes 0x1FF.
        changeInfo |= 0xff;
        m_wifiNetworkPara.setChangeInfo(changeInfo);

        NetManage.getSingleton().reqSetWifiNetworkPara(m_handler, m_wifiNetworkPara);
        changeState(1);
    }
}
