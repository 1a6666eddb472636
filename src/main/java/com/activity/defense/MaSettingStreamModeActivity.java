/*
 * Shows and changes a device's video stream mode, with spinner position 0 or 1 standing for the
 * mode values 0 and 1. On create it sends a GetStreamType request through the shared NetManage
 * instance and shows a loading animation. The registered handler reads each XML reply by its last
 * label: a GetStreamType reply ends the loading state and moves the spinner to the reported mode,
 * and a SetStreamType reply ends it and shows a result toast. Save sends SetStreamType with the
 * mode last picked in the spinner.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.tech.define.MsgDefined;
import com.tech.define.TapDefined;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingStreamModeActivity extends MaBaseActivity {
	
	/**
	 * Mode values as sent to and read from the device; they match spinner positions, so a mode can
	 * be used directly as a selection index.
	 */
	private final int STREAM_MODE_264 = 0;
	private final int STREAM_MODE_265 = 1;
	
	private String m_strDevId;
	
	private Spinner m_spinner;
	
	private ImageView m_ivLoading;
	
    private AnimationDrawable m_loadAnim;
	
	private Button m_btnSave;
	
	/**
	 * Holds the spinner position last selected; Save sends it as is.
	 */
	private int m_s32Mode;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting_stream_mode);
        
        setBackButton();
		setTitle(R.string.setting_video_stream_mode);

		// m_handler is a field initializer, so it already exists when onCreate registers it here.
		NetManage.getSingleton().registerHandler(m_handler);
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		// m_strDevId is assigned further down, but it is only read inside the click callback,
		// after onCreate has finished.
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("StreamType", XmlDevice.setS32Value(m_s32Mode));
				
				byte[] setStreamTypeData = XmlDevice.setSimplePara(m_strDevId, "Client", "SetStreamType", hm);
				NetManage.getSingleton().reqTap(setStreamTypeData, TapDefined.CMD_SMART_HOME);
				
				changeState(1);
			}
		});
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_spinner = (Spinner) findViewById(R.id.spinner);
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Also runs when the GetStreamType reply calls setSelection, so a later save sends
				// the mode the device reported.
				m_s32Mode = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        
        byte[] data = XmlDevice.setSimplePara(m_strDevId, "Client", "GetStreamType", new String[] {"StreamType"});
        NetManage.getSingleton().reqTap(data, TapDefined.CMD_SMART_HOME);
        
        changeState(1);
    }
    
    /**
     * State 1 shows the spinning indicator and hides Save, blocking a second request until a reply
     * arrives; state 2 reverses this. Any other value changes nothing.
     */
    private void changeState(int s32State) {
		switch (s32State) {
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
	
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == MsgDefined.CMD_XML){
				StructDocument obj = (StructDocument) msg.obj;
				Document doc = obj.getDocument();
				String []arrayLabels = obj.getArrayLabels();
				// The last label names the command the reply answers, which is how the two request
				// types are told apart.
				String sLabel = arrayLabels[arrayLabels.length-1];
		
				if("GetStreamType".equals(sLabel)){
					changeState(2);
					
					if(XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
						HashMap<String, Object> hashMap = XmlDevice.parseThird(doc);
						int s32Type = XmlDevice.getS32Value((String) hashMap.get("StreamType"));
						
						// Only the two known modes move the spinner; any other reported value
						// leaves the current selection alone.
						if(s32Type == STREAM_MODE_264 || s32Type == STREAM_MODE_265) {
							m_spinner.setSelection(s32Type);
						}
					}
				} else if ("SetStreamType".equals(sLabel)) {
					changeState(2);
					XmlDevice.showXmlResultToastTips(doc, arrayLabels);
				}
			}
			
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

}
