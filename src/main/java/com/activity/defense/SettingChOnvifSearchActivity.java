/*
 * Lists the ONVIF cameras an NVR reports and returns the one tapped. onCreate registers m_handler
 * with NetManage and sends the first OnvifSearch request at offset 0. Each XML reply whose last
 * label is OnvifSearch appends its rows to m_listCamera and a display line to m_listIp. The
 * handler then asks for the next page until the count reaches Total or a page comes back empty.
 * The two lists stay index-parallel, so a click position picks the matching camera row.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ONVIF cameras the NVR (IT_DEV_ID) finds on its network: Client/OnvifSearch, paged to Total. A
 * picked camera goes back with RESULT_OK: PARA its Ip value, IT_HMDATA its whole row (Uuid, SvrUrl).
 */
public class SettingChOnvifSearchActivity extends MaBaseActivity {
    private String m_strDevId;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    /**
     * Raw rows as received; kept parallel to m_listIp, which holds the lines the list actually
     * shows.
     */
    private List<HashMap<String, String>> m_listCamera;
    private List<String> m_listIp;
    private ArrayAdapter<String> m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setTitle(R.string.setting_onvif_search);
        setBackButton();

        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_listCamera = new ArrayList<>();
        m_listIp = new ArrayList<>();
        // The adapter shows m_listIp itself, so the list only redraws when notifyDataSetChanged
        // runs after the last page.
        m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, m_listIp);
        ListView lvCamera = (ListView) findViewById(R.id.lv_setting_system);
        lvCamera.setAdapter(m_adapter);
        lvCamera.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int iPosition, long lId) {
                // The same position in m_listCamera matches the tapped line, because the handler
                // fills both lists together, row by row.
                HashMap<String, String> hmCamera = m_listCamera.get(iPosition);
                Intent intent = new Intent();
                intent.putExtra("PARA", hmCamera.get("Ip"));
                intent.putExtra("IT_HMDATA", hmCamera);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        reqSearch(0);
    }

    private void reqSearch(int s32Offset) {
        HashMap<String, String> hmData = new HashMap<>();
        // Offset is the first row of the page the device should return.
        hmData.put("Offset", XmlDevice.setS32Value(s32Offset));
        byte[] sendData = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "OnvifSearch", hmData,
                new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(sendData, TapDefined.CMD_SMART_HOME);
        // The loading animation runs from each request until the last page or an error reply
        // arrives.
        m_ivLoading.setVisibility(View.VISIBLE);
        m_loadAnim.start();
    }

    private void stopLoading() {
        m_loadAnim.stop();
        m_ivLoading.setVisibility(View.INVISIBLE);
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != MsgDefined.CMD_XML) {
                return false;
            }
            StructDocument stDocument = (StructDocument) msg.obj;
            String[] strArrLabel = stDocument.getArrayLabels();
            // Replies to other commands that reach this handler are ignored by this check.
            if (!"OnvifSearch".equals(strArrLabel[strArrLabel.length - 1])) {
                return false;
            }
            StructMuxList stMuxList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), "Client", "OnvifSearch");
            // A null parse means the reply holds no list, so the search ends and the device's
            // result is shown as a toast.
            if (stMuxList == null) {
                stopLoading();
                XmlDevice.showXmlResultToastTips(stDocument.getDocument(), strArrLabel);
                return false;
            }
            for (HashMap<String, String> hmCamera : stMuxList.getLabelData()) {
                m_listCamera.add(hmCamera);
                String strName = XmlDevice.getStrResult(hmCamera.get("Name"));
                m_listIp.add(XmlDevice.getStrResult(hmCamera.get("Ip")) + (strName.isEmpty() ? "" : "  " + strName));
            }
            // The next offset is where this page started plus its row count: offset 0 with 5 rows
            // and Total 12 asks next at 5, then at 10, and stops at 12.
            int s32Offset = stMuxList.getOffset() + stMuxList.getLabelData().size();
            // An empty page also ends the loop, so a Total larger than the rows the device returns
            // cannot cause endless requests.
            if (!stMuxList.getLabelData().isEmpty() && s32Offset < stMuxList.getTotal()) {
                reqSearch(s32Offset);
            } else {
                stopLoading();
                m_adapter.notifyDataSetChanged();
                if (m_listCamera.isEmpty()) {
                    ToastUtil.showTips(R.string.setting_onvif_search_none);
                }
            }
            return false;
        }
    });
}
