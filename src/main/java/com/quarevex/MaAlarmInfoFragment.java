/*
 * Shows the alarm records of the account's devices and can narrow them to one local day.
 * updateAlarmData starts a fetch, and reqAlarmList asks for one page at a time. m_handler appends
 * each GetAlarmList reply to m_listMapLoad and asks for the next page until Total is reached. It
 * then swaps the full set into m_listMapAlarm, and updateListView copies the records of the picked
 * day into m_listMapShow, which the adapter and the row clicks read. Replies only arrive once
 * registerHandler has put m_handler on NetManage. A time-out or an Err reply ends the fetch and
 * leaves the old records on screen.
 */
package com.quarevex;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaSingleAlarmInfoActivity;
import com.ndk.manage.NetManage;
import com.ndk.manage.TaskDispatcher;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.struct.StructTask;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DateUtil;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Alarm records of the account's devices (Pat/GetAlarmList, paged by Offset), newest first,
 * optionally only those of one day picked in showSelectTimeDialog. A row opens
 * MaSingleAlarmInfoActivity with the record.
 */
public class MaAlarmInfoFragment extends MaBaseFragment {

    private Context m_context;
    private TextView m_tvEmpty;
    private AlarmInfoAdapter m_adapter;
    /** Every record fetched (parsed without types), and those shown. */
    private List<HashMap<String, Object>> m_listMapAlarm = new ArrayList<>();
    private final List<HashMap<String, Object>> m_listMapShow = new ArrayList<>();
    /**
     * Pages of the fetch under way. Its size is the next Offset, and it replaces m_listMapAlarm
     * only once complete, so a failed fetch changes nothing shown.
     */
    private List<HashMap<String, Object>> m_listMapLoad;
    /**
     * True from updateAlarmData until the last page, an Err reply or a time-out. It blocks a
     * second fetch, and while it is false the handler drops XML replies.
     */
    private boolean m_bIsLoading;
    /** "yyyy.MM.dd" of the day shown, null for all days. */
    private String m_strSelectDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_context = getContext();
        View view = inflater.inflate(R.layout.fragment_ma_alarm_info, container, false);
        m_tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        ListView lvAlarm = (ListView) view.findViewById(R.id.lv_alarm_info);
        m_adapter = new AlarmInfoAdapter();
        lvAlarm.setAdapter(m_adapter);
        lvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
                Intent intent = new Intent(m_context, MaSingleAlarmInfoActivity.class);
                // The position indexes m_listMapShow, the filtered list the adapter draws, not
                // m_listMapAlarm.
                intent.putExtra("IT_HMDATA", m_listMapShow.get(s32Position));
                startActivity(intent);
            }
        });
        // Shows records fetched before the view existed, when updateListView returned early for
        // want of an adapter.
        updateListView();
        return view;
    }

    @Override
    public void registerHandler() {
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /** Fetches the records again from the first page. */
    public void updateAlarmData() {
        if (m_bIsLoading) {
            return;
        }
        m_bIsLoading = true;
        // A fresh list restarts the Offset at 0, while the previous records stay shown until the
        // new set is complete.
        m_listMapLoad = new ArrayList<>();
        reqAlarmList();
    }

    private void reqAlarmList() {
        HashMap<String, String> hmLabel = new HashMap<>();
        hmLabel.put("Account", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        // Offset counts the records already received: once 40 have arrived, the next request
        // starts at 40.
        hmLabel.put("Offset", XmlDevice.setS32Value(m_listMapLoad.size()));
        StructTask task = new StructTask();
        task.setCmd(3);
        task.setSecondLabel("Pat");
        task.setThirdLabel("GetAlarmList");
        task.setMapLabel(hmLabel);
        task.setTapDef(TapDefined.CMD_QUERY_ALARM_INFO);
        TaskDispatcher.getInstance().addTask(task);
    }

    /** A date dialog: the day picked is shown alone; "All" shows every record again. */
    public void showSelectTimeDialog() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(m_context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int s32Year, int s32Month, int s32Day) {
                // The picker's month is zero-based, hence the +1. Zero padding makes the string
                // match the start of getLocalTime's "yyyy.MM.dd.HH.mm.ss", e.g. month index 2
                // gives ".03.".
                m_strSelectDate = String.format(Locale.US, "%04d.%02d.%02d", s32Year, s32Month + 1, s32Day);
                updateListView();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The neutral button clears the day, so every fetched record is listed again.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.alarm_info_all_days),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        m_strSelectDate = null;
                        updateListView();
                    }
                });
        dialog.show();
    }

    /** The record's time in the phone's time zone ("yyyy.MM.dd.HH.mm.ss"); UTC from server version 1003 on. */
    private static String getLocalTime(HashMap<String, Object> hmAlarm) {
        String strTime = XmlDevice.getStrValue((String) hmAlarm.get("AlarmTime"));
        // Both the row text and the day filter use this value, so the filtered day follows the
        // phone's time zone the rows display.
        return SharedPreferencesUtil.getServerVersion() > 1002 ? DateUtil.utc2Local(strTime) : strTime;
    }

    private void updateListView() {
        // Before onCreateView there is no adapter or view; the records wait in m_listMapAlarm and
        // are shown once the view is built.
        if (m_adapter == null) {
            return;
        }
        m_listMapShow.clear();
        for (HashMap<String, Object> hmAlarm : m_listMapAlarm) {
            // A prefix test on the local time string, so a record belongs to the picked day only
            // if its converted time starts with that day.
            if (m_strSelectDate == null || getLocalTime(hmAlarm).startsWith(m_strSelectDate)) {
                m_listMapShow.add(hmAlarm);
            }
        }
        // The empty text names the picked day when a filter is on, so an empty day reads
        // differently from no records at all.
        m_tvEmpty.setText(m_strSelectDate == null ? m_context.getString(R.string.alarm_info_none)
                : m_context.getString(R.string.alarm_info_none_on, m_strSelectDate));
        m_tvEmpty.setVisibility(m_listMapShow.isEmpty() ? View.VISIBLE : View.GONE);
        m_adapter.notifyDataSetChanged();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A time-out ends only a fetch under way, and only then is the tip shown; pages
            // already gathered in m_listMapLoad are dropped.
            if (msg.what == MsgDefined.CMD_TIME_OUT) {
                if (m_bIsLoading) {
                    m_bIsLoading = false;
                    ToastUtil.showTips(R.string.all_network_timeout);
                }
                return false;
            }
            // Other messages, and replies arriving after the fetch ended (e.g. after a time-out),
            // are ignored.
            if (msg.what != MsgDefined.CMD_XML || !m_bIsLoading) {
                return false;
            }
            StructDocument structDocument = (StructDocument) msg.obj;
            String[] arrayLabels = structDocument.getArrayLabels();
            // The last label names the command; replies to other commands on the shared handler
            // pass through.
            if (!"GetAlarmList".equals(arrayLabels[arrayLabels.length - 1])) {
                return false;
            }
            HashMap<String, Object> hmList = XmlDevice.parseLnListNoType(structDocument.getDocument(), arrayLabels);
            // Any Err other than "00" ends the fetch and keeps the records already shown.
            if (!"00".equals(hmList.get("Err"))) {
                m_bIsLoading = false;
                ToastUtil.showTips(R.string.alarm_info_load_fail);
                return false;
            }
            List<HashMap<String, Object>> listPage = (List<HashMap<String, Object>>) hmList.get("Ln");
            m_listMapLoad.addAll(listPage);
            // Asks again while the page had records and fewer than Total are held: with Total "45"
            // and 40 received, the next request uses Offset 40. An empty page ends the fetch even
            // below Total.
            if (!listPage.isEmpty() && m_listMapLoad.size() < XmlDevice.changeStrToS32((String) hmList.get("Total"))) {
                reqAlarmList();
                return false;
            }
            m_bIsLoading = false;
            // The complete set replaces the old one in a single step, then is filtered for
            // display.
            m_listMapAlarm = m_listMapLoad;
            updateListView();
            return false;
        }
    });

    /**
     * Draws m_listMapShow; each row is the device alias with the zone, the alarm text and the
     * local time.
     */
    private class AlarmInfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return m_listMapShow.size();
        }

        @Override
        public Object getItem(int s32Position) {
            return m_listMapShow.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(m_context).inflate(R.layout.item_alarm_info, parent, false);
            }
            HashMap<String, Object> hmAlarm = m_listMapShow.get(s32Position);
            // The zone name follows the alias after two spaces, and is left out when it is empty.
            String strZoneName = XmlDevice.getStrValue((String) hmAlarm.get("ZoneName"));
            ((TextView) convertView.findViewById(R.id.tv_alarm_dev)).setText(
                    XmlDevice.getStrValue((String) hmAlarm.get("DevAlias")) + (strZoneName.isEmpty() ? "" : "  " + strZoneName));
            ((TextView) convertView.findViewById(R.id.tv_alarm_event)).setText(
                    AlarmUtil.getAlarmString(XmlDevice.getStrValue((String) hmAlarm.get("AlarmCodeId"))));
            ((TextView) convertView.findViewById(R.id.tv_alarm_time)).setText(getLocalTime(hmAlarm));
            return convertView;
        }
    }
}
