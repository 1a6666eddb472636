/*
 * Loads the list of a device's video channels in pages and shows one row per entry that has a Ch
 * value. onCreate asks for offset 0. Each reply goes from m_handler to processGetChannel, which
 * appends rows and asks for the next offset until offset plus page size reaches Total. Tapping a
 * row whose Mode is 1 opens the IPC channel editor with that row's map. When the editor returns
 * RESULT_OK, the list is reloaded from offset 0, and the offset-0 branch clears the old rows
 * first.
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

import com.adapter.AdapterXmlParam;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通道管理界面
 *
 */
public class SettingVideoChannelActivity extends MaBaseActivity {
    private Context m_context;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterXmlParam;

    private String m_strDevId;
    /**
     * These labels are used both to build the request and to recognize its reply;
     * m_strThirdLabelGet must match in both places.
     */
    private String m_strSecondLabel = "Client";
    private String m_strThirdLabelGet = "GetChInfo";
    /**
     * Every raw entry received, including those without Ch.
     */
    private StructMuxList m_stMuxList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_video_channel);
        setBackButton();

        NetManage.getSingleton().registerHandler(m_handler);

        m_context = this;
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_listStructXmlParam = new ArrayList<>();
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);

        m_stMuxList = new StructMuxList();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        lvSetting.setAdapter(m_adapterXmlParam);

        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int iPosition, long lId) {
                // The position indexes m_listStructXmlParam, which holds only entries with Ch. It
                // is not an index into m_stMuxList, which also keeps the entries without Ch.
                HashMap<String, String> hmData = m_listStructXmlParam.get(iPosition).getMapLabel();
                if (hmData.containsKey("Mode") && hmData.get("Mode") != null) {
                    // Rows whose Mode is not 1, or that have no Mode, ignore the tap.
                    if (XmlDevice.getS32Value(hmData.get("Mode")) == 1){
                        Intent intent = new Intent(m_context, SettingVideoChannelIpcActivity.class);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        /** 通道信息 */
                        intent.putExtra("IT_HMDATA", hmData);

                        // The position is used as the request code, but onActivityResult ignores
                        // it and reloads the whole list.
                        startActivityForResult(intent, iPosition);
                    }
                }
            }
        });

        // The animation started here is stopped by the first XML reply of any kind. Later pages
        // therefore load without it.
        reqGetChInfo(0);
        changeState(1);
    }


    private void processGetChannel(StructDocument stDocument) {
        // A null parse result ends paging for this reply without changing the list.
        StructMuxList stMuxList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(),
                "Client", m_strThirdLabelGet);
        if (stMuxList == null) {
            return;
        }

        // A reply at offset 0 starts a (re)load, so old rows and raw entries are dropped. Later pages
        // are added to them.
        if (m_listStructXmlParam != null && stMuxList.getOffset() == 0) {
            m_listStructXmlParam.clear();
            m_stMuxList.getLabelData().clear();
        }

        for (int i = 0; i < stMuxList.getLabelData().size(); i++) {
            HashMap<String, String> hmData = stMuxList.getLabelData().get(i);

            StructXmlParam structXmlData = new StructXmlParam();

            // Only entries with a Ch become rows. The others are still added to m_stMuxList a few
            // lines below.
            if (hmData.containsKey("Ch") && hmData.get("Ch") != null) {
                structXmlData.setType(22);
                structXmlData.setMapLabel(hmData);
                m_listStructXmlParam.add(structXmlData);
            }
        }

        m_stMuxList.getLabelData().addAll(stMuxList.getLabelData());
        m_stMuxList.setTotal(stMuxList.getTotal());
        m_stMuxList.setOffset(stMuxList.getOffset());

        // Example: a page at offset 0 with 10 entries and Total 25 gives 10. The next page gives
        // 20, and a last page of 5 gives 25, which is not below 25, so requests stop. A page with
        // no entries asks for its own offset again while that offset is below Total.
        int iOffset = stMuxList.getLabelData().size() + stMuxList.getOffset();
        if (iOffset < stMuxList.getTotal()) {
            reqGetChInfo(iOffset);
        }
        // The adapter is told of each page, so the list never shows rows it was not told of.
        m_adapterXmlParam.notifyDataSetChanged();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MsgDefined.CMD_XML:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String [] strArrLabel = stDocument.getArrayLabels();
                    String strThirdLabel = strArrLabel[strArrLabel.length - 1];

                    // The animation is stopped for any XML reply, before the label is checked.
                    changeState(2);
                    if (m_strThirdLabelGet.equals(strThirdLabel)) {
                        processGetChannel(stDocument);
                    }
                    break;

            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor registers its own handler, so this screen registers again to receive replies
        // once it is back in front.
        NetManage.getSingleton().registerHandler(m_handler);
        if (resultCode == RESULT_OK) {
            // Only a successful edit triggers a reload. Offset 0 makes processGetChannel drop the
            // old rows before adding the new ones.
            reqGetChInfo(0);
            changeState(1);
        }
    }

    private void reqGetChInfo(int iOffset) {
        HashMap<String, String> hmData = new HashMap<>();
        // The offset is the only value sent. The label array passed below fixes the order of
        // Total, Offset and Ln in the request.
        hmData.put("Offset", XmlDevice.setS32Value(iOffset));

        byte[] sendData = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
                m_strThirdLabelGet, hmData,
                new String[]{"Total", "Offset", "Ln"});

        NetManage.getSingleton().reqTap(sendData, TapDefined.CMD_SMART_HOME);
    }

    /**
     * Value 1 shows and starts the loading animation, and 2 stops and hides it; any other value
     * does nothing.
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
}
