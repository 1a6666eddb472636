/*
 * Shows one sensor's settings for a panel device, lets the user edit them and sends them back to
 * the device. onCreate builds list rows from the label map passed in the intent, keeping only
 * labels from a set chosen by device type, then asks the server which IPC is bound to this
 * sensor's zone. A row click opens an editor screen with the row index as request code, and
 * onActivityResult writes the returned value into that row and, except for the IPC row, into the
 * label map. Save sends the map as a SetSensorEx command. The shared handler stops the loading
 * spinner on XML replies, appends the IPC row after GetRelateIpc, and on SetSensorEx success
 * returns the updated map to the caller.
 */
package com.activity.panel.b2c;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingEditParaActivity;
import com.activity.panel.SimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSingleB2cSensorExActivity extends MaBaseActivity {
    /**
     * Rows shown in the list; a row's index is also the request code of the editor it opens, and
     * the IPC row is appended last once the GetRelateIpc reply arrives.
     */
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSimpleXml;
    /**
     * Label-to-encoded-value map from the caller; it is edited in place, sent on save and handed
     * back on success.
     */
    private HashMap<String, String> m_hmLabel;
    private String m_strDevId;
    private long m_s64DevType;
    private TextView textView;
    /**
     * m_arrayLabel and m_arrayOption are index-aligned; m_arraySendLabel gives the labels, in
     * order, used when building the SetSensorEx command.
     */
    private String[] m_arrayLabel, m_arrayOption, m_arraySendLabel, m_arrayZoneTypeLocal, m_alarmTypeLocal;
    private Button m_btnSave;
    /**
     * Zero-based sensor position from the caller; one is added wherever a zone number is needed.
     */
    private int m_s32Position;
    /**
     * Zone read from the GetRelateIpc reply; it stays 0 if no successful reply arrives.
     */
    private int m_Zone;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private TextView tv_title;
    private String tv_title_text;
    /**
     * Bound IPC id and channel, set from the reply or the bind screen; the channel is -1 after
     * unbinding.
     */
    private String m_strBindDevId;
    private int m_s32BindDevCh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);

        Intent intent = getIntent();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(intent.getStringExtra("IT_TITLE"));
        tv_title_text = tv_title.getText().toString();
        setBackButton();

        // The handler is registered before the GetRelateIpc request is sent at the end of
        // onCreate, so its reply can be handled.
        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        LogUtil.e("+++++++++++devTYpe" + m_s64DevType);
        m_s32Position = intent.getIntExtra("POSITION", 0);
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_hmLabel = (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
        // Without a label map there is nothing to show, so the screen closes and the return skips
        // the rest of the setup.
        if (m_hmLabel == null) {
            finish();
            return;
        }

        ListView listView = (ListView) findViewById(R.id.lv_setting_system);
        m_arrayZoneTypeLocal = getResources().getStringArray(R.array.SensorType);
        m_alarmTypeLocal = getResources().getStringArray(R.array.SensorAlarmType);//报警类型
        // Max panels, Gsm4A and Gsm4B use the Ex label and option arrays; every other type uses
        // the basic arrays.
        if (!DeviceUtil.checkIsMaxPanel(m_s64DevType) && !DeviceUtil.checkIsGsm4A(m_s64DevType) && !DeviceUtil.checkIsGsm4B(m_s64DevType)) {
            m_arrayOption = getResources().getStringArray(R.array.SingleB2cSensorOption);
            m_arraySendLabel = getResources().getStringArray(R.array.SingleB2cSensorLabel);
            m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleB2cSensorLabel);
        } else {
            m_arrayOption = getResources().getStringArray(R.array.SingleB2cSensorExOption);
            m_arraySendLabel = getResources().getStringArray(R.array.SingleB2cSensorExLabel);
            m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleB2cSensorExLabel);
        }
        m_listXmlParam = new ArrayList<StructXmlParam>();
        // A row is made only for labels that exist in the map with a non-null value, so row
        // indices follow m_arrayLabel order but can be shorter: if the second label is missing,
        // the third label becomes row 1.
        for (int i = 0; i < m_arrayLabel.length; i++) {
            String strLabel = m_arrayLabel[i];
            if (m_hmLabel.containsKey(strLabel)) {
                if (m_hmLabel.get(strLabel) != null) {
                    StructXmlParam data = new StructXmlParam();
                    data.setXmlVal(m_hmLabel.get(strLabel));
                    data.setOptionName(m_arrayOption[i]);
                    data.setLabel(strLabel);
                    // Type and Voice rows get their choice names from local string arrays, for the
                    // list picker.
                    if (strLabel.equals("Type")) {
                        data.setSelectorNames(m_arrayZoneTypeLocal);
                    } else if (strLabel.equals("Voice")) {
                        data.setSelectorNames(m_alarmTypeLocal);
                    }
                    m_listXmlParam.add(data);
                }
            }
        }

        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        listView.setAdapter(m_adapterSimpleXml);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // The row type picks the editor: 3 opens a list picker, 1 and 21 open the bind or
                // text screen, anything else is only logged.
                switch (m_listXmlParam.get(position).getType()) {
                    case 3:
                        intent = new Intent(SettingSingleB2cSensorExActivity.this, SimpleListActivity.class);
                        intent.putExtra("POSITION", position);
                        intent.putExtra("IT_TITLE", m_listXmlParam.get(position).getOptionName());
                        intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
                        intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                        startActivityForResult(intent, position);
                        break;
                    case 1://跳到编辑界面
                    case 21:
                        // The IPC row opens the bind screen with the current binding and the
                        // one-based zone.
                        if (m_listXmlParam.get(position).getLabel().equals("IPC")) {
                            intent = new Intent(SettingSingleB2cSensorExActivity.this, MaBindDevActivity.class);
                            intent.putExtra("BIND_DEV_ID", m_strBindDevId);
                            intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
                            //注意，防区从0开始，我需要从1开始，所以这里+=1
                            intent.putExtra("BIND_DEV_ZONE", m_s32Position + 1);
                            intent.putExtra("IT_DEV_ID", m_strDevId);
                            intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                            startActivityForResult(intent, position);
                        } else {
                            intent = new Intent(SettingSingleB2cSensorExActivity.this, SettingEditParaActivity.class);
                            // Code rows pass TYPE 1 to the text edit screen; other rows pass no
                            // TYPE.
                            if (m_listXmlParam.get(position).getLabel().equals("Code")){
                                intent.putExtra("TYPE", 1);
                            }
                            intent.putExtra("IT_TITLE", m_listXmlParam.get(position).getOptionName());
                            intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                            startActivityForResult(intent, position);
                        }
                        break;
                    default:
                        LogUtil.d("getType=" + m_listXmlParam.get(position).getType());
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Err is removed from the map, which is both sent and later returned to the
                // caller.
                if (m_hmLabel.containsKey("Err"))
                    m_hmLabel.remove("Err");
                // Pos is in the map only while the command is built; it is removed right after, so
                // the map returned on success does not carry it.
                m_hmLabel.put("Pos", XmlDevice.setS32Value(m_s32Position));
                // Zone offset depends on the device type
                if (DeviceUtil.checkIsGsm4B(m_s64DevType) || DeviceUtil.checkIsGsm4A(m_s64DevType)) {
                    int dZone = m_Zone + 8;
                    m_hmLabel.put("Zone", XmlDevice.setS32Value(dZone));
                } else if (DeviceUtil.checkIsGsm4C(m_s64DevType) || DeviceUtil.checkIsGsm4D(m_s64DevType)) {
                    int dZone = m_Zone + 16;
                    m_hmLabel.put("Zone", XmlDevice.setS32Value(dZone));
                }
                // The map is serialized under Host/SetSensorEx using only the labels in
                // m_arraySendLabel, in that order.
                byte[] btCmd = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSensorEx",
                        m_hmLabel, m_arraySendLabel);
                NetManage.getSingleton().reqTap(btCmd, TapDefined.CMD_SMART_HOME);
                m_hmLabel.remove("Pos");
                // The spinner stays on and Save stays hidden until a reply reaches the handler.
                changeState(1);
            }
        });

        // Zone numbers sent to the server start at 1, so position 0 asks for zone 1.
        reqGetRelateIpc(m_s32Position + 1);
    }

    @Override
    protected void onResume() {
        // Registration is repeated here so this screen's handler is set again when it comes back
        // from an editor screen.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Builds a Pat/GetRelateIpc request with the app token, the stored account, the device id and
     * the zone; the reply is matched in the handler by its final label.
     */
    private void reqGetRelateIpc(int zoneNum) {
        changeState(1);
        HashMap<String, String> hmGetSimplePara = new HashMap<String, String>();
        hmGetSimplePara.put("Token", XmlDevice.setStrValue("APP"));
        hmGetSimplePara.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        hmGetSimplePara.put("DevId", XmlDevice.setStrValue(m_strDevId));
        hmGetSimplePara.put("Zone", XmlDevice.setS32Value(zoneNum));
        byte[] btGetSimplePara = XmlDevice.setSimplePara("Pat", "GetRelateIpc", hmGetSimplePara);
        NetManage.getSingleton().reqTap(btGetSimplePara, TapDefined.CMD_GET_RELATE_IPC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results change anything; the request code is the index of the row that
        // was edited.
        if (resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            String strValue = extras.getString("PARA");

            // The IPC value is never put into m_hmLabel, so binding is not part of SetSensorEx. An
            // empty value means unbound: the id is cleared, the channel set to -1 and the row
            // shows the unbound text.
            if (m_listXmlParam.get(requestCode).getLabel().equals("IPC")) {
                String strXmlVal = XmlDevice.getStrValue(strValue);
                if (TextUtils.isEmpty(strXmlVal)) {
                    m_strBindDevId = "";
                    m_s32BindDevCh = -1;
                    m_listXmlParam.get(requestCode).setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
                } else {
                    m_listXmlParam.get(requestCode).setXmlVal(strValue);
                    String[] arr = strXmlVal.split("-");
                    // A value such as "cam1-CH2" splits into id cam1 and channel 2; a value that
                    // does not split into exactly two parts leaves the stored binding unchanged.
                    if (arr.length == 2) {
                        m_strBindDevId = arr[0];
                        m_s32BindDevCh = Integer.parseInt(arr[1].replace("CH", ""));
                    }
                }
            } else {
                // Other rows update both the shown value and the map entry under the row's label,
                // so the next save sends the new value.
                m_listXmlParam.get(requestCode).setXmlVal(strValue);
                m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strValue);
            }
            m_adapterSimpleXml.notifyDataSetChanged();

        }
    }

    /**
     * Only CMD_XML messages are handled; the last element of the reply's label path tells which
     * request the reply answers.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument structDocument = (StructDocument) msg.obj;
                    Document doc = structDocument.getDocument();
                    String[] arrayLabel = structDocument.getArrayLabels();
                    String strFinalLabel = arrayLabel[arrayLabel.length - 1];

                    // Any XML reply stops the spinner and shows Save again, whether it succeeded
                    // or not.
                    changeState(2);
                    if (strFinalLabel.equals("SetSensorEx")) {
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabel) == true) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            Intent intent = new Intent();
                            intent.putExtra("POSITION", m_s32Position);
                            intent.putExtra("IT_HMDATA", m_hmLabel);
                            setResult(RESULT_OK, intent);
                            // On success the caller gets the position and the updated map, and the
                            // screen closes.
                            finish();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if (strFinalLabel.equals("GetRelateIpc")) {
                        if (XmlDevice.parseReqIsSuccess(doc, arrayLabel) == true) {
                            HashMap<String, String> mapData = XmlDevice.parseThird(doc);
                            m_strBindDevId = XmlDevice.getStrValue(mapData.get("IpcId"));
                            // The reply's channel is shifted by one for display: channel 0 is
                            // shown as CH1.
                            m_s32BindDevCh = XmlDevice.getS32Value(mapData.get("Channel")) + 1;
                            StructXmlParam data = new StructXmlParam();
                            data.setOptionName(getResources().getString(R.string.setting_bind_device));
                            data.setLabel("IPC");
                            if (TextUtils.isEmpty(m_strBindDevId)) {
                                data.setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
                            } else {
                                data.setXmlVal(XmlDevice.setStrValue(m_strBindDevId + "-CH" + m_s32BindDevCh));
                            }
                            // The reply's zone is kept for the offset added on save.
                            m_Zone = Integer.parseInt(XmlDevice.getStrValue(mapData.get("Zone")));
                            // The IPC row goes after all sensor rows, so its index never clashes
                            // with theirs.
                            m_listXmlParam.add(data);
                            m_adapterSimpleXml.notifyDataSetChanged();
                        } else {
                            // When the query fails the IPC row is still added, showing unbound, so
                            // a binding can still be made.
                            StructXmlParam data = new StructXmlParam();
                            data.setOptionName(getResources().getString(R.string.setting_bind_device));
                            data.setLabel("IPC");
                            data.setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
                            m_listXmlParam.add(data);
                            m_adapterSimpleXml.notifyDataSetChanged();
                        }
                    }
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too.
            return false;
        }
    });

    /**
     * 1 shows and starts the spinner and hides Save; 2 stops the spinner and shows Save again;
     * other ids do nothing.
     */
    private void changeState(int id) {
        switch (id) {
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
        }
    }
}
