/*
 * Edits one video channel of a device, taking the channel's map from the "IT_HMDATA" extra.
 * onCreate builds eight fixed rows: number, enable, IP (read-only), port, user, password, a
 * spacer-type row and a save row. Tapping an editable row opens MaEditParaActivity, and the
 * request code is the row index. The search icon opens SettingChOnvifSearchActivity with code 2.
 * onActivityResult writes the returned value back into the row with that index. The adapter's save
 * callback sends an OnvifEdit or WifiSuitEdit request, depending on m_bIsOnvifType, and shows a
 * wait dialog. The handler closes the dialog on the reply, and on success returns RESULT_OK and
 * finishes.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.custom.CallBackListener;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 通道
 *
 */
public class SettingVideoChannelIpcActivity extends MaBaseActivity {
    private Context m_context;
    private ListView m_lvSetting;
    private ImageView m_ivMore;
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;
    private LoadingDialog m_dialogWait;

    /**
     * The save loop pairs m_arrayLabel[i] with row i. Both arrays must therefore follow the row
     * order built in onCreate, and m_arrayLabel must not be longer than the list.
     */
    private String [] m_arrayOption;
    private String [] m_arrayLabel;

    private String m_strDevId;
    /**
     * Set only by a search result. While it is null, Uuid and SvrUrl on save come from the channel
     * map passed in.
     */
    private HashMap<String, String> m_hmSearchLabel;
    /**
     * These labels name the save requests, and the handler only reacts to replies that carry one
     * of them.
     */
    private final String LABEL_EDIT_ONVIF = "OnvifEdit";
    private final String LABEL_EDIT_MA = "WifiSuitEdit";
    private final String DEFAULT_USER = "admin";
    private final int DEFAULT_ONVIF_PORT = 554;
    private final int DEFAULT_MA_PORT = 8000;
    /**
     * True when NetType is 0 or missing, and forced to true after a search. It picks the save
     * request form and the default port.
     */
    private boolean m_bIsOnvifType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_video_channel);
        setBackButton();

        NetManage.getSingleton().registerHandler(m_handler);

        m_context = this;

        Intent intent = getIntent();
        // The map must be present: if the extra is missing, the containsKey call below throws.
        HashMap<String, String> hmData = (HashMap<String, String>)intent.getSerializableExtra("IT_HMDATA");
        if (hmData.containsKey("NetType") && hmData.get("NetType") != null) {
            m_bIsOnvifType = XmlDevice.getS32Value(hmData.get("NetType")) == 0;
        } else {
            m_bIsOnvifType = true;
        }

        m_strDevId = intent.getStringExtra("IT_DEV_ID");

        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        m_ivMore = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_ivMore.setVisibility(View.VISIBLE);
        m_ivMore.setImageResource(R.drawable.select_time);
        m_dialogWait = new LoadingDialog(this);

        m_listStructXmlParam = new ArrayList<>();
        m_arrayOption = getResources().getStringArray(R.array.EditChannelIpcName);
        m_arrayLabel = getResources().getStringArray(R.array.EditChannelIpcDisplayLabel);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterXmlParam);

        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int iPosition, long lId) {
                StructXmlParam structXmlData = m_listStructXmlParam.get(iPosition);
                /** IP地址不可被修改 */
                if ("Ip".equals(structXmlData.getLabel())) {
                    return;
                }

                switch (structXmlData.getType()) {
                    case 1:
                        // Position 0 (the channel number) never opens the editor. Using the
                        // position as request code lets onActivityResult write the value back to
                        // the same row.
                        if (iPosition != 0) {
                            Intent intent = new Intent(m_context, MaEditParaActivity.class);
                            intent.putExtra("TITLE", structXmlData.getOptionName());
                            intent.putExtra("PARA", structXmlData.getXmlVal());
                            startActivityForResult(intent, iPosition);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        m_adapterXmlParam.setCallBackListener(new CallBackListener() {
            @Override
            public void onVideoCallBack(int iType, int iPosition, String strCmd) {
                switch (iType) {
                    case 0:
                        // An empty value is ignored, so the row keeps its previous value.
                        if (!TextUtils.isEmpty(strCmd)) {
                            m_listStructXmlParam.get(iPosition).setXmlVal(strCmd);
                        }
                        break;

                    case 1:
                        // The ONVIF form sends every labelled row's value plus the extra fields
                        // below, in the order given by EditChannelIpcLabel.
                        if (m_bIsOnvifType) {
                            HashMap<String, String> hmNew = new HashMap<>();

                            for (int i = 0; i < m_arrayLabel.length; i++) {
                                hmNew.put(m_arrayLabel[i], m_listStructXmlParam.get(i).getXmlVal());
                            }

                            hmNew.put("StreamType", "TYP,MAIN|0");

                            // Once a search has run, its map is the only source for Uuid and
                            // SvrUrl; a key missing there is simply left out and is not taken from
                            // the channel map.
                            if (m_hmSearchLabel != null) {
                                if (m_hmSearchLabel.containsKey("Uuid")) {
                                    hmNew.put("Uuid", m_hmSearchLabel.get("Uuid"));
                                }
                                if (m_hmSearchLabel.containsKey("SvrUrl")) {
                                    hmNew.put("SvrUrl", m_hmSearchLabel.get("SvrUrl"));
                                }
                            } else {
                                hmNew.put("Uuid", hmData.get("Uuid"));
                                hmNew.put("SvrUrl", hmData.get("SvrUrl"));
                            }
                            // Ch is put after the loop, so if a label in the loop is also Ch, the
                            // channel's original value replaces the one-based number shown in row
                            // 0.
                            hmNew.put("Ch", hmData.get("Ch"));
                            byte [] sendData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client",
                                    LABEL_EDIT_ONVIF, hmNew, getResources().getStringArray(R.array.EditChannelIpcLabel));
                            NetManage.getSingleton().reqTap(sendData, TapDefined.CMD_SMART_HOME);
                        } else {
                            // The other form sends only the device id, the original Ch and Ip, and
                            // the enable value from row 1. Port, user and password are not sent.
                            HashMap<String, String> hmNew = new HashMap<>();
                            hmNew.put("DevId", XmlDevice.setStrValue(m_strDevId));
                            hmNew.put("Ch", hmData.get("Ch"));
                            hmNew.put("En", m_listStructXmlParam.get(1).getXmlVal());
                            hmNew.put("Ip", hmData.get("Ip"));

                            byte [] sendData = XmlDevice.setSimplePara("Client",
                                    LABEL_EDIT_MA, hmNew);
                            NetManage.getSingleton().reqTap(sendData, TapDefined.CMD_SMART_HOME);
                        }
                        // The dialog stays up until the handler sees a reply labelled OnvifEdit or
                        // WifiSuitEdit, or the activity is destroyed.
                        m_dialogWait.show();

                        break;

                    default:
                        break;
                }
            }
        });

        StructXmlParam structXmlData;
        /** 编号 */
        structXmlData = new StructXmlParam();
        // The device's channel number starts at 0 and is shown starting at 1; for example, a Ch of
        // 3 is shown as 4.
        int iDisplayCh = XmlDevice.getS32Value(hmData.get("Ch")) + 1;
        structXmlData.setXmlVal(XmlDevice.setS32Value(iDisplayCh));
        structXmlData.setOptionName(m_arrayOption[0]);
        structXmlData.setLabel(m_arrayLabel[0]);
        m_listStructXmlParam.add(0, structXmlData);

        /** 启用 */
        structXmlData = new StructXmlParam();
        String strEn = hmData.get("En");
        // A missing or empty En value starts the channel as enabled.
        if (!TextUtils.isEmpty(strEn)) {
            structXmlData.setXmlVal(strEn);
        } else {
            structXmlData.setXmlVal(XmlDevice.setBolValue(true));
        }

        structXmlData.setOptionName(m_arrayOption[1]);
        structXmlData.setLabel(m_arrayLabel[1]);
        m_listStructXmlParam.add(1, structXmlData);

        String strIp = hmData.get("Ip");
        /** IP地址 */
        structXmlData = new StructXmlParam();
        // The emptiness test is on the decoded value, so an encoded empty IP still falls back to
        // 192.168.1.168.
        if (TextUtils.isEmpty(XmlDevice.getStrValue(strIp))) {
            structXmlData.setXmlVal(XmlDevice.setIpValue("192.168.1.168"));
        } else {
            structXmlData.setXmlVal(strIp);
        }

        structXmlData.setOptionName(m_arrayOption[2]);
        structXmlData.setLabel(m_arrayLabel[2]);
        /** 禁止点击，用户不可修改 */
        structXmlData.setEdit(false);
        m_listStructXmlParam.add(2, structXmlData);

        /** 端口号 */
        structXmlData = new StructXmlParam();
        // The port is not read from the channel map: it starts at 554 for ONVIF and at 8000
        // otherwise.
        int iDefPort = m_bIsOnvifType ? DEFAULT_ONVIF_PORT : DEFAULT_MA_PORT;
        structXmlData.setXmlVal(XmlDevice.setS32Value(iDefPort));
        structXmlData.setOptionName(m_arrayOption[3]);
        structXmlData.setLabel(m_arrayLabel[3]);
        m_listStructXmlParam.add(3, structXmlData);

        /** 用户名 */
        structXmlData = new StructXmlParam();
        structXmlData.setXmlVal(XmlDevice.setStrValue(DEFAULT_USER));
        structXmlData.setOptionName(m_arrayOption[4]);
        structXmlData.setLabel(m_arrayLabel[4]);
        m_listStructXmlParam.add(4, structXmlData);

        /** 密码 */
        structXmlData = new StructXmlParam();
        // The password always starts empty; the stored one is not shown.
        structXmlData.setXmlVal(XmlDevice.setPwdValue(""));
        structXmlData.setOptionName(m_arrayOption[5]);
        structXmlData.setLabel(m_arrayLabel[5]);
        m_listStructXmlParam.add(5, structXmlData);

        structXmlData = new StructXmlParam();
        // This row has no label or value. Together with the save row it fixes the list at eight
        // rows, and other code reads rows 1 and 3 by index.
        structXmlData.setType(4);
        m_listStructXmlParam.add(6, structXmlData);

        /** 保存 */
        structXmlData = new StructXmlParam();
        structXmlData.setType(16);
        structXmlData.setOptionName(getString(R.string.all_save));
        m_listStructXmlParam.add(7, structXmlData);

        m_adapterXmlParam.notifyDataSetChanged();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document mDocument = stDocument.getDocument();
                    String [] strArrLabel = stDocument.getArrayLabels();
                    String strThirdLabel = strArrLabel[strArrLabel.length - 1];

                    // Replies to other commands are ignored, and the dialog stays up.
                    if (LABEL_EDIT_ONVIF.equals(strThirdLabel) || LABEL_EDIT_MA.equals(strThirdLabel)) {
                        if (m_dialogWait.isShowing()) {
                            m_dialogWait.dismiss();
                        }

                        if (XmlDevice.parseReqIsSuccess(mDocument, strArrLabel)) {
                            ToastUtil.showTips(R.string.all_ctrl_success);
                            // RESULT_OK makes the channel list screen reload all channels from
                            // offset 0.
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                    break;

            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is closed first, so its window does not outlive the
        // activity.
        if (m_dialogWait.isShowing()) {
            m_dialogWait.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 创建activity返回处理
     * @param requestCode 请求code
     * @param resultCode 返回码
     * @param data 附加数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The editor and search screens register their own handlers, so this screen registers
        // again when it comes back.
        NetManage.getSingleton().registerHandler(m_handler);

        if (resultCode == RESULT_OK) {
            // A RESULT_OK result is assumed to carry extras with a PARA value.
            Bundle bundle = data.getExtras();

            String strOther = bundle.getString("PARA");
            // For the search (code 2) this writes into row 2, the IP row. Tapping the IP row
            // returns before any editor starts when its label is Ip, which leaves code 2 to the
            // search.
            m_listStructXmlParam.get(requestCode).setXmlVal(strOther);

            /** requestCode = 2 时，手动搜索 */
            if (requestCode == 2) {
                /** 按照手动修改处理，将网络类型改为ONVIF类型 */
                m_bIsOnvifType = true;

                // The stored map takes over Uuid and SvrUrl at save time.
                m_hmSearchLabel = (HashMap<String, String>) data.getExtras().getSerializable("IT_HMDATA");
                /** 启用 */
                m_listStructXmlParam.get(1).setXmlVal(XmlDevice.setBolValue(true));
                /** 端口号 */
                m_listStructXmlParam.get(3).setXmlVal(XmlDevice.setS32Value(DEFAULT_ONVIF_PORT));
            }

            // Called only on RESULT_OK; a cancelled edit leaves the rows and the list view as they
            // were.
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * 各控件点击事件监听
     */
    public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_more) {
                Intent intent = new Intent(m_context, SettingChOnvifSearchActivity.class);
                intent.putExtra("IT_DEV_ID", m_strDevId);
                // Request code 2 tells onActivityResult to treat the result as a search and switch
                // to the ONVIF form.
                startActivityForResult(intent,2);
            }
        }
    };
}
