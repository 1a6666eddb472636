/*
 * Shows the device's name and id and lets the user turn its privacy on or off. Toggling the switch
 * sends Client/SetPrivacy with 1 or 0. The handler waits for the SetPrivacy reply: on success it
 * writes the switch's position into the device list and the host activity, and on failure it turns
 * the switch back. The host must be a MaBaseVideoActivity, which supplies the device name, id and
 * sharing flag.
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
import com.database.MaDataBase;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;
import com.util.JurisdictionUtil;
import com.view.SlipButton;

import org.w3c.dom.Document;

import java.util.HashMap;

/**
 * The device's functions: its name and id, and (with right 74, not for a shared device) the privacy
 * switch, which is set on the device with Client/SetPrivacy and then kept in the device list.
 */
public class MaFunctionFragment extends Fragment {
    private SlipButton m_slipPrivacy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ma_function, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaBaseVideoActivity activity = (MaBaseVideoActivity) getActivity();
        ((TextView) view.findViewById(R.id.tv_dev_name)).setText(activity.getDevName());
        ((TextView) view.findViewById(R.id.tv_dev_id)).setText(activity.getDevId());
        // The privacy row is hidden unless the user has the private-video right and the device is
        // not shared.
        view.findViewById(R.id.ll_privacy).setVisibility(
                JurisdictionUtil.checkJurisdictionCode(JurisdictionUtil.JURISDICTION_PrivateVideo) && !activity.isShareDev() ? View.VISIBLE : View.GONE);
        m_slipPrivacy = view.findViewById(R.id.iv_privacy);
        // The initial switch position comes from the locally stored privacy flag, not from the
        // device.
        m_slipPrivacy.setSelect(new MaDataBase().isDevPrivacy(activity.getDevId()));
        m_slipPrivacy.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View v, boolean checkState) {
                HashMap<String, String> hmPara = new HashMap<String, String>();
                // The switch already shows the new position while the request is pending; the
                // reply decides whether it stays.
                hmPara.put("Privacy", XmlDevice.setS32Value(checkState ? 1 : 0));
                // Registered before sending so that the SetPrivacy reply reaches this handler.
                NetManage.getSingleton().registerHandler(m_handler);
                NetManage.getSingleton().reqTap(XmlDevice.setSimplePara(
                        ((MaBaseVideoActivity) getActivity()).getDevId(), "Client", "SetPrivacy", hmPara), TapDefined.CMD_SMART_HOME);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on resume so that replies arriving while this tab is shown come here.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    public void onDestroyView() {
        m_slipPrivacy = null;
        super.onDestroyView();
    }

    private final Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // After onDestroyView the switch is null, so late replies are ignored.
            if (msg.what != MsgDefined.CMD_XML || m_slipPrivacy == null) {
                return false;
            }
            StructDocument structDocument = (StructDocument) msg.obj;
            Document document = structDocument.getDocument();
            String[] arrayLabels = structDocument.getArrayLabels();
            if (!"SetPrivacy".equals(arrayLabels[arrayLabels.length - 1])) {
                return false;
            }
            MaBaseVideoActivity activity = (MaBaseVideoActivity) getActivity();
            // The switch's current position is taken as the value that was sent.
            boolean bIsPrivacy = m_slipPrivacy.isSelect();
            if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                // On success the new value is kept both in the device list and in the host
                // activity.
                DeviceUtil.updatePrivacy(activity.getDevId(), bIsPrivacy ? 1 : 0);
                activity.setDevPrivacy(bIsPrivacy);
                ToastUtil.showTips(R.string.all_ctrl_success);
            } else {
                // On failure the switch is put back to the position it had before the toggle.
                m_slipPrivacy.setSelect(!bIsPrivacy);
                ToastUtil.showTips(R.string.all_ctrl_fail);
            }
            return false;
        }
    });
}
