/*
 * Collects a peripheral device's address, name, type, alarm settings and bound channel from a
 * form, then builds an "AddDev" request for the host given by the launching intent and sends it.
 * The access-type spinner decides whether the address goes out as a wireless id string or as a
 * wired address checked to 0..32. The other spinners store their positions in fields that are read
 * at save time. Save shows the loading animation through changeState(1); the registered handler
 * gets the XML reply, restores the button with changeState(2) and, on success, sets m_bIsAdded so
 * finish() reports RESULT_OK to the caller.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaAddPeripheralDevEnterActivity extends MaBaseActivity {
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private Button m_btnSave;

    /**
     * Request code for the scan screen; onActivityResult only fills the address when the result
     * carries this code.
     */
    private final int REQUEST_CODE = 100;
    private String m_strDevId;
    /**
     * Set only when a successful AddDev reply arrives; finish() reads it to choose the result
     * returned to the caller.
     */
    private boolean m_bIsAdded;

    /**
     * These values are stored in m_s32DeviceAccessType and sent as WlType; the spinner order (RF,
     * S-bus, line) differs from their numeric order.
     */
    private final int TYPE_DEV_ACCESS_RF = 0; // 无线式
    private final int TYPE_DEV_ACCESS_LINE = 7; // 串口式
    private final int TYPE_DEV_ACCESS_SBUS = 9; // s-bus式

    private EditText m_etDeviceAddress, m_etDeviceName; //设备地址,设备名
    private int m_s32DeviceAccessType; //访问接入式type
    private int m_s32DeviceType; //设备类型
    private int m_s32AreaNum; //防区序号
    private int m_s32AlarmType; //报警类型
    private int m_s32AlarmTone; //报警提示音
    /**
     * The bind-channel spinner holds this many CH entries plus one "unbounded" entry at index
     * m_s32DevChs.
     */
    private int m_s32DevChs; //主机路数
    /**
     * Spinner position of the bound channel; it starts at 0 (CH1), and a value equal to
     * m_s32DevChs means unbound.
     */
    private int m_s32RecordCh;

    View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            if (view.getId() == R.id.ibtn_scan) {
                Intent intent = new Intent(MaAddPeripheralDevEnterActivity.this, MaCaptureActivity.class);
                intent.putExtra("ACTIVITY_CLASS", 2);
                // The scanned code comes back through onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_peripheral_dev_add_enter);
        setBackButton();
        setTitle(R.string.wireless_enter_code);

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> mapPara = new HashMap<>();
                // The access type decides the key and encoding of the address; every other field
                // is added after this check passes.
                switch (m_s32DeviceAccessType) {
                    case TYPE_DEV_ACCESS_RF:
                        // The wireless id is sent as the trimmed text without further checks, so
                        // an empty field is accepted here.
                        String str = m_etDeviceAddress.getText().toString().trim();
                        mapPara.put("WlId", XmlDevice.setStrValue(str));
                        break;
                    case TYPE_DEV_ACCESS_LINE:
                    case TYPE_DEV_ACCESS_SBUS:
                        String strWiredAddr = m_etDeviceAddress.getText().toString().trim();
                        int s32WiredAddr = 0;
                        // Empty or non-numeric text fails to parse; the user gets a failure tip
                        // and no request is sent.
                        try {
                            s32WiredAddr = Integer.parseInt(strWiredAddr);
                        } catch (NumberFormatException e) {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                            e.printStackTrace();
                            return;
                        }
                        // Accepts 0 to 32 inclusive; for example, 33 or -1 shows the range tip
                        // "(0~32)" and stops.
                        if (s32WiredAddr < 0 || s32WiredAddr >= 33) {
                            String strTips = getResources().getString(R.string.all_number_range_err) + "(0~32)";
                            ToastUtil.showTips(strTips);
                            return;
                        }
                        mapPara.put("WiredAddr", XmlDevice.setS32Value(s32WiredAddr));
                        break;
                    default:
                        // Reached only when the access type is none of the three constants.
                        ToastUtil.showTips(R.string.all_ctrl_fail);
                        return;
                }
                // The loading state starts only after validation passes, so a rejected address
                // leaves the save button usable.
                changeState(1);

                mapPara.put("Name", XmlDevice.setStrValue(m_etDeviceName.getText().toString().trim()));
                mapPara.put("DevNo", XmlDevice.setS32Value(0));
                mapPara.put("AreaNo", XmlDevice.setS32Value(m_s32AreaNum));
                mapPara.put("DevType", XmlDevice.setTypValue(m_s32DeviceType));
                mapPara.put("WlType", XmlDevice.setTypValue(m_s32DeviceAccessType));
                mapPara.put("AlarmType", XmlDevice.setTypValue(m_s32AlarmType));
                mapPara.put("AlarmTone", XmlDevice.setTypValue(m_s32AlarmTone));
                // With 4 channels, positions 0 to 3 send 0 to 3, while position 4 ("unbounded")
                // sends 255 instead of 4.
                if (m_s32RecordCh == m_s32DevChs) {
                    mapPara.put("RecordCh", XmlDevice.setS32Value(255));
                } else {
                    mapPara.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
                }
                byte[] buffer = XmlDevice.setSimplePara(m_strDevId, "Home", "AddDev", mapPara);
                // The reply comes back asynchronously to m_handler as a CMD_XML message.
                NetManage.getSingleton().reqTap(buffer, TapDefined.CMD_SMART_HOME);
            }
        });
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);

        Intent intent = this.getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        // Without these extras the form assumes one channel and area 1.
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_s32AreaNum = intent.getIntExtra("IT_DEV_AREA", 1);

        m_etDeviceAddress = (EditText) findViewById(R.id.et_device_address);
        m_etDeviceName = (EditText) findViewById(R.id.et_device_name);

        ViewUtil.setViewListener(this, R.id.ibtn_scan, m_onClickListener);

        Spinner spinnerDevAccess = (Spinner) findViewById(R.id.spinner_device_access_type);
        spinnerDevAccess.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                // Maps spinner position to access type: 0 gives RF (0), 1 gives S-bus (9), 2 gives
                // line (7); any other position falls back to RF.
                switch (position) {
                    case 0:
                        m_s32DeviceAccessType = TYPE_DEV_ACCESS_RF;
                        break;
                    case 1:
                        m_s32DeviceAccessType = TYPE_DEV_ACCESS_SBUS;
                        break;
                    case 2:
                        m_s32DeviceAccessType = TYPE_DEV_ACCESS_LINE;
                        break;
                    default:
                        m_s32DeviceAccessType = TYPE_DEV_ACCESS_RF;
                }
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {
            }
        });

        Spinner spinnerDevType = (Spinner) findViewById(R.id.spinner_device_type);
        spinnerDevType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                // m_s32DeviceType starts at 0, so choosing the first type never fills the name;
                // another type fills it only while the name field is empty.
                if (m_s32DeviceType == position) return;

                String str = m_etDeviceName.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    // The default name is taken from the SmartDeviceText array at the same index
                    // as the spinner position.
                    str = getResources().getStringArray(R.array.SmartDeviceText)[position];
                    m_etDeviceName.setText(str);
                }
                m_s32DeviceType = position;
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {

            }
        });

        Spinner spinnerAlarmType = (Spinner) findViewById(R.id.spinner_alarm_type);
        // Preselects index 2; m_s32AlarmType starts at 0 and changes only when the listener below
        // reports a selection.
        spinnerAlarmType.setSelection(2); //报警
        spinnerAlarmType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                m_s32AlarmType = position;
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {

            }
        });

        Spinner spinnerBuzzer = (Spinner) findViewById(R.id.spinner_alarm_tone);
        spinnerBuzzer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                m_s32AlarmTone = position;
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {

            }
        });

        Spinner spinnerBindCh = (Spinner) findViewById(R.id.spinner_bind_ch);
        // One extra slot holds the "unbounded" entry; with 2 channels the list is CH1, CH2,
        // unbounded.
        String[] strings = new String[m_s32DevChs + 1];
        for (int i = 0; i < m_s32DevChs; i++) {
            strings[i] = "CH" + (i + 1);
        }
        strings[m_s32DevChs] = getString(R.string.setting_unbounded);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBindCh.setAdapter(adapter);
        // m_s32RecordCh is still 0 here, so CH1 is preselected.
        spinnerBindCh.setSelection(m_s32RecordCh);
        spinnerBindCh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
                m_s32RecordCh = position;
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent ) {
            }
        });
        // Without this registration the AddDev reply would not reach m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registers the handler again before the result code is checked, so this also happens when
        // the scan is cancelled.
        NetManage.getSingleton().registerHandler(m_handler);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // The scan screen returns the address under "WlId", the same key the request uses
                // for wireless ids.
                String value = data.getStringExtra("WlId");
                m_etDeviceAddress.setText(value);
            }
        }
    }

    @Override
    public void finish() {
        // The caller gets RESULT_OK only after a successful add; otherwise no result is set here.
        if (m_bIsAdded) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage( Message message ) {
            switch (message.what) {
                case MsgDefined.CMD_XML: {
                    StructDocument structDocument = (StructDocument) message.obj;
                    Document node = structDocument.getDocument();
                    String[] argArray = structDocument.getArrayLabels();
                    // The last label names the request this reply answers; replies for any other
                    // label are ignored.
                    String strLabel = argArray[argArray.length - 1];
                    if ("AddDev".equals(strLabel)) {
                        // Loading ends on both success and failure, so the user can retry after a
                        // failure tip.
                        changeState(2);
                        if (XmlDevice.parseReqIsSuccess(node, argArray)) {
                            m_bIsAdded = true;
                            finish();
                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    }
                }
                break;
            }
            // Returning false leaves the message unconsumed by this callback.
            return false;
        }
    });

    /**
     * State 1 shows the spinning loader in place of the save button, and state 2 restores the
     * button; any other value does nothing.
     */
    private void changeState( int state ) {
        switch (state) {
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
