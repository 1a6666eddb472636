/*
 * Edits one device's settings on a form and sends them as an "EditDev" request through the
 * NetManage singleton. The form is filled from the launching intent: the name, an alarm-type radio
 * choice, alarm-tone and upload switches, and a bound-device label. A "GetRelateIpc" query then
 * refreshes that label. Replies to both requests arrive in m_handler, which tells them apart by
 * the last response label. m_bIsFinishActivity decides whether a successful save closes the screen
 * (commit button) or leaves it open (auto-save after a binding is picked). changeState swaps the
 * commit button and the loading animation for the length of each request.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.panel.b2c.MaBindDevActivity;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaEditPeripheralDevInfoFishEyeActivity extends MaBaseActivity
{
    private long m_s64DevType;
    private String m_strDevId;
    private int m_s32DevChs;
    private int m_s32DevNo;
    /**
     * Bound device id; "" after an empty or malformed picker result, and null until a reply or
     * picker result sets it.
     */
    private String m_strBindDevId;
    /**
     * Bound channel as shown to the user, 1-based ("CH1" is 1); -1 marks no binding.
     */
    private int m_s32BindDevCh;
    private String m_strDevName;
    /**
     * Index into m_arraySendAlarmType and into the radio group's children; the intent default is
     * 2.
     */
    private int m_s32AlarmType;
    /**
     * String sent as "AlarmType"; it goes into the request as taken from the array, without
     * setStrValue wrapping.
     */
    private String m_strAlarmType;
    private int m_s32AlarmTone;
    private boolean m_bIsAlarmToneIsOn;
    private int m_s32UploadRd;
    /**
     * Sent as "RecordCh"; defaults to the channel count from the intent and is set to 0 or 255
     * once a binding is picked.
     */
    private int m_s32RecordCh;
    private boolean m_bIsUploadRdIsOn;
    
    // 绑定设备
    private TextView m_tvBindDev;
    
    // 告警方式
    private ImageView m_ivAlarmTone;
    // 告警文件上传
    private ImageView m_ivUploadRd;
    
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private Button m_btnSave;
    
    private EditText m_etDevName;
    
    private String m_arraySendAlarmType[];
    /**
     * True only when the commit button started the current EditDev, so only that success calls
     * finish().
     */
    private boolean m_bIsFinishActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_add_peripheral_dev_info_fish_eye);
        
        setTitle(R.string.edit_dev_info);
        setBackButton();
        
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0l);
        m_strDevName = intent.getStringExtra("Name");
        m_s32DevNo = intent.getIntExtra("DevNo", 0);
        m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
        m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
        m_s32UploadRd = intent.getIntExtra("UploadRd", 0);
        // Only the value 1 turns on the tone and upload switches in initView; every other value
        // reads as off.
        m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);
        
        initView();
        
        // The handler is registered before the first request so the GetRelateIpc reply can reach
        // it.
        NetManage.getSingleton().registerHandler(m_handler);
        reqGetRelateIpc();
    }
    
    private void initView()
    {
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.rg_alarm_type);
        radioGroup.setOnCheckedChangeListener(m_onCheckedChangeListener);
        
        m_etDevName = (EditText)findViewById(R.id.et_dev_name);
        
        m_ivAlarmTone = (ImageView)findViewById(R.id.iv_alarmtone);
        m_ivAlarmTone.setOnClickListener(m_onClickListener);
        
        m_ivUploadRd = (ImageView)findViewById(R.id.iv_upload_rd);
        m_ivUploadRd.setOnClickListener(m_onClickListener);
        
        m_ivLoading = (ImageView)findViewById(R.id.iv_more);
        // The image is cleared so the animated background drawable is what shows while loading.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        // getBackground() is cast, so R.drawable.loading_anim must be an animation drawable or
        // this throws ClassCastException.
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
        
        m_tvBindDev = (TextView)findViewById(R.id.tv_bind_dev);
        ViewUtil.setViewListener(this, R.id.ll_bind_dev, m_onClickListener);
        
        m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);
        m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_commit);
        
        m_etDevName.setText(m_strDevName);
        // An index past the last array entry falls back to 2, e.g. a 3-entry array with AlarmType
        // 5 gives 2.
        if(m_s32AlarmType > m_arraySendAlarmType.length - 1)
        {
            m_s32AlarmType = 2;
        }
        // The listener is set above, so checking a child here also runs onCheckedChanged, which
        // sets m_strAlarmType from the same index.
        for(int i = 0; i < radioGroup.getChildCount(); i++)
        {
            if(m_s32AlarmType == i)
            {
                ((RadioButton)radioGroup.getChildAt(i)).setChecked(true);
            }
        }
        m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType];
        m_bIsAlarmToneIsOn = m_s32AlarmTone == 1 ? true : false;
        m_ivAlarmTone.setImageResource(m_bIsAlarmToneIsOn ? R.drawable.switch_on
                : R.drawable.switch_off);
        m_bIsUploadRdIsOn = m_s32UploadRd == 1 ? true : false;
        m_ivUploadRd.setImageResource(m_bIsUploadRdIsOn ? R.drawable.switch_on
                : R.drawable.switch_off);
        // Placeholder text; the GetRelateIpc reply overwrites it.
        m_tvBindDev.setText(R.string.setting_unbounded);
    }
    
    @Override
    protected void onActivityResult(int requestCode,
            int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // m_handler is registered again on every return from the picker, whatever the result code.
        NetManage.getSingleton().registerHandler(m_handler);
        
        if(resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            // A binding result is expected as "<id>-CH<n>", e.g. "X-CH2" gives id "X" and channel
            // 2; a non-numeric channel makes parseInt throw.
            String strTemp = XmlDevice.getStrResult(bundle.getString("PARA"));
            
            if(TextUtils.isEmpty(strTemp))
            {
                m_strBindDevId = "";
                m_s32BindDevCh = -1;
                m_tvBindDev.setText(R.string.setting_unbounded);
            }
            else
            {
                String strArray[] = strTemp.split("-");
                if(strArray.length == 2)
                {
                    m_strBindDevId = strArray[0];
                    m_s32BindDevCh = Integer.parseInt(strArray[1].replace("CH", ""));
                    m_tvBindDev.setText(strTemp);
                }
                else
                {
                    m_strBindDevId = "";
                    m_s32BindDevCh = -1;
                    m_tvBindDev.setText(R.string.setting_unbounded);
                }
            }
            
            // RecordCh is 0 only when the device is bound to itself on CH1; own id with CH2, or
            // any other id, gives 255.
            if(m_strDevId.equals(m_strBindDevId) && m_s32BindDevCh - 1 == 0)
            {
                m_s32RecordCh = 0;
            }
            else
            {
                m_s32RecordCh = 255;
            }
            
            // A new binding is saved at once, but the screen stays open after success.
            m_bIsFinishActivity = false;
            reqEditDevInfo();
        }
    }
    
    private void reqGetRelateIpc()
    {
        // Loading stays visible until some CMD_XML reply reaches m_handler.
        changeState(1);
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Token", XmlDevice.setStrValue("APP"));
        map.put("ReqAccount",
                XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
        map.put("DevId", XmlDevice.setStrValue(m_strDevId));
        map.put("Zone", XmlDevice.setS32Value(m_s32DevNo));
        
        byte sendBuffer[] = XmlDevice.setSimplePara("Pat",
                "GetRelateIpc",
                map);
        NetManage.getSingleton().reqTap(sendBuffer, TapDefined.CMD_GET_RELATE_IPC);
    }
    
    private void reqEditDevInfo()
    {
        changeState(1);
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
        // The name is read from the edit field at send time, so unsaved typing is included.
        map.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
        // The area number is always sent as 1.
        map.put("AreaNo", XmlDevice.setS32Value(1));
        map.put("AlarmType", m_strAlarmType);
        map.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
        // Each switch is sent as a fixed string, one for on and one for off.
        if(m_bIsAlarmToneIsOn)
        {
            map.put("AlarmTone", "TYP,TONE|1");
        }
        else
        {
            map.put("AlarmTone", "TYP,MUTE|0");
        }
        if(m_bIsUploadRdIsOn)
        {
            map.put("UploadRd", "TYP,ON|1");
        }
        else
        {
            map.put("UploadRd", "TYP,OFF|0");
        }
        
        byte sendBuffer[] = XmlDevice.setSimplePara(m_strDevId,
                "Home",
                "EditDev",
                map);
        NetManage.getSingleton().reqTap(sendBuffer, TapDefined.CMD_SMART_HOME);
    }
    
    // 1: waiting, 2: waiting complete
    private void changeState(int nState)
    {
        // Only the states 1 and 2 act; any other value leaves the views unchanged.
        switch(nState)
        {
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
    
    private Handler m_handler = new Handler(new Handler.Callback()
        {
            
            @Override
            public boolean handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case MsgDefined.CMD_XML:
                        StructDocument structDocument = (StructDocument)msg.obj;
                        Document document = structDocument.getDocument();
                        String[] arrayLabels = structDocument.getArrayLabels();
                        // The last label names the method the reply answers and selects the branch
                        // below.
                        String methodString = arrayLabels[arrayLabels.length - 1]; // 匹配方法
                        // Any CMD_XML reply ends the waiting state, including replies to methods
                        // not handled here.
                        changeState(2);
                        if("EditDev".equals(methodString))
                        {
                            boolean result = XmlDevice.parseReqIsSuccess(document,
                                    arrayLabels);
                            if(result)
                            {
                                ToastUtil.showTips(R.string.all_ctrl_success);
                                if(m_bIsFinishActivity)
                                {
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                }
                            }
                            else
                            {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                        else if("GetRelateIpc".equals(methodString))
                        {
                            boolean bResult = XmlDevice.parseReqIsSuccess(document,
                                    arrayLabels);
                            if(bResult)
                            {
                                HashMap<String, String> map = XmlDevice.parseThird(document);
                                String strIpcId = XmlDevice.getStrResult(map.get("IpcId"));
                                int s32Ch = XmlDevice.getS32Value(map.get("Channel"));
                                
                                // A channel counts as valid only in 0..min(63, m_s32DevChs-1);
                                // with 4 channels, channel 5 or an empty IpcId takes this branch.
                                if(TextUtils.isEmpty(strIpcId) || s32Ch > 63
                                        || s32Ch < 0 || s32Ch > m_s32DevChs - 1)
                                {
                                    // With no valid server binding, RecordCh 0 means the device
                                    // records its own first channel, so it shows itself on CH1.
                                    if(m_s32RecordCh == 0)
                                    {
                                        m_strBindDevId = m_strDevId;
                                        m_s32BindDevCh = 1;
                                        m_tvBindDev.setText(m_strBindDevId + "-CH"
                                                + m_s32BindDevCh);
                                    }
                                    else
                                    {
                                        m_tvBindDev.setText(R.string.setting_unbounded);
                                    }
                                }
                                else
                                {
                                    m_strBindDevId = XmlDevice.getStrResult(map.get("IpcId"));
                                    // The server's channel is 0-based and the label is 1-based, so
                                    // channel 0 shows as "CH1".
                                    m_s32BindDevCh = XmlDevice.getS32Value(map.get("Channel")) + 1;
                                    m_tvBindDev.setText(m_strBindDevId + "-CH"
                                            + m_s32BindDevCh);
                                }
                            }
                        }
                        
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage also see the message.
                return false;
            }
        });
    
    private View.OnClickListener m_onClickListener = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    case R.id.btn_right:
                        // The flag is set before the request so that a successful reply closes the
                        // screen.
                        m_bIsFinishActivity = true;
                        reqEditDevInfo();
                        break;
                    case R.id.iv_alarmtone:
                        // The switches change only local state; the device gets the new values
                        // with the next EditDev.
                        if(!m_bIsAlarmToneIsOn)
                        {
                            m_ivAlarmTone.setImageResource(R.drawable.switch_on);
                            m_bIsAlarmToneIsOn = true;
                        }
                        else
                        {
                            m_ivAlarmTone.setImageResource(R.drawable.switch_off);
                            m_bIsAlarmToneIsOn = false;
                        }
                        break;
                    case R.id.iv_upload_rd:
                        if(!m_bIsUploadRdIsOn)
                        {
                            m_ivUploadRd.setImageResource(R.drawable.switch_on);
                            m_bIsUploadRdIsOn = true;
                        }
                        else
                        {
                            m_ivUploadRd.setImageResource(R.drawable.switch_off);
                            m_bIsUploadRdIsOn = false;
                        }
                        break;
                    case R.id.ll_bind_dev:
                        Intent intent = new Intent(MaEditPeripheralDevInfoFishEyeActivity.this,
                                MaBindDevActivity.class);
                        // The current binding is passed to the picker, and its id may still be
                        // null if no reply or result has set it.
                        intent.putExtra("BIND_DEV_ID", m_strBindDevId);
                        intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
                        intent.putExtra("BIND_DEV_ZONE", m_s32DevNo);
                        intent.putExtra("IT_DEV_ID", m_strDevId);
                        intent.putExtra("IT_DEV_TYPE", m_s64DevType);
                        // onActivityResult does not check the request code, so 0 is not compared
                        // anywhere.
                        startActivityForResult(intent, 0);
                        break;
                    
                    default:
                        break;
                }
            }
        };
    private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch(group.getId())
                {
                    case R.id.rg_alarm_type:
                        // The position of the checked child picks the array entry, so the radio
                        // buttons must follow the SendAlarmType array order.
                        int s32AlarmIndex = group.indexOfChild(group.findViewById(checkedId));
                        m_strAlarmType = m_arraySendAlarmType[s32AlarmIndex];
                        break;
                    
                    default:
                        break;
                }
            }
        };
}
