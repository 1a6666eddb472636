/*
 * Shows the device's alarm state and sends arm, stay, disarm or alarm-clear commands. A button
 * click remembers the state the command should lead to, registers the handler and sends
 * Host/SetAlarmStatus. The handler shows that remembered state only when the reply reports
 * success. updateArea asks again with Host/GetAlarmStatus, and its reply is mapped onto the same
 * 1/2/3 codes. Both requests need the host to be a MaBaseVideoActivity, whose device id they
 * carry.
 */
package com.quarevex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.activity.defense.MaBaseVideoActivity;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import org.w3c.dom.Document;

import java.util.HashMap;

/**
 * Arm, stay, disarm and alarm clear of the screen's device, sent as Host/SetAlarmStatus like the panel
 * screens; the state shown is 1 disarmed, 2 stay, 3 armed (0 and others unknown).
 */
public class MaArmBaseFragment extends Fragment {
    /**
     * Last state passed to setAlarmStateView. It is kept while there is no view so that
     * onViewCreated can show it.
     */
    private int m_s32AlarmState;
    /**
     * State the pending SetAlarmStatus will produce, applied only when its reply succeeds. A clear
     * keeps the current state, so the text does not change.
     */
    private int m_s32AlarmStateTemp;
    private TextView m_tvState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_arm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_tvState = view.findViewById(R.id.tv_alarm_state);
        view.findViewById(R.id.btn_arm).setOnClickListener(m_onClickListener);
        view.findViewById(R.id.btn_stay).setOnClickListener(m_onClickListener);
        view.findViewById(R.id.btn_disarm).setOnClickListener(m_onClickListener);
        view.findViewById(R.id.btn_clear_alarm).setOnClickListener(m_onClickListener);
        // Restores the text for a state that was set before the view existed.
        setAlarmStateView(m_s32AlarmState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume so that replies to this screen's requests reach this handler.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    public void onDestroyView() {
        m_tvState = null;
        super.onDestroyView();
    }

    public void setAlarmState(int s32State) {
        setAlarmStateView(s32State);
    }

    public void setAlarmStateView(int s32State) {
        m_s32AlarmState = s32State;
        // Without a view only the state is stored; the text follows in onViewCreated.
        if (m_tvState == null) {
            return;
        }
        int s32Text;
        switch (s32State) {
            case 1:
                s32Text = R.string.all_system_disarm;
                break;
            case 2:
                s32Text = R.string.all_system_stay;
                break;
            case 3:
                s32Text = R.string.all_system_arm;
                break;
            default:
                s32Text = R.string.all_state_unknow;
                break;
        }
        m_tvState.setText(s32Text);
    }

    /** An area of the device changed: its state is asked for again. */
    public void updateArea() {
        // Skipped when detached, since getDevId needs the host activity.
        if (getActivity() != null) {
            NetManage.getSingleton().reqTap(XmlDevice.setSimplePara(getDevId(), "Host", "GetAlarmStatus"), TapDefined.CMD_SMART_HOME);
        }
    }

    private String getDevId() {
        // Throws ClassCastException unless the host is a MaBaseVideoActivity.
        return ((MaBaseVideoActivity) getActivity()).getDevId();
    }

    private final View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strStatus;
            int s32Id = v.getId();
            if (s32Id == R.id.btn_arm) {
                m_s32AlarmStateTemp = 3;
                strStatus = "TYP,ARM|0";
            } else if (s32Id == R.id.btn_stay) {
                m_s32AlarmStateTemp = 2;
                strStatus = "TYP,STAY|2";
            } else if (s32Id == R.id.btn_disarm) {
                m_s32AlarmStateTemp = 1;
                strStatus = "TYP,DISARM|1";
            } else {
                // Any other button is the clear button, so the shown state stays as it is.
                m_s32AlarmStateTemp = m_s32AlarmState;
                strStatus = "TYP,CLEAR|3";
            }
            HashMap<String, String> hmPara = new HashMap<String, String>();
            hmPara.put("DevStatus", strStatus);
            // Registered again just before sending, so the SetAlarmStatus reply is handled here
            // even if another handler was registered since resume.
            NetManage.getSingleton().registerHandler(m_handler);
            NetManage.getSingleton().reqTap(XmlDevice.setSimplePara(getDevId(), "Host", "SetAlarmStatus", hmPara), TapDefined.CMD_SMART_HOME);
        }
    };

    private final Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != MsgDefined.CMD_XML) {
                return false;
            }
            StructDocument structDocument = (StructDocument) msg.obj;
            Document document = structDocument.getDocument();
            String[] arrayLabels = structDocument.getArrayLabels();
            // The last label names the command that the reply answers.
            String strLabel = arrayLabels[arrayLabels.length - 1];
            if ("SetAlarmStatus".equals(strLabel)) {
                if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                    ToastUtil.showTips(R.string.all_ctrl_success);
                    // The shown state changes only here; a failure leaves the old text.
                    setAlarmStateView(m_s32AlarmStateTemp);
                } else {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                }
            } else if ("GetAlarmStatus".equals(strLabel) && XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                // The panel codes its state 0 armed, 1 stay, 2 disarmed.
                int s32State = XmlDevice.getS32Value((String) XmlDevice.parseThird(document).get("DevStatus"));
                // Values outside 0 to 2 are ignored and the text stays. For example, 0 maps to 3 -
                // 0 = 3 (armed) and 2 maps to 3 - 2 = 1 (disarmed).
                if (s32State >= 0 && s32State <= 2) {
                    setAlarmStateView(3 - s32State);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which is not
            // overridden here.
            return false;
        }
    });
}
