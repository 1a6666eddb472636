/*
 * Shows a three-row video settings menu for one device, whose id arrives in the "IT_DEV_ID" extra.
 * The first two rows open other screens and pass that id on. The third row sends a one-key
 * configuration request through NetManage and starts a loading animation. The animation runs until
 * the handler sees a reply whose last label is IpcOneKeyConfig; it then stops the animation and
 * shows a toast with the result. The handler is registered on create and on resume, and
 * unregistered on destroy.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class SettingVideoActivity extends MaBaseActivity {
    private Context m_context;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private List<StructEditItem> m_listStructXmlParam;
    private AdapterSimpleEdit m_simpleTextAdapter;

    private String m_strDevId;
    /**
     * The positions match the order in which onCreate adds the rows (channels, channel mode,
     * one-key setup), so reordering the rows means changing these cases too.
     */
    private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int iPosition, long lId) {
            Intent intent = new Intent();
            // Every row gets the device id, but only positions 0 and 1 start the intent; position
            // 2 only uses the id for its request.
            intent.putExtra("IT_DEV_ID", m_strDevId);
            switch (iPosition){
                case 0:
                    intent.setClass(m_context, SettingVideoChannelActivity.class);
                    startActivity(intent);
                    break;

                case 1:
                    intent.setClass(m_context, SettingChModeActivity.class);
                    startActivity(intent);
                    break;

                case 2:
                    ToastUtil.showTips(R.string.setting_start_key_settings);

                    // The request goes out before the animation starts. Only a reply whose last
                    // label is IpcOneKeyConfig, seen in m_handler, stops the animation again.
                    reqOneKeySetting(m_strDevId);
                    changeState(1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_dev_video);
        setBackButton();

        // The handler is registered before any request can be sent, so replies to this screen's
        // requests reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);

        m_context = this;
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // The foreground image is cleared, so only the background frames show. The cast on the
        // next line requires loading_anim to be an animation drawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_listStructXmlParam = new ArrayList<>();
        StructEditItem structXmlData;

        // All three rows use the same item type with no value; only the label text differs.
        structXmlData = new StructEditItem(getString(R.string.setting_video_channel), null, 7);
        m_listStructXmlParam.add(structXmlData);

        structXmlData = new StructEditItem(getString(R.string.setting_channel_mode), null, 7);
        m_listStructXmlParam.add(structXmlData);

        structXmlData = new StructEditItem(getString(R.string.setting_dev_one_key_set), null, 7);
        m_listStructXmlParam.add(structXmlData);

        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructXmlParam);
        lvSetting.setAdapter(m_simpleTextAdapter);
        lvSetting.setOnItemClickListener(m_onItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A row screen registers its own handler on create, so this one registers again on return.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onDestroy() {
        // Replies that come after this screen is gone no longer reach it.
        NetManage.getSingleton().unregisterHandler(m_handler);
        super.onDestroy();
    }

    /**
     * 一键配置
     * @param strDevId 设备ID
     */
    private void reqOneKeySetting(String strDevId) {
        // The request carries the labels Client and IpcOneKeyConfig; the handler matches the reply
        // on that same last label.
        final byte [] sendData = XmlDevice.setSimplePara(strDevId, "Client",
                "IpcOneKeyConfig");
        NetManage.getSingleton().reqTap(sendData, TapDefined.CMD_SMART_HOME);
    }

    /**
     * Value 1 shows and starts the animation, and 2 stops and hides it; any other value does
     * nothing.
     */
    private void changeState(int nMsg) {
        switch (nMsg) {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;

            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Only CMD_XML messages are handled. The last entry of the reply's label array is taken as the
     * command name, so an empty label array would throw here.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document mDocument = stDocument.getDocument();
                    String [] strArrLabel = stDocument.getArrayLabels();
                    String strThirdLabel = strArrLabel[strArrLabel.length - 1];

                    // Replies to other commands fall through untouched, and the animation keeps
                    // running.
                    if ("IpcOneKeyConfig".equals(strThirdLabel)) {
                        changeState(2);
                        XmlDevice.showXmlResultToastTips(mDocument, strArrLabel);
                    }
                    break;

            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });
}
