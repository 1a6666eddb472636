/*
 * Shows the system log of one device for one calendar day as a list, fetched page by page over the
 * network. onCreate builds today's day range, registers m_handler with NetManage and sends the
 * first GetLog request at offset 0. getDataList encodes the range, log type and offset, then
 * starts the loading animation. Each GetLog reply is parsed by processXmlForLogs and appended to
 * m_stLogEvent; while fewer entries are held than the reported total, m_handler answers with the
 * next request at the current list size. Picking a day in the date dialog clears the collected
 * entries and restarts the chain from offset 0.
 */
package com.activity.defense;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.adapter.AdapterLogXml;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.PullAbleLoadMoreListView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 系统日志界面
 */
public class MaLogSystemActivity extends MaBaseActivity implements PullAbleLoadMoreListView.OnLoadListener{

    /**
     * Pull-up list showing m_stLogEvent's entries. Its footer gets changeState(1) with each
     * request, 2 when nothing is fetched or a chain ends, and 3 once all entries are in or a reply
     * fails to parse.
     */
    private PullAbleLoadMoreListView m_lvSettingLog;

    /**
     * Device id from the IT_DEV_ID extra, used as the target of every GetLog request.
     */
    private String m_strDevId;
    /**
     * Start and end of the selected day in the form year.MM.dd.HH.mm.ss. Both are always set
     * together for the same day, from 00.00.00 to 23.59.59.
     */
    private String m_strTimeS; // 开始时间
    private String m_strTimeE; // 结束时间

    // 标签字符串数组
    private String[] m_arrayLabel;

    /**
     * Fed the whole accumulated list after every GetLog reply that parses.
     */
    private AdapterLogXml m_adapterLogXml;
    /**
     * True from each getDataList call until a reply shows all entries fetched; onLoad checks it so
     * a second request chain is not started alongside a running one.
     */
    private boolean m_bIsLoading;

    /**
     * Accumulates the entries of all pages for the selected day and keeps the total and offset
     * from the latest reply. The date dialog's OK button resets it.
     */
    private StructLogEvent m_stLogEvent;

    /**
     * Title-bar icon that serves both as the date-picker button and as the host of the loading
     * animation; changeState swaps between the two roles.
     */
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;

    /**
     * Each showSetTimeDialog call replaces both the dialog and the picker; btn_ok reads the date
     * from the current picker.
     */
    private Dialog m_dialogSetDate;
    private DatePicker m_datePicker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bypass);
        setBackButton();
        setTitle(R.string.setting_dev_log_sys);
        m_ivLoading = (ImageView) ViewUtil.setViewListener(this, R.id.iv_more, m_onClickListener);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setVisibility(View.VISIBLE);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_lvSettingLog = (PullAbleLoadMoreListView) findViewById(R.id.lv_list);

        m_arrayLabel = getResources().getStringArray(R.array.GetLogLabel);

        m_adapterLogXml = new AdapterLogXml(this, null, 2);
        m_lvSettingLog.setAdapter(m_adapterLogXml);
        m_lvSettingLog.setOnLoadListener(this);

        Calendar calendar = Calendar.getInstance();
        int s32Year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added. %02d pads a single-digit month or day, e.g.
        // 7 becomes 07.
        int s32Month = calendar.get(Calendar.MONTH) + 1;
        int s32Day = calendar.get(Calendar.DAY_OF_MONTH);
        m_strTimeS = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
        m_strTimeE = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);

        m_stLogEvent = new StructLogEvent();

        // Replies to the GetLog requests arrive as message MsgDefined.CMD_XML in m_handler.
        NetManage.getSingleton().registerHandler(m_handler);

        // Registration comes first so the reply to this request reaches m_handler. This call also
        // starts the animation that m_handler stops, so m_loadAnim exists before any reply
        // arrives.
        getDataList(0);
    }

    /**
     * Builds a date dialog whose Cancel and OK buttons go to m_onClickListener. The margin loop
     * requires the DatePicker's first child to be a LinearLayout whose first child is another
     * LinearLayout holding the NumberPicker columns; any other structure makes the casts throw
     * ClassCastException.
     */
    private void showSetTimeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_set_date, null);
        m_datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        LinearLayout ll_1 = (LinearLayout) m_datePicker.getChildAt(0);
        LinearLayout ll_2 = (LinearLayout) ll_1.getChildAt(0);

        for (int i = 0; i < ll_2.getChildCount(); i++) {
            View v = ll_2.getChildAt(i);
            if (v instanceof NumberPicker) {
                NumberPicker mNumberPicker = (NumberPicker) v;
                ViewGroup.LayoutParams lp = mNumberPicker.getLayoutParams();
                ViewGroup.MarginLayoutParams mlp;
                // Layout params without margin support are copied into MarginLayoutParams so
                // setMargins can apply. The margin values are in pixels.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    mlp = (ViewGroup.MarginLayoutParams) lp;
                } else {
                    mlp = new ViewGroup.MarginLayoutParams(lp);
                }
                // 间隔距离
                mlp.setMargins(5, 0, 5, 0);
                mNumberPicker.setLayoutParams(mlp);
            }
        }
        ButtonUtil.setButtonListener(view, R.id.btn_no, m_onClickListener);
        ButtonUtil.setButtonListener(view, R.id.btn_ok, m_onClickListener);
        m_dialogSetDate = new Dialog(this, R.style.BaseDialogStyle);
        m_dialogSetDate.setContentView(view);
        m_dialogSetDate.show();
    }

    /**
     * Called by the list on pull-up. With 20 of 45 entries held and no chain running, it requests
     * offset 20.
     */
    @Override
    public void onLoad(PullAbleLoadMoreListView pullableListView) {
        if (!m_bIsLoading && m_stLogEvent.getList().size() < m_stLogEvent.getTotal()) {
            getDataList(m_stLogEvent.getList().size());
        } else {
            // Nothing to fetch or a chain already running: the list footer leaves its loading
            // state; a running chain keeps its flag.
            m_lvSettingLog.changeState(2);
        }
    }

    /**
     * Sends one GetLog request covering m_strTimeS to m_strTimeE, starting at entry s32Offset,
     * then marks loading on the icon, the footer and m_bIsLoading. The reply arrives later through
     * m_handler, which may call this again for the next page.
     */
    private void getDataList(int s32Offset) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("TimeS", "DTA,19|" + m_strTimeS);
        map.put("TimeE", "DTA,19|" + m_strTimeE);
        map.put("Type", "TYP,SYSTEM|" + 2);
        map.put("Offset", XmlDevice.setS32Value(s32Offset));

        // The map and the resource label array are encoded into request bytes addressed to
        // m_strDevId.
        byte[] arrayTx = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client",
                "GetLog", map, m_arrayLabel);

        NetManage.getSingleton().reqTap(arrayTx, TapDefined.CMD_SMART_HOME);

        changeState(1);
        m_lvSettingLog.changeState(1);
        m_bIsLoading = true;
    }


    // 处理设备上传的GetLog XML信息
    private StructLogEvent processXmlForLogs(StructDocument stDocument) {
        StructMuxData stMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument()
                , "Client", "GetLog");
        // A document with no Client/GetLog data yields null, which m_handler reports as a failed
        // refresh.
        if (stMuxData == null) {
            return null;
        }

        // A fresh object per reply; m_handler merges its list, total and offset into m_stLogEvent.
        StructLogEvent stLogEvent = new StructLogEvent();

        // 解析标签信息
        if (stMuxData.getMapLabel() != null) {
            HashMap<String, String> mapLabel = stMuxData.getMapLabel();
            // Total, Offset and Type are read only when present and non-null; a missing one is not
            // set on stLogEvent.
            if ((mapLabel.containsKey("Total")) && (mapLabel.get("Total") != null)) {
                int s32Total = XmlDevice.getS32Value(mapLabel.get("Total"));
                stLogEvent.setTotal(s32Total);
            }
            if ((mapLabel.containsKey("Offset")) && (mapLabel.get("Offset") != null)) {
                int s32Offset = XmlDevice.getS32Value(mapLabel.get("Offset"));
                stLogEvent.setOffset(s32Offset);
            }
            if ((mapLabel.containsKey("Type")) && (mapLabel.get("Type") != null)) {
                int s32Type = XmlDevice.getS32Value(mapLabel.get("Type"));
                stLogEvent.setLogType(s32Type);
            }
        }
        // 解析数据列表信息
        if (stMuxData.getListData() != null) {
            StructMuxList stMuxlist = stMuxData.getListData();
            // Each row becomes one log entry. Null rows are skipped, and a missing field becomes
            // null for strings or 0 for numbers. The last two addLog arguments are always null
            // here.
            for (int i = 0; i < stMuxlist.getLabelData().size(); i++) {
                HashMap<String, String> map = stMuxlist.getLabelData().get(i);
                if (map != null) {
                    String strTime = null;
                    if ((map.containsKey("Time")) && (map.get("Time") != null)) {
                        strTime = XmlDevice.getStrResult(map.get("Time"));
                    }
                    String strCid = null;
                    if ((map.containsKey("Cid")) && (map.get("Cid") != null)) {
                        strCid = XmlDevice.getStrResult(map.get("Cid"));
                    }
                    int s32Num = 0;
                    if ((map.containsKey("Num")) && (map.get("Num") != null)) {
                        s32Num = XmlDevice.getS32Value(map.get("Num"));
                    }
                    int s32OptCode = 0;
                    if ((map.containsKey("OptCode")) && (map.get("OptCode") != null)) {
                        s32OptCode = XmlDevice.getS32Value(map.get("OptCode"));
                    }
                    int s32OptType = 0;
                    if ((map.containsKey("OptType")) && (map.get("OptType") != null)) {
                        s32OptType = XmlDevice.getS32Value(map.get("OptType"));
                    }
                    String strOperator = null;
                    if ((map.containsKey("Operator")) && (map.get("Operator") != null)) {
                        strOperator = XmlDevice.getStrResult(map.get("Operator"));
                    }
                    int s32Event = 0;
                    if ((map.containsKey("Event")) && (map.get("Event") != null)) {
                        s32Event = XmlDevice.getS32Value(map.get("Event"));
                    }
                    stLogEvent.addLog(strTime, strCid, s32Num, s32OptCode, s32OptType
                            , strOperator, s32Event, null, null);
                }
            }
        }
        return stLogEvent;
    }

    /**
     * Shared by the title icon and both dialog buttons.
     */
    View.OnClickListener m_onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.iv_more:
                    showSetTimeDialog();
                    break;

                case R.id.btn_ok:
                    m_dialogSetDate.dismiss();
                    // Clearing the list and the total before requesting offset 0 keeps the
                    // previous day's pages out of the new list.
                    m_stLogEvent.getList().clear();
                    m_stLogEvent.setTotal(0);
                    // DatePicker的月份从0开始
                    m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_datePicker.getYear()
                            , m_datePicker.getMonth() + 1, m_datePicker.getDayOfMonth());
                    m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_datePicker.getYear()
                            , m_datePicker.getMonth() + 1, m_datePicker.getDayOfMonth());
                    getDataList(0);
                    break;

                case R.id.btn_no:
                    m_dialogSetDate.dismiss();
                    break;
            }
        }
    };

    /**
     * Receives NetManage replies on the looper of the thread that created the activity, and always
     * returns false.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Every MsgDefined.CMD_XML reply stops the animation, even one for another label. Only a GetLog
                // reply touches the list. The label array must hold at least one entry.
                case MsgDefined.CMD_XML: {
                    StructDocument stDocument = (StructDocument) msg.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String strLastLabel = arrayLabels[arrayLabels.length - 1];
                    changeState(2);
                    if (strLastLabel.equals("GetLog")) {
                        StructLogEvent stLogEvent = processXmlForLogs(stDocument);
                        if (stLogEvent != null) {
                            // Appends the page and takes Total and Offset from the reply. With
                            // Total 45 and 20 entries held, the next request asks for offset 20.
                            // Once 45 entries are held, the chain ends, the flag clears and the
                            // footer ends in state 3.
                            m_stLogEvent.getList().addAll(stLogEvent.getList());
                            m_stLogEvent.setTotal(stLogEvent.getTotal());
                            m_stLogEvent.setOffset(stLogEvent.getOffset());
                            if (m_stLogEvent.getList().size() < m_stLogEvent.getTotal()) {
                                getDataList(m_stLogEvent.getList().size());
                            } else {
                                m_lvSettingLog.changeState(2);
                                m_bIsLoading = false;
                                if (m_stLogEvent.getTotal() <= m_stLogEvent.getList().size()) {
                                    m_lvSettingLog.changeState(3);
                                }
                            }
                        } else {
                            ToastUtil.showTips(R.string.all_refresh_fail);
                            m_lvSettingLog.changeState(3);
                            // Returning here skips the adapter update below, so the list keeps
                            // what it already showed.
                            return false;
                        }
                        // Runs after every parsed page, including pages that start another
                        // request, so entries appear while the chain continues.
                        m_adapterLogXml.updateData(m_stLogEvent.getList());
                        m_adapterLogXml.notifyDataSetChanged();
                    }
                    break;
                }

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * State 1 shows the loading animation and makes the icon unclickable, so the date dialog
     * cannot open mid-request. State 2 stops the animation and restores the date icon. State 2
     * needs m_loadAnim from an earlier state 1.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_ivLoading.setClickable(false);
                m_ivLoading.setImageResource(android.R.color.transparent);
                m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
                m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
                m_loadAnim.start();
                break;

            case 2:
                m_loadAnim.stop();
                m_ivLoading.setClickable(true);
                m_ivLoading.setBackgroundResource(android.R.color.transparent);
                m_ivLoading.setImageResource(R.drawable.select_time);
                break;

            default:
                break;
        }
    }
}
